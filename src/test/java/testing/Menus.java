package testing;

import android.app.Activity;
import android.view.MenuItem;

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
}
