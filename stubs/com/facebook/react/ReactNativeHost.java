// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/** The React Native host. */
public abstract class ReactNativeHost {
  private final Application application;
  private ReactInstanceManager reactInstanceManager;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();

  protected String getJSMainModuleName() {
    return "index.android";
  }

  protected boolean isNewArchEnabled() {
    return false;
  }

  /** Made on first use, from the packages the host loads its native modules and view managers from. */
  public ReactInstanceManager getReactInstanceManager() {
    if (reactInstanceManager == null) {
      reactInstanceManager = new ReactInstanceManager(getPackages());
    }
    return reactInstanceManager;
  }
}
