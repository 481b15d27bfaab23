/*
 * Desktop item for a hosted app widget, holding its widget id, its provider component and, while
 * shown, its host view. The provider is persisted as a flattened component string beside the
 * fields ItemInfo writes. It is read back from cursor column 23 when that column is not empty.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public final class LauncherAppWidgetInfo extends ItemInfo {
    int appWidgetId;
    public ComponentName providerName;

    public int minSpanX;
    Drawable icon;
    public AppWidgetHostView hostView = null;

    LauncherAppWidgetInfo(int appWidgetId) {
        this.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
        this.appWidgetId = appWidgetId;
    }

    /**
     * Copies placement from the pending item but always sets the desktop container, whatever
     * container the pending item named.
     */
    LauncherAppWidgetInfo(int appWidgetId, PendingAppWidgetInfo info) {
        this(appWidgetId);

        this.cellX = info.cellX;
        this.cellY = info.cellY;
        this.spanX = info.spanX;
        this.spanY = info.spanY;
        this.screenId = info.screenId;
        this.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;

        this.providerName = info.providerInfo.provider;
    }

    @Override
    public void writeToValues(Context context, ContentValues values) {
        super.writeToValues(context, values);
        values.put("appWidgetId", this.appWidgetId);
        // A null provider leaves the appWidgetProvider column out of values rather than writing
        // null.
        if (this.providerName != null) {
            values.put("appWidgetProvider", this.providerName.flattenToString());
        }
    }

    @Override
    public void readFromCursor(Context context, Cursor cursor) {
        super.readFromCursor(context, cursor);
        // column of the flattened widget provider
        String cn = cursor.getString(23);
        // A null or empty column leaves providerName as it was instead of clearing it.
        if (!TextUtils.isEmpty(cn)) {
            this.providerName = ComponentName.unflattenFromString(cn);
        }
    }

    public boolean isFlagged() {
        // Tests the bit with value 8: flags 12 gives 12 & 8 = 8, true; flags 4 gives 0, false.
        return (this.flags & 8) == 8;
    }

    public boolean equals(Object o) {
        if (o instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo that = (LauncherAppWidgetInfo) o;
            // The same id and the same provider package count as equal even with different
            // provider classes; a missing provider on either side, or any mismatch, falls back to
            // ItemInfo's equality.
            if (that.appWidgetId != this.appWidgetId || that.providerName == null || this.providerName == null || !TextUtils.equals(that.providerName.getPackageName(), this.providerName.getPackageName())) {
                return super.equals(o);
            }
            return true;
        }
        return super.equals(o);
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Drops the host view reference once the item is removed.
        this.hostView = null;
    }

    public String toString() {
        return "AppWidget(id=" + this.appWidgetId + ")";
    }
}
