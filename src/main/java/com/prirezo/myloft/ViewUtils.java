/*
 * Detaches a view from its parent and swaps one view for another in the same slot. replaceView
 * puts outerView at the index innerView held, so sibling order is kept. A view with no parent is
 * left alone.
 */
package com.prirezo.myloft;

import android.view.View;
import android.view.ViewGroup;

public abstract class ViewUtils {

    public static ViewGroup getParentGroup(View view) {
        return (ViewGroup)view.getParent();
    }

    public static void removeFromParent(View view) {
        ViewGroup parentGroup = ViewUtils.getParentGroup(view);
        if (parentGroup != null) {
            parentGroup.removeView(view);
        }
    }

    public static void replaceView(View innerView, View outerView) {
        ViewGroup parentGroup = ViewUtils.getParentGroup(innerView);
        if (parentGroup == null) return;
        int index = parentGroup.indexOfChild(innerView);
        ViewUtils.removeFromParent(innerView);
        // outerView must have no parent, because addView throws IllegalStateException otherwise.
        parentGroup.addView(outerView, index);
    }

}
