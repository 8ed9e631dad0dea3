package io.refiner.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.b2_2;
import androidx.core.view.n1_2;
import androidx.core.view.z0_2;

import b0.e_2;

import nj.s_2;

public final class ExtKt {

    /**
     * On API 30+, applies the keyboard insets so that content is resized above the keyboard.
     */
    public static final void fitSystemWindowsWithAdjustResize(Window window) {
        s_2.f(window, "<this>");
        // Edge-to-edge setup based on API level
        if (Build.VERSION.SDK_INT >= 30) { // API 30+
            window.setFlags(512, 512);
            n1_2.b(window, true);
            // Handle keyboard insets on the decor view
            z0_2.v0(window.getDecorView(), (view, insets) -> fitSystemWindowsWithAdjustResize$lambda$0(view, insets));
        }
    }

    private static final b2_2 fitSystemWindowsWithAdjustResize$lambda$0(View view, b2_2 insets) {
        s_2.f(view, "view");
        s_2.f(insets, "insets");
        // For API 30+, handle IME insets dynamically to push content above keyboard
        int imeHeight = insets.f(b2_2.o_2.b()).d;
        int systemBarsBottom = insets.f(b2_2.o_2.e()).d;
        // Replace the bottom inset with the part of the keyboard above the system bars
        b2_2 updatedInsets = new b2_2.a_2().b(b2_2.o_2.g(), e_2.c(0, 0, 0, imeHeight - systemBarsBottom)).a();
        z0_2.V(view, updatedInsets);
        return updatedInsets;
    }

    /**
     * Gets the height of the keyboard when it's visible.
     * 
     * @return The keyboard height in pixels, or 0 if keyboard is not visible
     */
    public static final int getKeyboardHeight(View view) {
        s_2.f(view, "<this>");
        // Returns 0 whenever no insets are available or the keyboard is hidden.
        b2_2 insets = z0_2.E(view);
        if (insets != null) {
            e_2 keyboardInsets = insets.f(b2_2.o_2.b());
            if (keyboardInsets != null) {
                return keyboardInsets.d;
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
        s_2.f(view, "<this>");
        b2_2 insets = z0_2.E(view);
        if (insets != null) {
            return insets.q(b2_2.o_2.b());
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
        s_2.f(context, "<this>");
        // The low four bits hold the screen size class; 3 and 4 are the large and xlarge sizes
        // named above.
        return (context.getResources().getConfiguration().screenLayout & 15) >= 3;
    }

    /**
     * Extension function to get the navigation bar height from system resources.
     *
     * @return The navigation bar height in pixels, or 0 if not found
     */
    public static final int getNavigationBarHeight(Context context) {
        s_2.f(context, "<this>");
        Resources resources = context.getResources();
        s_2.e(resources, "getResources(...)");
        // Orientation 1 is portrait, and any other value uses the landscape resource.
        // getIdentifier returns 0 when the name is not found.
        int nameId = resources.getIdentifier(resources.getConfiguration().orientation == 1 ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        if (nameId > 0) {
            return resources.getDimensionPixelSize(nameId);
        }
        return 0;
    }
}
