package com.prirezo.myloft;

/**
 * Holds the confirm menu resource id from R under a stable field name.
 */
public abstract class MiscIds {
    public static int confirmMenuId = R.menu.palate_size_array;
}
