/*
 * Copies view ids from R into static fields that other classes read by field name.
 * SelectableListAdapter uses titleTextId and checkIconId for its rows. ShareActivity uses the
 * progress container, tag button, collection button and close image ids. The fields are set when
 * the class first loads, from the R built with the app.
 */
package com.prirezo.myloft;

public abstract class ViewIds {
    public static int rootContainerId = R.id.root_container;
    public static int toolbarId = R.id.toolbar;
    public static int backButtonId = R.id.backButton;
    public static int progressContainerId = R.id.progress_container;;
    public static int checkIconId = R.id.check_icon;
    public static int titleTextId = R.id.title_text;
    public static int collectionButtonId = R.id.collection_button;
    public static int buttonHostId = R.id.btn_host;
    public static int buttonIconId = R.id.btn_icon;
    public static int labelId = R.id.label;
    public static int listId = R.id.list;
    public static int searchId = R.id.search;
    public static int headerId = R.id.header;
    public static int closeImageId=R.id.closeImage;
    public static int footerId = R.id.footer;
    public static int dividerId = R.id.divider;
    public static int tagButtonId = R.id.tag_button;
    public static int progressBarId = R.id.progress_bar;
    public static int tagInputId = R.id.tag_input;
    public static int addNewTagHintId = R.id.add_new_tag_hint;
    public static int chipContainerId = R.id.chip_container;
    public static int chipScrollId = R.id.chip_scroll;
}
