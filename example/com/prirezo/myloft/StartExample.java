/*
 * Plays the JavaScript side of the app against its native code. After the application starts, it
 * collects the native modules and view managers from the host's packages and calls module methods
 * by name through JavaModuleWrapper. It also feeds page callbacks to the custom web view as the
 * web engine would. Nothing is asserted: each result reaches the console through a promise, a
 * callback, or the device-event and view-event listeners added before the first call.
 */
package com.prirezo.myloft;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.prirezo.myloft.netguard.ServiceSinkhole;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import servers.ServersStandIn;

/**
 * Starts the app under Robolectric from its manifest (MainApplication.onCreate runs), with the
 * servers' stand-in, and plays React Native's part: creates every native module and view manager from
 * the packages of MainApplication's host, calls the modules' methods as JavaScript does, and drives
 * the CustomWebView, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Modules keyed by getName(), in creation order; a second module with the same name would
     * replace the first under that key.
     */
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();

    /**
     * Resolve prints only the first value and reject prints the whole error array; the call label
     * tells interleaved results apart.
     */
    private static PromiseImpl promise(String call) {
        return new PromiseImpl(value -> System.out.println("  " + call + " resolved " + value[0]),
                error -> System.out.println("  " + call + " rejected " + Arrays.toString(error)));
    }

    /**
     * A new wrapper is built for each call; the method is chosen by name and the arguments go in
     * as JavaScript would pass them.
     */
    private void call(String module, String method, Object... args) throws Throwable {
        new JavaModuleWrapper(modules.get(module)).invoke(method, args);
    }

    @Test
    public void start() throws Throwable {
        ServersStandIn.start();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName());
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        // setup() creates, starts and resumes the activity; onHostResume makes it the context's
        // current activity, and the share and VPN consent intents are read back from its shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.onHostResume(activity);
        // Both listeners are added before any module or view exists, so no event is lost.
        reactContext.addDeviceEventListener((name, data) -> System.out.println("  device event " + name + ": " + data));
        reactContext.getEventDispatcher().addListener((tag, name, data) -> System.out.println("  view event " + tag + " " + name + " " + data));

        // Ends as the last view manager seen; every manager is cast to CustomWebViewManager, so
        // any other type throws here.
        CustomWebViewManager webViewManager = null;
        for (ReactPackage reactPackage : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                System.out.println("native module: " + module.getName());
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                System.out.println("view manager: " + manager.getName());
                webViewManager = (CustomWebViewManager) manager;
            }
        }

        System.out.println("JavaScript calls:");
        call("ShareIntentModule", "openShareIntent", "Share with", "https://news.example/article");
        System.out.println("  openShareIntent started " + shadowOf(activity).getNextStartedActivity());
        call("RootCheckModule", "isDeviceRooted", promise("isDeviceRooted"));
        call("FileCheckModule", "doesFileExist", app.getFilesDir().getPath(), promise("doesFileExist"));
        call("VPNModule", "isVPNConfigured", promise("isVPNConfigured"));
        call("VPNModule", "configureVPN", "10.0.0.5", 3128, "user:pass", JavaOnlyArray.of("library.example"), true, promise("configureVPN"));
        // The consent screen is read from the activity's queue of activities started for a result,
        // then answered with RESULT_OK below.
        System.out.println("  configureVPN asked for consent: " + shadowOf(activity).getNextStartedActivityForResult().intent);
        // The context passes this result, with request code 1, on to its registered activity-event
        // listeners, as after the user accepts.
        reactContext.onActivityResult(activity, 1, Activity.RESULT_OK, null);
        call("VPNModule", "isPrivateDNSMode", promise("isPrivateDNSMode"));
        call("VPNModule", "updateVPN", "10.0.0.6", 8080, "user:pass", JavaOnlyArray.of("journal.example"), false, promise("updateVPN"));
        call("VPNModule", "stopVPN", promise("stopVPN"));
        Intent service;
        // Drains the services the VPN calls queued: each intent gets its own ServiceSinkhole
        // through onCreate and onStartCommand with flags 0 and start id 1. The main looper is then
        // idled, so work the service posts finishes before the next intent.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("  sinkhole " + service.getExtras());
            Robolectric.buildService(ServiceSinkhole.class, service).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("  Scraper constants " + ((ScraperModule) modules.get("Scraper")).getConstants());
        call("Scraper", "show", "https://news.example/article", (Callback) json -> System.out.println("  scraped " + json[0]));
        System.out.println("  show started " + shadowOf(app).getNextStartedService().getExtras());

        System.out.println("CustomWebView:");
        CustomWebViewManager.WebViewContainer view =
                (CustomWebViewManager.WebViewContainer) webViewManager.createView(1, new ThemedReactContext(reactContext, activity));
        webViewManager.setJavaScriptEnabled(view, true);
        webViewManager.setMessagingEnabled(view, true);
        webViewManager.setInjectedJavaScript(view, "window.ready = true");
        // First element false turns the proxy off, so setSource below loads the page at once
        // rather than after the delay the proxy path adds.
        webViewManager.enableProxy(view, JavaOnlyArray.of(false, "", 0, ""));
        webViewManager.setSource(view, JavaOnlyMap.of("uri", "https://news.example/article"));
        WebView webView = view.getWebView();
        System.out.println("  loaded " + shadowOf(webView).getLastLoadedUrl());
        // The web engine's part: the page loads, then calls the message bridge.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "https://news.example/article", null);
        client.onPageFinished(webView, "https://news.example/article");
        // The shadow returns the bridge as a plain Object, so its method is called by reflection.
        Object bridge = shadowOf(webView).getJavascriptInterface("MYLOFT_BRIDGE");
        bridge.getClass().getMethod("myloftMessage", String.class).invoke(bridge, "hello from the page");
        // The command id is looked up by name; the manager runs the script as a javascript: URL,
        // which is why getLastLoadedUrl shows it.
        webViewManager.receiveCommand(view, webViewManager.getCommandsMap().get("injectJavaScript"), JavaOnlyArray.of("document.title"));
        System.out.println("  injectJavaScript loaded " + shadowOf(webView).getLastLoadedUrl());
    }
}
