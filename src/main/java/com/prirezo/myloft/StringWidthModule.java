package com.prirezo.myloft;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered by StringWidthPackage; JavaScript looks it up by the returned name.
 */
public class StringWidthModule extends ReactContextBaseJavaModule {

    public StringWidthModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "StringWidthModule";
    }
}
