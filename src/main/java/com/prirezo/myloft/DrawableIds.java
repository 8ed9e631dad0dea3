package com.prirezo.myloft;

/**
 * Holds drawable resource ids from R under a stable field name.
 */
public abstract class DrawableIds {
    public static int cloudDownloadId = R.drawable.cloud_download;
    public static int chipBackgroundId = R.drawable.chip_background;
}
