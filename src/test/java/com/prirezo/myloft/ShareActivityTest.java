/*
 * Drives ShareActivity with ACTION_SEND text intents against a ServersStandIn session that setUp
 * signs in through SignedIn before each test. Each test builds the activity with share and then
 * checks what it leaves behind: the SaveArticle service it started and that service's extras, the
 * "token" entry in the shared preferences, the JSON line in logs.log, toasts, started activities
 * and whether the activity is finishing. Background work is awaited by polling with Await.until.
 * The ten-second close is driven by advancing the main looper with ShadowLooper rather than by
 * waiting in real time.
 */
package com.prirezo.myloft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import servers.ServersStandIn;
import testing.SignedIn;
import testing.Await;
import testing.Menus;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private ServersStandIn servers;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        servers = ServersStandIn.start();
        // Tests read and overwrite the "token" entry through this store and expect the activity to
        // see the same values.
        prefs = SignedIn.signIn(servers);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A null text leaves EXTRA_TEXT absent, not present with a null value. setup() runs create,
     * start and resume, so the activity has already handled the intent when this returns.
     */
    private ActivityController<ShareActivity> share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    @Test
    public void sharedLinkRefreshesTokenAndStartsSaveArticle() throws Exception {
        // Captured before sharing so the assertions can show that the refresh replaced it.
        String token = prefs.getString("token", null);

        ShareActivity activity = share("read https://a.example/first then https://news.example/article").get();

        // The service start happens asynchronously after the token refresh, so this polls instead
        // of asserting straight away.
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SaveArticle.class.getName(), started.getComponent().getClassName());
        assertEquals("https://news.example/article", started.getStringExtra("articleUrl"));
        assertTrue(started.getBooleanExtra("isShareExtension", false));
        String stored = prefs.getString("token", null);
        // The refreshed token must differ from the old one and must decode through JwtUtils to the
        // user id asserted next.
        assertNotEquals(token, stored);
        assertEquals("42_android", JwtUtils.getAndroidUserId(stored));

        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "logs.log").toPath()));
        // The trimmed file is parsed as a single JSON object, so exactly one log line must have
        // been written.
        JSONObject line = new JSONObject(log.trim());
        assertEquals("ScreenView", line.getString("event_name"));
        assertEquals("ShareExtension", line.getJSONObject("params").getString("name"));

        TextView tagButton = activity.findViewById(ViewIds.tagButtonId);
        TextView collectionButton = activity.findViewById(ViewIds.collectionButtonId);
        // Compares references, so both buttons must share the same non-null Typeface instance.
        assertTrue(tagButton.getTypeface() != null && tagButton.getTypeface() == collectionButton.getTypeface());
        tagButton.performClick();
        // getNextStartedActivity consumes each intent, so the second check sees only the
        // collection activity.
        assertEquals(TagActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        collectionButton.performClick();
        assertEquals(CollectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingTextUrlOrNetworkToastsAndFinishes() {
        // Three failure paths, each checked through the latest toast right after setup.
        assertTrue(share(null).get().isFinishing());
        assertEquals("No Shared url found", ShadowToast.getTextOfLatestToast());

        assertTrue(share("nothing to read here").get().isFinishing());
        assertEquals("No URL found", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. This lasts for the rest of the
        // test, which is why it is the last case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(share("https://news.example/article").get().isFinishing());
        assertEquals("Please connect to internet to save article", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshWithoutTokenAsksToLogIn() throws Exception {
        // A token value the server cannot refresh. The test expects it to be kept unchanged and no
        // service to be started.
        prefs.edit().putString("token", "unknown").commit();
        share("https://news.example/article");
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please login to add article", ShadowToast.getTextOfLatestToast());
        assertEquals("unknown", prefs.getString("token", null));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void closesOnATouchATapOnCloseOrAfterTenSeconds() {
        // Built from the default intent rather than through share(), and none of the three
        // finishes during setup, as the first assertion checks.
        ShareActivity touched = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ShareActivity tapped = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ShareActivity waiting = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertFalse(touched.isFinishing());
        // A single ACTION_DOWN is enough to finish the activity.
        touched.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(touched.isFinishing());
        View close = tapped.findViewById(ViewIds.closeImageId);
        Menus.assertBelowActionBar(tapped, close);
        close.performClick();
        assertTrue(tapped.isFinishing());
        assertFalse(waiting.isFinishing());
        // All three timers started at setup. After 9 s of looper time the activity must still be
        // open, and one more second reaches the 10 s timeout.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(waiting.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(waiting.isFinishing());
    }
}
