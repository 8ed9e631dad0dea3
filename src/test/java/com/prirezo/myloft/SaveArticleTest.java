/*
 * Drives the SaveArticle service end to end under Robolectric, with preferences signed in against
 * local servers. Each test starts the service with an article URL and idles the main looper until
 * its off-screen WebView has loaded the page. It then fires onPageFinished so the scraper script
 * is injected, and calls the page's "Android" JavaScript interface with scraped JSON, as the page
 * would. Assertions read what the servers received, the preferences the service writes, the latest
 * toast and the JSON lines appended to logs.log. runSaving and pageWithScraper are static so
 * ScraperModuleTest can drive a service it did not start itself.
 */
package com.prirezo.myloft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import servers.ServersStandIn;
import testing.AuthAnswers;
import testing.SignedIn;

@RunWith(RobolectricTestRunner.class)
public class SaveArticleTest {
    /**
     * The host news.example is what tests put in whitelistedDomain to make this URL match.
     */
    private static final String URL = "https://news.example/article";
    private ServersStandIn servers;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        servers = ServersStandIn.start();
        // signIn returns the preferences the service reads, already holding a token; tests add
        // more keys before starting the service.
        prefs = SignedIn.signIn(servers);
        app = RuntimeEnvironment.getApplication();
        // The service's injected script starts with this file's content, so the minimal body lets
        // the injected call be checked by its exact prefix.
        try (FileOutputStream script = app.openFileOutput("scraperJS-2.js", Context.MODE_PRIVATE)) {
            script.write("var EntryPoint = {};".getBytes());
        }
    }

    /** Starts the service as ShareActivity does and returns its off-screen WebView once the URL loads. */
    private WebView startSaving(boolean shareExtension) throws Exception {
        return runSaving(new Intent(app, SaveArticle.class).putExtra("articleUrl", URL).putExtra("isShareExtension", shareExtension));
    }

    /** Runs the service for the intent that started it and returns its WebView once the URL loads. */
    static WebView runSaving(Intent intent) throws Exception {
        // startCommand passes flags 0 and start id 1; idling three seconds of main-looper time
        // lets the work the service queued run before the WebView field is read.
        SaveArticle service = Robolectric.buildService(SaveArticle.class, intent).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The WebView is only reachable through a private field, so it is read by reflection and
        // renaming that field breaks these tests.
        Field field = SaveArticle.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(service);
    }

    /** The page finishes loading and the scraper is injected; returns the bridge the page calls. */
    static Object pageWithScraper(WebView webView) {
        // Calling onPageFinished with the last loaded URL is what triggers injection; the bridge
        // is then fetched by the interface name "Android" registered on the WebView.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return shadowOf(webView).getJavascriptInterface("Android");
    }

    private static void call(Object bridge, String json) throws Exception {
        // The bridge method is looked up by name with one String parameter and invoked the way the
        // page's script would call it.
        bridge.getClass().getMethod("myloftArticleDataScrapped", String.class).invoke(bridge, json);
    }

    private static String article(String url, String doi) throws Exception {
        // Builds every field a scrape returns; tests pass doi "null" as a string for an article
        // without a DOI, while pdf is a JSON null.
        return new JSONObject().put("title", "An article").put("url", url).put("html", "<p>text</p>")
                .put("readable", true).put("isReadabilityContent", true).put("doi", doi).put("pdf", JSONObject.NULL)
                .put("hasTemplate", false).put("hasFullTextAccess", true).toString();
    }

    /** What the page does once the scraper script runs: calls the bridge with the article. */
    private static void scraped(WebView webView, String doi) throws Exception {
        call(pageWithScraper(webView), article(URL, doi));
    }

    private List<JSONObject> log() throws Exception {
        List<JSONObject> lines = new ArrayList<>();
        // Each line of logs.log is parsed as its own JSON object, so the file must hold one event
        // per line.
        for (String line : Files.readAllLines(new File(app.getFilesDir(), "logs.log").toPath())) {
            lines.add(new JSONObject(line));
        }
        return lines;
    }

    @Test
    public void savesScrapedArticleThenPendingTagsAndCollection() throws Exception {
        // The two flags mark tags and a collection as pending for the next save; the move must use
        // selectedCollectionId c1, not defaultCollectionId c0.
        prefs.edit().putBoolean("isTagSaved", true).putString("saveTagAllNames", "[\"news\",\"science\"]")
                .putBoolean("isCollectionSaved", true).putString("defaultCollectionId", "c0")
                .putString("selectedCollectionId", "c1").putString("selectedCollectionName", "Reading").commit();

        WebView webView = startSaving(true);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The page's own calls, before the scraper runs or after it answered, add nothing.
        call(shadowOf(webView).getJavascriptInterface("Android"), article("https://ads.example/x", "null"));
        Object bridge = pageWithScraper(webView);
        String injected = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(injected.contains("var EntryPoint = {};EntryPoint.myloftScrapArticleFromDOM("));

        // Only this call, made after injection with the loaded URL, creates the article; the next
        // call is ignored because the scrape has already answered.
        call(bridge, article(URL, "10.1000/x1"));
        call(bridge, article("https://ads.example/y", "null"));
        assertEquals(1, servers.articles().size());

        assertEquals("Article Added", ShadowToast.getTextOfLatestToast());
        String articleId = servers.articles().get(0).get("id").getAsString();
        assertEquals(articleId, prefs.getString("articleId", null));
        assertTrue(prefs.getBoolean("isArticleSaved", false));
        // tagNames must be the JSON array stored in saveTagAllNames, sent with the id of the
        // article just saved.
        JsonObject tags = servers.received("addArticleTags").get(0).getAsJsonObject("body").getAsJsonObject("variables");
        assertEquals(articleId, tags.get("articleId").getAsString());
        assertEquals("[\"news\",\"science\"]", tags.get("tagNames").toString());
        JsonObject move = servers.received("editArticleCollection").get(0).getAsJsonObject("body").getAsJsonObject("variables");
        assertEquals("c1", move.get("newCollectionID").getAsString());
        // Both flags are cleared after being applied, so a later save does not repeat the tags or
        // the move.
        assertFalse(prefs.getBoolean("isTagSaved", true));
        assertFalse(prefs.getBoolean("isCollectionSaved", true));
        // Log order is the save with its DOI, then the tags event with names joined by a comma and
        // space, then the collection event with the collection name.
        List<JSONObject> log = log();
        assertEquals("ArticleSave", log.get(0).getString("event_name"));
        assertEquals("10.1000/x1", log.get(0).getJSONObject("params").getString("doi"));
        assertEquals("news, science", log.get(1).getJSONObject("params").getString("name"));
        assertEquals("Reading", log.get(2).getJSONObject("params").getString("name"));
    }

    @Test
    public void articleSavedBeforeCountsAsSavedWithItsFirstId() throws Exception {
        scraped(startSaving(true), "null");
        String firstId = prefs.getString("articleId", null);
        // Clearing drops articleId and isArticleSaved and keeps only a new token, while the
        // servers still hold the first article, so the second scrape must find that article
        // instead of adding another.
        prefs.edit().clear().putString("token", servers.login("42")).commit();

        scraped(startSaving(true), "null");

        // The id saved is the one the servers already hold for this URL; each of the two scrapes
        // still writes one log line.
        assertEquals(firstId, prefs.getString("articleId", null));
        assertTrue(prefs.getBoolean("isArticleSaved", false));
        assertEquals(1, servers.articles().size());
        assertEquals(2, log().size());
    }

    @Test
    public void saveReportOnlyForWhitelistedDomainWithDoi() throws Exception {
        // whitelistedDomain is a comma-separated list, and the article's host matches its second
        // entry.
        prefs.edit().putString("whitelistedDomain", "library.example,news.example").commit();
        scraped(startSaving(true), "10.1000/x1");
        JsonObject report = servers.received("report/add").get(0).getAsJsonObject("body");
        assertEquals("news.example", report.get("domain").getAsString());
        assertEquals("10.1000/x1", report.get("doi").getAsString());
        // The report request must carry an x-deviceid header besides the domain and DOI in its
        // body.
        assertEquals("device-1", servers.received("report/add").get(0).getAsJsonObject("headers").get("x-deviceid").getAsString());

        // reset clears everything the servers recorded, articles included, so a fresh token is
        // stored. The next two saves cover the cases that must not report: a listed host without a
        // DOI, and a DOI on a host that is not listed.
        servers.reset();
        prefs.edit().putString("token", servers.login("42")).commit();
        scraped(startSaving(true), "null");
        assertEquals(1, servers.articles().size());
        WebView other = runSaving(new Intent(app, SaveArticle.class).putExtra("articleUrl", "https://other.example/a").putExtra("isShareExtension", true));
        call(pageWithScraper(other), article("https://other.example/a", "10.1000/x2"));
        assertEquals(2, servers.articles().size());
        assertTrue(servers.received("report/add").isEmpty());
    }

    @Test
    public void twoSharesInARowEachSaveTheirOwnArticle() throws Exception {
        // One service instance is started twice, and the field is read after each start to capture
        // both WebViews.
        Field field = SaveArticle.class.getDeclaredField("webView");
        field.setAccessible(true);
        org.robolectric.android.controller.ServiceController<SaveArticle> service = Robolectric.buildService(SaveArticle.class,
                new Intent(app, SaveArticle.class).putExtra("articleUrl", URL).putExtra("isShareExtension", true)).create().startCommand(0, 1);
        WebView first = (WebView) field.get(service.get());
        // A second start command with id 2 on the same instance must create a new WebView without
        // dropping the first.
        service.withIntent(new Intent(app, SaveArticle.class).putExtra("articleUrl", "https://news.example/second")
                .putExtra("isShareExtension", true)).startCommand(0, 2);
        WebView second = (WebView) field.get(service.get());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(URL, shadowOf(first).getLastLoadedUrl());
        assertEquals("https://news.example/second", shadowOf(second).getLastLoadedUrl());

        Object firstBridge = pageWithScraper(first);
        // The second page answers before the first, and each bridge must still save its own
        // article, giving two.
        call(pageWithScraper(second), article("https://news.example/second", "null"));
        call(firstBridge, article(URL, "null"));
        assertEquals(2, servers.articles().size());
    }

    @Test
    public void aScrapeMissingItsFieldsIsLoggedAndNotSaved() throws Exception {
        // A scrape with only a title fails while being read; the service logs an exception under
        // the tag SaveArticle and saves nothing.
        call(pageWithScraper(startSaving(true)), new JSONObject().put("title", "An article").toString());
        assertTrue(servers.articles().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("SaveArticle").stream().anyMatch(entry -> entry.throwable != null));
    }

    @Test
    public void proxyAuthAnsweredWithJwtUserUntilTheTenthRequestAndRefusedForOtherHosts() throws Exception {
        // The proxy host, its port, a whitelisted domain and the proxy type FORWARD are set before
        // the service starts.
        prefs.edit().putString("instituteProxyIP", "proxy.library.example").putString("instituteProxyPort", "8080")
                .putString("whitelistedDomain", "news.example").putString("currentInstituteProxyType", "FORWARD").commit();
        WebView webView = startSaving(true);
        AuthAnswers handler = new AuthAnswers();
        List<String> answers = handler.answers;

        // A host that is not the proxy host or under it is cancelled at once.
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "elsewhere.example", "realm");
        assertEquals("cancel", answers.remove(0));
        // Ten requests come from a subdomain of the proxy host. The first answer pairs the user
        // 42_android with the stored token, and after the first cancel is removed the next cancel
        // sits at index 9, the tenth request.
        for (int i = 0; i < 10; i++) {
            shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "cdn.proxy.library.example", "realm");
        }
        assertEquals("42_android:" + prefs.getString("token", null), answers.get(0));
        assertEquals(9, answers.indexOf("cancel"));
    }
}
