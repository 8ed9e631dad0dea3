package com.prirezo.myloft;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered by ArticlePackage; JavaScript looks it up by the returned name.
 */
public class ArticleModule extends ReactContextBaseJavaModule {

    public ArticleModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ArticleModule";
    }
}
