package com.miui.home.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * A row of the favorites table: where an item sits (container, screen, cell, span) and what it
 * is (itemType, itemFlags). readFromCursor reads the columns by their index in
 * LauncherSettings.Favorites.ITEMS_PROJECTION; writeToValues writes them by name.
 */
public class BaseItemInfo implements Cloneable {
    public long id = -1;
    public int itemType;
    /** -100 desktop, -101 hotseat, else the id of the folder that holds the item. */
    public long container = -1;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    /** The itemFlags column: 8 marks an item waiting for its app to be installed. */
    public int flags;
    /** The screen an item being added (a widget waiting for its bind) will go to. */
    CellLayout pendingCellLayout;

    public void writeToValues(Context context, ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screenId);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("itemFlags", flags);
    }

    public void readFromCursor(Context context, Cursor cursor) {
        id = cursor.getLong(LauncherSettings.Favorites.INDEX_ID);
        container = cursor.getLong(LauncherSettings.Favorites.INDEX_CONTAINER);
        screenId = cursor.getLong(LauncherSettings.Favorites.INDEX_SCREEN);
        cellX = cursor.getInt(LauncherSettings.Favorites.INDEX_CELL_X);
        cellY = cursor.getInt(LauncherSettings.Favorites.INDEX_CELL_Y);
        spanX = cursor.getInt(LauncherSettings.Favorites.INDEX_SPAN_X);
        spanY = cursor.getInt(LauncherSettings.Favorites.INDEX_SPAN_Y);
        itemType = cursor.getInt(LauncherSettings.Favorites.INDEX_ITEM_TYPE);
        flags = cursor.getInt(LauncherSettings.Favorites.INDEX_ITEM_FLAGS);
    }

    /** A shallow copy with the same position and id. */
    public BaseItemInfo copy() {
        try {
            return (BaseItemInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes the screen the item is being placed in; cancel forgets it. */
    public void applyCellLayout(CellLayout cellLayout) {
        pendingCellLayout = cellLayout;
        screenId = cellLayout.getScreenId();
    }

    public void cancel() {
        pendingCellLayout = null;
    }

    /** Called once the item has left the home screen. */
    public void onRemoved() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id=" + id + " type=" + itemType + " container=" + container
                + " screen=" + screenId + " cell=" + cellX + "," + cellY + " span=" + spanX + "," + spanY + ")";
    }
}
