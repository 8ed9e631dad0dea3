package io.refiner.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import io.refiner.utils.keyboard.KeyboardVisibilityListener;

import kotlin.jvm.internal.Intrinsics;

/**
 * Helper class to detect keyboard visibility changes using ViewTreeObserver.
 */
public final class KeyboardHelper {
    private final View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener currentOnGlobalLayoutListener;

    public KeyboardHelper(View rootView) {
        Intrinsics.checkNotNullParameter(rootView, "rootView");
        this.rootView = rootView;
    }

    /**
     * Gets the root view being monitored.
     */
    public final View getRootView() {
        return rootView;
    }

    /**
     * Sets up keyboard visibility detection using ViewTreeObserver.
     * 
     * @param keyboardVisibilityListener Listener to notify when keyboard visibility or height changes
     * @param navigationBarHeight The navigation bar height in pixels to subtract from keyboard height
     * @return The OnGlobalLayoutListener that was attached, which can be removed later
     */
    public final ViewTreeObserver.OnGlobalLayoutListener setKeyboardVisibilityListener(
        KeyboardVisibilityListener keyboardVisibilityListener,
        final int navigationBarHeight
    ) {
        Intrinsics.checkNotNullParameter(keyboardVisibilityListener, "keyboardVisibilityListener");
        
        // Track keyboard visibility state to detect changes
        final boolean[] wasKeyboardVisible = { false };
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getRootView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getRootView().getRootView().getHeight();
                // Height below the visible frame; a 2000 px screen whose frame ends at 1100 gives
                // 900.
                int keypadHeight = screenHeight - r.bottom;
                // Adjust keypad height to subtract navigation bar height
                int adjustedKeypadHeight = keypadHeight - navigationBarHeight;
                // A 15% threshold after subtracting the nav bar. With screen 2000, nav 100 and
                // keypad 900, 800 > 300, so the keyboard counts as visible.
                boolean isVisible = adjustedKeypadHeight > screenHeight * 0.15d;
                
                // Fires only on visibility flips, so height changes while the keyboard stays open
                // are not reported.
                if (isVisible != wasKeyboardVisible[0]) {
                    wasKeyboardVisible[0] = isVisible;
                    // The reported height comes from the insets, not from keypadHeight above, so
                    // the two can differ.
                    keyboardVisibilityListener.onKeyboardVisibilityChanged(isVisible, ExtKt.getKeyboardHeight(getRootView()));
                }
            }
        };
        
        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        
        // Remove previous listener if it exists to prevent duplicates
        if (currentOnGlobalLayoutListener != null) {
            viewTreeObserver.removeOnGlobalLayoutListener(currentOnGlobalLayoutListener);
        }
        
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
        currentOnGlobalLayoutListener = globalLayoutListener;
        return globalLayoutListener;
    }

    /**
     * Cleans up the keyboard visibility listener.
     * Call this when the keyboard detection is no longer needed.
     */
    public final void cleanup() {
        // After the first call the field is null, so later calls do nothing.
        if (currentOnGlobalLayoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(currentOnGlobalLayoutListener);
            currentOnGlobalLayoutListener = null;
        }
    }
}
