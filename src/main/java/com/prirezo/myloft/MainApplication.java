/*
 * Starts the app's React Native runtime under the new architecture. The host object lists the
 * autolinked packages plus the app's own, loads the JavaScript entry module index, and runs with
 * developer support off. getReactHost builds the new-architecture host from that same object.
 * onCreate sets up native library loading before the entry point loads the new-architecture native
 * code.
 */
package com.prirezo.myloft;

import android.app.Application;
import android.content.Context;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactHost;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.soloader.SoLoader;

import java.util.Collections;
import java.util.List;

public final class MainApplication extends Application implements ReactApplication {
  private final ReactNativeHost reactNativeHost = new DefaultReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      @SuppressWarnings("UnnecessaryLocalVariable")
      List<ReactPackage> packages = new PackageList(this).getPackages();
      packages.add(new AppSettingsPackage());
      packages.add(new ArticlePackage());
      packages.add(new CustomWebViewPackage());
      packages.add(new ScraperPackage());
      packages.add(new ShareIntentPackage());
      packages.add(new StringWidthPackage());
      packages.add(new RootCheckPackage());
      packages.add(new FileCheckPackage());
      // Inline package that registers only VPNModule and no view managers.
      packages.add(new ReactPackage() {
        @Override
        public List createNativeModules(ReactApplicationContext reactContext) {
          return Collections.singletonList(new VPNModule(reactContext));
        }

        @Override
        public List createViewManagers(ReactApplicationContext reactContext) {
          return Collections.emptyList();
        }
      });
      return packages;
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }

    @Override
    protected boolean isNewArchEnabled() {
      return true;
    }
  };

  @Override
  public ReactHost getReactHost() {
    Context context = getApplicationContext();
    return DefaultReactHost.getDefaultReactHost(context, reactNativeHost);
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // SoLoader must be ready, with the merged library mapping, before any native library is
    // loaded, including the one the new-architecture entry point loads next.
    SoLoader.init(this, OpenSourceMergedSoMapping.INSTANCE);
    DefaultNewArchitectureEntryPoint.load();
  }
}
