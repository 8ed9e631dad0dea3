/*
 * Gives React Native JavaScript, through a native module registered as FileCheckModule, a
 * promise-based check of whether a file path exists.
 */
package com.prirezo.myloft;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;

public class FileCheckModule extends ReactContextBaseJavaModule {

    public FileCheckModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "FileCheckModule";
    }

    @ReactMethod
    public void doesFileExist(String path, Promise promise) {
        try {
            boolean exists = new File(path).exists();
            promise.resolve(exists);
        } catch (Exception e) {
            promise.reject("FILE_CHECK_ERROR", e);
        }
    }
}
