package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Process;
import android.os.UserManager;

/**
 * Writes of the favorites table done straight on the database (while the provider lays out or
 * moves items), outside the content resolver.
 */
public final class FavoritesDbHelper {
    private FavoritesDbHelper() {
    }

    /** The last used desktop cell of a screen, in reading order; (-1, 0) for an empty screen. */
    public static Point getLastCell(SQLiteDatabase db, long screenId) {
        try (Cursor cursor = db.query(LauncherSettings.Favorites.TABLE_NAME, new String[]{"cellX", "cellY"},
                "container=? AND screen=?", new String[]{String.valueOf(LauncherSettings.Favorites.CONTAINER_DESKTOP),
                        String.valueOf(screenId)}, null, null, "cellY DESC, cellX DESC", "1")) {
            if (cursor.moveToFirst()) {
                return new Point(cursor.getInt(0), cursor.getInt(1));
            }
        }
        return new Point(-1, 0);
    }

    public static void initDefaultValues(ContentValues values) {
        values.put("spanX", 1);
        values.put("spanY", 1);
        values.put("itemFlags", 0);
        values.put("iconType", 0);
        values.put("profileId", ((UserManager) MainApplication.getInstance().getSystemService(android.content.Context.USER_SERVICE))
                .getSerialNumberForUser(Process.myUserHandle()));
    }

    /**
     * Inserts an app shortcut for packageName/className with the activity's label; -1 when the
     * activity is not installed.
     */
    public static long insertAppShortcut(SQLiteDatabase db, ContentValues values, PackageManager pm, Intent intent,
                                         String packageName, String className) {
        ComponentName component = new ComponentName(packageName, className);
        ActivityInfo info;
        try {
            info = pm.getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        intent.setComponent(component);
        values.put("intent", intent.toUri(0));
        values.put("title", info.loadLabel(pm).toString());
        values.put("itemType", LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
        values.put("iconPackage", packageName);
        return db.insert(LauncherSettings.Favorites.TABLE_NAME, null, values);
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String where, String[] args) {
        return db.update(table, values, where, args);
    }
}
