package com.prirezo.myloft;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered by AppSettingsPackage; JavaScript looks it up by the returned name.
 */
public class AppSettingsModule extends ReactContextBaseJavaModule {

    public AppSettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AppSettingsModule";
    }
}
