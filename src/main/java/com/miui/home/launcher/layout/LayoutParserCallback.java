package com.miui.home.launcher.layout;

import android.content.ContentValues;

/**
 * Where a layout parser puts its rows: the provider's database helper.
 */
public interface LayoutParserCallback {
    long generateNewItemId();

    /** Inserts the row and returns its id, or a negative number when it was not inserted. */
    long insertAndCheck(String table, ContentValues values);
}
