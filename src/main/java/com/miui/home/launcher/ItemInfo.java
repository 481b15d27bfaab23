package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.os.UserHandle;

/**
 * An item the launcher shows (shortcut, app, folder, gadget). Beside its row it keeps the user it
 * belongs to and a saved position: a drag saves where the item was (getDragData/applyDragData),
 * and restoreState puts it back when the move is undone.
 */
public class ItemInfo extends BaseItemInfo {
    public CharSequence title;
    public ComponentName componentName;
    public UserHandle user;
    /** Index of the item in the list or grid that shows it. */
    public int position = -1;
    public long lastUpdateTime;
    private ItemInfo savedState;

    public UserHandle getUser() {
        return user != null ? user : Process.myUserHandle();
    }

    public Intent getIntent() {
        return null;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    /** The component the item opens: the intent's, else its own. */
    public ComponentName getTargetComponent() {
        Intent intent = getIntent();
        if (intent != null && intent.getComponent() != null) {
            return intent.getComponent();
        }
        return componentName;
    }

    public String getPackageName() {
        ComponentName target = getTargetComponent();
        return target != null ? target.getPackageName() : null;
    }

    public CharSequence loadLabel(Context context) {
        return title;
    }

    public boolean isDeepShortcut() {
        return itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT;
    }

    /** A deep shortcut dropped on the home screen must be pinned with the system. */
    public boolean needsSyncOnDrop() {
        return false;
    }

    public void prepareDrop() {
    }

    /** The position before a drag, to put back if the drop is undone. */
    public ItemInfo getDragData() {
        return (ItemInfo) super.copy();
    }

    public void applyDragData(ItemInfo dragData) {
        savedState = dragData;
    }

    public ItemInfo getSavedState() {
        return savedState;
    }

    public void restoreState(ItemInfo state) {
        if (state != null) {
            container = state.container;
            screenId = state.screenId;
            cellX = state.cellX;
            cellY = state.cellY;
            spanX = state.spanX;
            spanY = state.spanY;
        }
    }

    public void clearState() {
        savedState = null;
    }

    @Override
    public ItemInfo copy() {
        ItemInfo copy = (ItemInfo) super.copy();
        copy.savedState = null;
        return copy;
    }

    @Override
    public void writeToValues(Context context, ContentValues values) {
        super.writeToValues(context, values);
        values.put("lastUpdateTime", lastUpdateTime);
    }

    @Override
    public void readFromCursor(Context context, Cursor cursor) {
        super.readFromCursor(context, cursor);
        lastUpdateTime = cursor.getLong(LauncherSettings.Favorites.INDEX_LAST_UPDATE_TIME);
    }
}
