/*
 * Checks under Robolectric that the packages registered with the application's React Native host
 * create exactly the expected native modules and view managers. The test asks every package for
 * its modules and managers with a bridge context built from the running application. It then
 * compares the collected names as whole lists, so a missing, extra or reordered entry fails.
 */
package com.prirezo.myloft;

import static org.junit.Assert.assertEquals;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void hostPackagesCreateEveryModuleAndTheWebViewManager() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(app);
        List<String> modules = new ArrayList<>();
        List<String> managers = new ArrayList<>();
        // Names are appended in the order the instance manager returns its packages, then in
        // creation order within each package; assertEquals on lists also compares that order.
        for (ReactPackage reactPackage : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.add(module.getName());
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                managers.add(manager.getName());
            }
        }
        assertEquals(Arrays.asList("AppSettingsModule", "ArticleModule", "Scraper", "ShareIntentModule",
                "StringWidthModule", "RootCheckModule", "FileCheckModule", "VPNModule"), modules);
        assertEquals(Arrays.asList("CustomWebView"), managers);
    }
}
