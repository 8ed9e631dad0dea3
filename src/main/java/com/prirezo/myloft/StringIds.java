package com.prirezo.myloft;

/**
 * Holds string resource ids from R.
 */
public abstract class StringIds {
    public static int appNameId = R.string.app_name;
    public static int removeIconId = R.string.remove_icon;
}
