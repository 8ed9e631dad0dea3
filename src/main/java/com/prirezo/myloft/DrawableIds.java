package com.prirezo.myloft;

/**
 * Holds one drawable resource id from R under a stable field name.
 */
public abstract class DrawableIds {
    public static int drawableId = R.drawable.cloud_download;
}
