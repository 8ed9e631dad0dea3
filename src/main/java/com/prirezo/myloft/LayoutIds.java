/*
 * Copies layout resource ids from R into static fields, which SelectableListAdapter and
 * ShareActivity read by field name.
 */
package com.prirezo.myloft;

public abstract class LayoutIds {
    public static int splashLayoutId = R.layout.splash;
    public static int shareActivityLayoutId = R.layout.share_activity;
    public static int collectionLayoutId = R.layout.collection_modal_layout;
    public static int listItemLayoutId = R.layout.list_item;
    public static int tagActivityLayoutId = R.layout.tag_activity;
}
