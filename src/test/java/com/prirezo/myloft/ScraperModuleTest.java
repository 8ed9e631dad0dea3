/*
 * Checks ScraperModule's show method from start to callback. show starts SaveArticle for the given
 * URL from the resumed activity, and the scrape from that service reaches the JavaScript callback
 * exactly once. After the host is destroyed, show starts the service from the application instead.
 * SaveArticleTest's helpers run the started intent and drive its page, so this test shares that
 * setup, including the scraper file those helpers expect.
 */
package com.prirezo.myloft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScraperModuleTest {
    @Test
    public void showScrapesThroughSaveArticleAndCallsBackOnce() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.onHostResume(activity);
        ScraperModule scraper = new ScraperModule(reactContext);
        // The module's constants map SHORT to 0 and LONG to 1.
        assertEquals(0, scraper.getConstants().get("SHORT"));
        assertEquals(1, scraper.getConstants().get("LONG"));
        List<Object> results = new ArrayList<>();

        // The callback records its first argument so the test can count how often it fired and
        // with what value.
        new JavaModuleWrapper(scraper).invoke("show", "https://news.example/article", (com.facebook.react.bridge.Callback) args -> results.add(args[0]));

        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals("https://news.example/article", intent.getStringExtra("articleUrl"));
        // The default true makes a missing extra fail, so the module must explicitly mark this
        // start as not coming from the share extension.
        assertFalse(intent.getBooleanExtra("isShareExtension", true));
        Object bridge = SaveArticleTest.pageWithScraper(SaveArticleTest.runSaving(intent));
        String scraped = new JSONObject().put("title", "An article").put("url", "https://news.example/article").toString();
        // The page answers twice with the same JSON, which holds only a title and a URL; the
        // callback must fire once with that raw string. Idling the looper lets anything posted to
        // the main thread run before counting.
        bridge.getClass().getMethod("myloftArticleDataScrapped", String.class).invoke(bridge, scraped);
        bridge.getClass().getMethod("myloftArticleDataScrapped", String.class).invoke(bridge, scraped);
        ShadowLooper.idleMainLooper();

        assertEquals(1, results.size());
        assertEquals(scraped, results.get(0));

        // With the host destroyed there is no current activity, so the second start is read from
        // the application's started services.
        reactContext.onHostDestroy();
        new JavaModuleWrapper(scraper).invoke("show", "https://news.example/later", (com.facebook.react.bridge.Callback) args -> results.add(args[0]));
        assertEquals("https://news.example/later", shadowOf(app).getNextStartedService().getStringExtra("articleUrl"));
    }
}
