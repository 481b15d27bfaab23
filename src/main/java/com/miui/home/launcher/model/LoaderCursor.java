/*
 * Wraps a cursor over launcher favorites rows during loading and caches each row's id and type on
 * moveToNext, so per-row calls act on the current row. Rows flagged by markForDelete are removed
 * together by deleteMarked. remapPackage writes a replacement application row for a package listed
 * in PACKAGE_REMAP and records its new id in insertedIds.
 */
package com.miui.home.launcher.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.AppKey;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.LauncherUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class LoaderCursor extends CursorWrapper {
    /**
     * Maps a package name to the package whose activity replaces it; only application rows are
     * remapped.
     */
    private static final HashMap<String, String> PACKAGE_REMAP = new HashMap<String, String>() {{
        put("com.android.browser", "com.mi.globalbrowser");
    }};
    private final ArrayList<Long> markedIds = new ArrayList<>();
    public final ArrayList<Long> insertedIds = new ArrayList<>();
    private final Context context;
    private final int idIndex;
    private final int containerIndex;
    private final int itemTypeIndex;
    private final int screenIndex;
    private final Map<ComponentKey, LauncherActivityInfo> activityInfos;
    private final int cellXIndex;
    private final int cellYIndex;
    public long itemId;
    public int itemType;

    /**
     * Column indexes are resolved once, and a cursor missing any of these columns fails here with
     * an exception.
     */
    public LoaderCursor(Cursor cursor, Context context, Map<ComponentKey, LauncherActivityInfo> activityInfos) {
        super(cursor);
        this.context = context;
        this.activityInfos = activityInfos;
        idIndex = getColumnIndexOrThrow("_id");
        containerIndex = getColumnIndexOrThrow("container");
        itemTypeIndex = getColumnIndexOrThrow("itemType");
        screenIndex = getColumnIndexOrThrow("screen");
        cellXIndex = getColumnIndexOrThrow("cellX");
        cellYIndex = getColumnIndexOrThrow("cellY");
    }

    /**
     * Needs the current row from moveToNext. Scans activityInfos for the first activity of the
     * target package under the same user. It builds an AppInfo for that activity with a fresh id
     * and the current row's container, screen and cell, then inserts it. HashMap order decides the
     * winner when several activities match, and nothing is inserted when none does.
     */
    public final void remapPackage(AppKey key) {
        if (itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || key.componentName == null || key.user == null || activityInfos == null) {
            return;
        }
        String pkgName = key.componentName.getPackageName();
        String targetPkg = PACKAGE_REMAP.get(pkgName);
        if (targetPkg == null) {
            return;
        }
        for (ComponentKey candidate : activityInfos.keySet()) {
            if (targetPkg.equals(candidate.componentName.getPackageName()) && key.user.equals(candidate.user)) {
                LauncherActivityInfo info = activityInfos.get(candidate);
                LauncherCore.getInstance(context);
                long id = MainApplication.getCurrentDelegate().launcherProvider.databaseHelper.generateNewItemId();
                AppInfo i = (new AppInfo(context, info, info.getUser()));
                i.id = id;
                i.container = getInt(containerIndex);
                i.screenId = getInt(screenIndex);
                i.cellX = getInt(cellXIndex);
                i.cellY = getInt(cellYIndex);
                ContentValues values = new ContentValues();
                values.put("_id", id);
                i.onAddToDatabase(context, values);
                context.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
                insertedIds.add(id);
                Log.e("LoaderCursor", pkgName + " change to " + targetPkg);
                break;
            }
        }
    }

    /**
     * Queues the current row's itemId, so it must follow moveToNext for that row.
     */
    public final void markForDelete(String debugMessage) {
        Log.e("LoaderCursor", debugMessage);
        markedIds.add(itemId);
    }

    /**
     * Deletes every queued id with one IN selection. Returns false without touching the database
     * when nothing was queued.
     */
    public final boolean deleteMarked() {
        if (markedIds.size() > 0) {
            context.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, LauncherUtils2.buildInSelection("_id", markedIds), null);
            return true;
        }
        return false;
    }

    @Override
    public final boolean moveToNext() {
        // The fields are updated only on a successful move, so after the last row they keep the
        // final row's values.
        final boolean result = super.moveToNext();
        if (result) {
            itemId = getLong(idIndex);
            itemType = getInt(itemTypeIndex);
        }
        return result;
    }
}
