package com.prirezo.myloft;

/**
 * Holds the app name string resource id from R.
 */
public abstract class StringIds {
    public static int stringResourceId = R.string.app_name;
}
