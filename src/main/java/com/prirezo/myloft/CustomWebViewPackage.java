/*
 * Gives React Native CustomWebViewManager as a view manager and registers no native modules. Each
 * createViewManagers call makes a new manager inside a fixed-size list from Arrays.asList.
 */
package com.prirezo.myloft;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CustomWebViewPackage implements ReactPackage {

  @Override
  public List createNativeModules(
      ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Arrays.<ViewManager>asList(new CustomWebViewManager());
  }
}
