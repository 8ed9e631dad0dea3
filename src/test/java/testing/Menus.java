package testing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.shadows.ShadowLooper;

public final class Menus {
    /** Taps an options menu item of an AppCompat activity, whose menu lives in its action bar. */
    public static void tap(Activity activity, int itemId) {
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem item = toolbar.getMenu().findItem(itemId);
        activity.onOptionsItemSelected(item);
    }

    /** Checks that a view lies below the action bar, where a user can see and reach it. */
    public static void assertBelowActionBar(Activity activity, View view) {
        ShadowLooper.idleMainLooper();
        View bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        int[] barAt = new int[2];
        int[] viewAt = new int[2];
        bar.getLocationInWindow(barAt);
        view.getLocationInWindow(viewAt);
        assertTrue(bar.getHeight() > 0 && viewAt[1] >= barAt[1] + bar.getHeight());
    }
}
