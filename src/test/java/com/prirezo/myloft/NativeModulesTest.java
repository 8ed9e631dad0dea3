/*
 * Exercises the share, root-check and file-check native modules against a Robolectric application.
 * setUp gives each test a bridge context resumed with a real activity, so a module that starts
 * activities has a current one to use. Methods are called by their bridge names through
 * JavaModuleWrapper or the Calls helper. The tests rely on Calls.withPromise returning the values
 * the promise was settled with: the resolved value, or the reject code followed by the message.
 */
package com.prirezo.myloft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;

import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.ReactApplicationContext;
import com.scottyab.rootbeer.RootBeer;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Calls;

@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {
    private ReactApplicationContext reactContext;
    private Activity activity;

    @Before
    public void setUp() {
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onHostResume makes this activity the context's current activity, and the share test
        // reads the chooser from this activity's started intents.
        reactContext.onHostResume(activity);
    }

    @Test
    public void shareIntentOpensChooserForTextWithoutShareActivity() throws Throwable {
        new JavaModuleWrapper(new ShareIntentModule(reactContext)).invoke("openShareIntent", "Share with", "Read this");

        // The chooser is expected as the next activity started from the resumed activity; its
        // title, wrapped text/plain send intent and excluded components are checked in turn.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Read this", send.getStringExtra(Intent.EXTRA_TEXT));
        Parcelable[] excluded = chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS);
        // The app's own ShareActivity is the first excluded component, so the chooser does not
        // offer sharing back into this app.
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), ShareActivity.class), excluded[0]);
    }

    @Test
    public void rootCheckResolvesRootBeerOrRejects() throws Throwable {
        // The expected value comes from the same RootBeer check on the same context, so the test
        // passes whether or not the test environment looks rooted.
        boolean rooted = new RootBeer(reactContext).isRooted();
        assertEquals(List.of(rooted), Calls.withPromise(new RootCheckModule(reactContext), "isDeviceRooted"));

        // getApplicationContext returns this wrapper itself, so the ReactApplicationContext built
        // from it keeps the throwing package manager instead of reaching the real application.
        Context broken = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public PackageManager getPackageManager() {
                throw new IllegalStateException("no package manager");
            }
        };
        List<Object> settled = Calls.withPromise(new RootCheckModule(new ReactApplicationContext(broken)), "isDeviceRooted");
        // The rejection carries the code ROOT_CHECK_ERROR and the thrown exception's message.
        assertEquals(List.of("ROOT_CHECK_ERROR", "no package manager"), settled);
    }

    @Test
    public void fileCheckResolvesExistenceOrRejectsNullPath() throws Throwable {
        FileCheckModule module = new FileCheckModule(reactContext);
        File file = new File(reactContext.getFilesDir(), "present.txt");
        assertTrue(file.createNewFile());
        assertEquals(List.of(true), Calls.withPromise(module, "doesFileExist", file.getPath()));
        assertEquals(List.of(false), Calls.withPromise(module, "doesFileExist", file.getPath() + ".missing"));
        // A null path rejects instead of resolving false; only the code, the first settled value,
        // is checked.
        assertEquals("FILE_CHECK_ERROR", Calls.withPromise(module, "doesFileExist", (Object) null).get(0));
    }
}
