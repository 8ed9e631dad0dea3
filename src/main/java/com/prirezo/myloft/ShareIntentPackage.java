/*
 * Registers ShareIntentModule with React Native as this package's only native module, with no view
 * managers. Each createNativeModules call builds a new module bound to the given context.
 */
package com.prirezo.myloft;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareIntentPackage implements ReactPackage {
    @Override
    public List createNativeModules(ReactApplicationContext reactContext) {
        List mods = new ArrayList();

        mods.add(new ShareIntentModule(reactContext));

        return mods;
    }

    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
