package com.prirezo.myloft;

/**
 * Holds one array resource id from R under a stable field name.
 */
public abstract class MiscIds {
    public static int miscResourceId = R.array.palate_size_array;
}
