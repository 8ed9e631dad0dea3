package com.prirezo.myloft;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.scottyab.rootbeer.RootBeer;

public class RootCheckModule extends ReactContextBaseJavaModule {

    public RootCheckModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * JavaScript looks this module up by the returned name.
     */
    @Override
    public String getName() {
        return "RootCheckModule";
    }

    /**
     * Resolves the boolean returned by RootBeer.isRooted(). Any exception rejects with ROOT_CHECK_ERROR and passes
     * only its message, not the exception, to JavaScript.
     */
    @ReactMethod
    public void isDeviceRooted(Promise promise) {
        try {
            RootBeer rootBeer = new RootBeer(getReactApplicationContext());
            boolean isRooted = rootBeer.isRooted();
            promise.resolve(isRooted);
        } catch (Exception e) {
            promise.reject("ROOT_CHECK_ERROR", e.getMessage());
        }
    }
}
