package io.refiner.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.internal.Intrinsics;

public final class ExtKt {

    /**
     * On API 30+, applies the keyboard insets so that content is resized above the keyboard.
     */
    public static final void fitSystemWindowsWithAdjustResize(Window window) {
        Intrinsics.checkNotNullParameter(window, "<this>");
        // Edge-to-edge setup based on API level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowCompat.setDecorFitsSystemWindows(window, true);
            // Handle keyboard insets on the decor view
            ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), (view, insets) -> applyKeyboardInsets(view, insets));
        }
    }

    private static final WindowInsetsCompat applyKeyboardInsets(View view, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(insets, "insets");
        // For API 30+, handle IME insets dynamically to push content above keyboard
        int imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        int systemBarsBottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        // Replace the bottom inset with the part of the keyboard above the system bars, none when
        // the keyboard is hidden
        WindowInsetsCompat updatedInsets = new WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, Math.max(0, imeHeight - systemBarsBottom))).build();
        ViewCompat.onApplyWindowInsets(view, updatedInsets);
        return updatedInsets;
    }

    /**
     * Gets the height of the keyboard when it's visible.
     * 
     * @return The keyboard height in pixels, or 0 if keyboard is not visible
     */
    public static final int getKeyboardHeight(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // Returns 0 whenever no insets are available or the keyboard is hidden.
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        if (insets != null) {
            Insets keyboardInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            if (keyboardInsets != null) {
                return keyboardInsets.bottom;
            }
        }
        return 0;
    }

    /**
     * Gets whether the keyboard is currently visible.
     * 
     * @return true if keyboard is visible
     */
    public static final boolean isKeyboardVisible(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        if (insets != null) {
            return insets.isVisible(WindowInsetsCompat.Type.ime());
        }
        return false;
    }

    /**
     * Extension function to check if the device is a tablet.
     * A device is considered a tablet if it has a screen layout size of
     * SCREENLAYOUT_SIZE_LARGE or SCREENLAYOUT_SIZE_XLARGE.
     *
     * @return true if the device is a tablet
     */
    public static final boolean isTablet(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Extension function to get the navigation bar height from system resources.
     *
     * @return The navigation bar height in pixels, or 0 if not found
     */
    public static final int getNavigationBarHeight(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Resources resources = context.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");
        // Any orientation but portrait uses the landscape resource. getIdentifier returns 0 when the
        // name is not found.
        int nameId = resources.getIdentifier(resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        if (nameId > 0) {
            return resources.getDimensionPixelSize(nameId);
        }
        return 0;
    }
}
