/*
 * Tests CustomWebViewManager on one container created with tag 7 inside a resumed activity, for a
 * signed-in user, with the proxy switched off in setUp. Robolectric's WebView loads nothing, so
 * each test calls the WebViewClient, chrome client, download listener and JavaScript bridges
 * directly, as the web engine would. Each test then reads back what the shadow records: loaded
 * URLs, load data, evaluated scripts and headers. View events arrive through the event dispatcher
 * as "tag name data" strings and are collected in events.
 */
package com.prirezo.myloft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import servers.ServersStandIn;
import testing.Await;
import testing.AuthAnswers;
import testing.SignedIn;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewManagerTest {
    private ServersStandIn servers;
    private SharedPreferences prefs;
    private Activity activity;
    private CustomWebViewManager manager;
    private CustomWebViewManager.WebViewContainer container;
    private WebView webView;
    private WebViewClient client;
    /**
     * Filled by the dispatcher listener from setUp; takeEvents empties it, so each check sees only
     * the events since the previous take.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        servers = ServersStandIn.start();
        prefs = SignedIn.signIn(servers);
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.onHostResume(activity);
        // Registered before the view is created, so events from creation onward are caught.
        reactContext.getEventDispatcher().addListener((tag, name, data) -> events.add(tag + " " + name + " " + data));
        manager = new CustomWebViewManager();
        container = (CustomWebViewManager.WebViewContainer) manager.createView(7, new ThemedReactContext(reactContext, activity));
        webView = container.getWebView();
        client = shadowOf(webView).getWebViewClient();
        // First element false turns the proxy off, so setSource loads at once unless a test turns
        // the proxy on.
        manager.enableProxy(container, JavaOnlyArray.of(false, "", 0, ""));
    }

    /**
     * A GET with no headers, no redirect and no gesture; only the URL and the main-frame flag
     * vary, and pageEventsReachJavaScript shows that the flag decides whether an HTTP error is
     * reported.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    private List<String> takeEvents() {
        // Copied before clearing, since the caller keeps the returned list while later events go
        // into the field.
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    @Test
    public void createsTheWebViewWithClientsBridgesAndAppAssetLoader() throws Exception {
        assertTrue(client instanceof CustomWebViewManager.ReactWebViewClient);
        assertNotNull(shadowOf(webView).getWebChromeClient());
        assertNotNull(shadowOf(webView).getDownloadListener());
        // speak(String, float) is reached by reflection; the shadowed engine's last spoken text
        // shows the words were passed on.
        Object tts = shadowOf(webView).getJavascriptInterface("AndroidTTS");
        tts.getClass().getMethod("speak", String.class, float.class).invoke(tts, "Read aloud", 1.0f);
        assertEquals("Read aloud", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        View video = new View(activity);
        // A full-screen view is added to the activity's content view and the WebView is hidden;
        // hiding the custom view removes it and shows the WebView again.
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> { });
        assertEquals(activity.findViewById(android.R.id.content), video.getParent());
        assertEquals(View.GONE, webView.getVisibility());
        shadowOf(webView).getWebChromeClient().onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());
        // Written to the files directory so the appassets host can serve it.
        try (FileOutputStream page = activity.openFileOutput("page.html", Context.MODE_PRIVATE)) {
            page.write("<p>saved</p>".getBytes());
        }

        // On the appassets host, a page path is served from the app's files and an /assets/ path
        // from its bundled assets. Any other host gets null, leaving the WebView to fetch the
        // resource itself.
        WebResourceResponse fromFiles = client.shouldInterceptRequest(webView, request("https://appassets.vendor.example/page.html", true));
        assertEquals("<p>saved</p>", new String(fromFiles.getData().readAllBytes()));
        assertNotNull(client.shouldInterceptRequest(webView, request("https://appassets.vendor.example/assets/fonts/icomoon.ttf", true)));
        assertNull(client.shouldInterceptRequest(webView, request("https://news.example/page.html", true)));

        assertEquals("CustomWebView", manager.getName());
        assertEquals(7, (int) manager.getCommandsMap().get("addScriptMyLOFT"));
        assertEquals(Map.of("registrationName", "onHttpError"), manager.getExportedCustomDirectEventTypeConstants().get("onHttpError"));
        // The whole map's text shows topChange, under onChange, as the only bubbling event.
        assertEquals("{topChange={phasedRegistrationNames={bubbled=onChange}}}", manager.getExportedCustomBubblingEventTypeConstants().toString());
    }

    @Test
    public void sourceLoadsHtmlOrUriOnceAfterTheProxy() throws Exception {
        // A null source loads about:blank rather than leaving the view as it was.
        manager.setSource(container, null);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

        manager.setSource(container, JavaOnlyMap.of("html", "<p>é</p>"));
        // HTML is sent as base64 of its UTF-8 bytes, so "é" survives; the MIME decoder tolerates
        // line breaks in the encoded text.
        assertEquals("<p>é</p>", new String(Base64.getMimeDecoder().decode(shadowOf(webView).getLastLoadData().data), "UTF-8"));
        assertEquals("base64", shadowOf(webView).getLastLoadData().encoding);
        // A baseUrl switches the load to loadDataWithBaseURL.
        manager.setSource(container, JavaOnlyMap.of("html", "<p>x</p>", "baseUrl", "https://news.example/"));
        assertEquals("https://news.example/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);

        // User-Agent is taken out of the headers and set on the settings; only the rest go out as
        // extra request headers.
        manager.setSource(container, JavaOnlyMap.of("uri", "https://news.example/a",
                "headers", JavaOnlyMap.of("User-Agent", "MyLOFT/3", "X-Library", "campus")));
        assertEquals("https://news.example/a", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Map.of("X-Library", "campus"), shadowOf(webView).getLastAdditionalHttpHeaders());
        assertEquals("MyLOFT/3", webView.getSettings().getUserAgentString());
        // The same uri again does not reload, even with new headers, so the last headers are still
        // "campus".
        manager.setSource(container, JavaOnlyMap.of("uri", "https://news.example/a", "headers", JavaOnlyMap.of("X-Library", "other")));
        assertEquals(Map.of("X-Library", "campus"), shadowOf(webView).getLastAdditionalHttpHeaders());

        // With the proxy on, a load is held back: 3600 ms later the old URL is still the last one
        // loaded, and by 4000 ms the new one is.
        manager.enableProxy(container, JavaOnlyArray.of(true, "10.0.0.5", 3128, "*.journal.example"));
        manager.setSource(container, JavaOnlyMap.of("uri", "https://journal.example/b"));
        ShadowLooper.idleMainLooper(3600, TimeUnit.MILLISECONDS);
        assertEquals("https://news.example/a", shadowOf(webView).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals("https://journal.example/b", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void settingsPropsAndCommandsReachTheWebView() throws Exception {
        manager.setScalesPageToFit(container, true);
        manager.setSaveFormDataDisabled(container, true);
        manager.setMixedContentMode(container, "compatibility");
        // scalesPageToFit true turns the wide viewport off, and the disable flag turns form-data
        // saving off.
        assertFalse(webView.getSettings().getUseWideViewPort());
        assertFalse(webView.getSettings().getSaveFormData());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());

        shadowOf(webView).setCanGoBack(true);
        manager.receiveCommand(container, CustomWebViewManager.COMMAND_GO_BACK, null);
        manager.receiveCommand(container, CustomWebViewManager.COMMAND_RELOAD, null);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // Scripts run as javascript: URLs: unwrapped for injectJavaScript, while postMessage wraps
        // the text as {"data": ...} inside its script.
        manager.receiveCommand(container, CustomWebViewManager.COMMAND_INJECT_JAVASCRIPT, JavaOnlyArray.of("run()"));
        assertEquals("javascript:run()", shadowOf(webView).getLastLoadedUrl());
        manager.receiveCommand(container, CustomWebViewManager.COMMAND_POST_MESSAGE, JavaOnlyArray.of("hello"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("var data = {\"data\":\"hello\"};"));
        try (FileOutputStream script = activity.openFileOutput("reader.js", Context.MODE_PRIVATE)) {
            script.write("var Reader = {};".getBytes());
        }
        // The false call names a file written to the files directory, and the true call names a
        // bundled asset path. Each evaluated script ends with the given call plus a semicolon, and
        // the false call's script also holds the text of reader.js.
        manager.receiveCommand(container, CustomWebViewManager.COMMAND_ADD_SCRIPT_MYLOFT, JavaOnlyArray.of(false, "reader.js", "Reader.start()"));
        String evaluated = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(evaluated.contains("var Reader = {};") && evaluated.contains("Reader.start();"));
        manager.receiveCommand(container, CustomWebViewManager.COMMAND_ADD_SCRIPT_MYLOFT, JavaOnlyArray.of(true, "fonts/icomoon.ttf", "Font.check()"));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("Font.check();"));
    }

    @Test
    public void pageEventsReachJavaScript() throws Exception {
        manager.setJavaScriptEnabled(container, true);
        manager.setInjectedJavaScript(container, "window.ready = 1");
        manager.setMessagingEnabled(container, true);
        client.onPageStarted(webView, "https://news.example/a", null);
        client.onPageFinished(webView, "https://news.example/a");
        List<String> pageEvents = takeEvents();
        assertTrue(pageEvents.get(0).startsWith("7 onLoadingStart {target=") && pageEvents.get(0).contains("url=https://news.example/a"));
        assertTrue(pageEvents.get(1).startsWith("7 onLoadingFinish"));
        // Page finish runs the injected script, wrapped in a function with a semicolon added, as a
        // javascript: URL; onLoadingStart carries the page url.
        assertEquals("javascript:(function() {\nwindow.ready = 1;\n})();", shadowOf(webView).getLastLoadedUrl());

        Object bridge = shadowOf(webView).getJavascriptInterface("MYLOFT_BRIDGE");
        // A page message, with messaging enabled, becomes a topChange event carrying the text as
        // data.
        bridge.getClass().getMethod("myloftMessage", String.class).invoke(bridge, "from the page");
        assertEquals(List.of("7 topChange {data=from the page}"), takeEvents());

        manager.setOnContentSizeChange(container, true);
        // The size event reports width and height as doubles, 0.0 each here.
        manager.getPictureListener().onNewPicture(webView, null);
        assertEquals(List.of("7 topContentSizeChange {width=0.0, height=0.0}"), takeEvents());

        // A main-frame 404 and a subresource 500 report nothing. The main-frame 503 that follows
        // gives two events, the second being onHttpError with its code as a double.
        client.onReceivedHttpError(webView, request("https://news.example/a", true), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        client.onReceivedHttpError(webView, request("https://cdn.example/x.js", false), new WebResourceResponse("text/html", "utf-8", 500, "Error", null, null));
        assertEquals(List.of(), takeEvents());
        client.onReceivedHttpError(webView, request("https://news.example/a", true), new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", null, null));
        List<String> httpError = takeEvents();
        assertTrue(httpError.get(1).startsWith("7 onHttpError") && httpError.get(1).contains("code=503.0"));

        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // A main-frame network error gives two events, the second being onLoadingError.
        client.onReceivedError(webView, request("https://news.example/b", true), offline);
        assertTrue(takeEvents().get(1).startsWith("7 onLoadingError"));

        shadowOf(webView).getDownloadListener().onDownloadStart("https://news.example/f.pdf", "agent", "attachment", "application/pdf", 10);
        client.onReceivedError(webView, request("https://news.example/f.pdf", true), offline);
        client.doUpdateVisitedHistory(webView, "https://news.example/c", false);
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "https://ebookcentral.proquest.com/lib/x/printPage-b.action?op=toPDF&downloadToken=1"));
        List<String> changes = takeEvents();
        // Exactly three events: the download's change, the URL update, and the Patch change for
        // the print-to-PDF link the client handles itself. So the error on the URL being
        // downloaded adds no onLoadingError.
        assertEquals(3, changes.size());
        assertTrue(changes.get(0).contains("\"source\":\"DownloadListener\""));
        assertTrue(changes.get(1).contains("\"type\":\"onURLUpdate\""));
        assertTrue(changes.get(2).contains("\"source\":\"Patch\""));
    }

    @Test
    public void intentAndMailtoLinksGoToOtherAppsAndWebLinksStay() throws Exception {
        // A plain https link stays in the view; the http link is rewritten to https and loaded by
        // the view itself, so the override returns true.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://news.example/a"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.bidi.la/book"));
        assertEquals("https://www.bidi.la/book", shadowOf(webView).getLastLoadedUrl());

        // mailto goes to another app in a new task.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:desk@library.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("mailto:desk@library.example"), mail.getData());
        assertTrue((mail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        String link = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
        // An intent: link is parsed into a data URI built from its scheme, with the browsable
        // category added.
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("zxing://scan/", app.getDataString());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));

        // With activity checking on, the scanner intent no longer resolves, so the client opens a
        // market details link for the package named in the link; the store's ResolveInfo lets that
        // one start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.scanner"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        assertEquals("market://details?id=com.example.scanner", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void proxyAuthRefreshesTheTokenOnRepeatsUpToItsLimitAndOtherHostsGetNoCredentials() throws Exception {
        AuthAnswers handler = new AuthAnswers();
        List<String> answers = handler.answers;
        manager.enableProxy(container, JavaOnlyArray.of(true, "10.0.0.5", 3128, "*.journal.example"));
        webView.loadUrl("https://journal.example/a");
        String first = prefs.getString("token", null);
        // A challenge from a host other than the proxy is cancelled, so no credentials go to it.
        client.onReceivedHttpAuthRequest(webView, handler, "journal.example", "site");
        assertEquals(List.of("cancel"), answers);
        answers.clear();

        client.onReceivedHttpAuthRequest(webView, handler, "10.0.0.5", "proxy");
        // The first proxy challenge is answered with "42_android:" followed by the stored token,
        // and a ProxyCallback change reports the proxy host as publicIp.
        assertEquals(List.of("42_android:" + first), answers);
        assertTrue(takeEvents().get(0).contains("\"type\":\"ProxyCallback\",\"publicIp\":\"10.0.0.5\""));

        // A repeat on the same page refreshes the token in the background; the new token is stored
        // and sent.
        client.onReceivedHttpAuthRequest(webView, handler, "10.0.0.5", "proxy");
        Await.until(() -> answers.size() == 2);
        String refreshed = prefs.getString("token", null);
        assertFalse(refreshed.equals(first));
        assertEquals("42_android:" + refreshed, answers.get(1));

        webView.loadUrl("https://journal.example/b");
        // Fired without waiting, the page's second challenge is cancelled at once
        // (answers.get(3)), yet all ten get an answer in the end.
        for (int i = 0; i < 10; i++) {
            client.onReceivedHttpAuthRequest(webView, handler, "10.0.0.5", "proxy");
        }
        assertEquals("cancel", answers.get(3));
        Await.until(() -> answers.size() == 12);

        answers.clear();
        webView.loadUrl("https://journal.example/d");
        // Waiting for each answer, the tenth challenge on one page is cancelled, so repeats are
        // answered only up to a limit.
        for (int i = 1; i <= 10; i++) {
            client.onReceivedHttpAuthRequest(webView, handler, "10.0.0.5", "proxy");
            int answered = i;
            Await.until(() -> answers.size() == answered);
        }
        assertEquals("cancel", answers.get(9));

        answers.clear();
        // With a token the server does not know, the repeat challenge is cancelled instead of
        // getting new credentials.
        prefs.edit().putString("token", "unknown").commit();
        webView.loadUrl("https://journal.example/c");
        client.onReceivedHttpAuthRequest(webView, handler, "10.0.0.5", "proxy");
        client.onReceivedHttpAuthRequest(webView, handler, "10.0.0.5", "proxy");
        Await.until(() -> answers.size() == 2);
        assertEquals("cancel", answers.get(1));
    }
}
