/*
 * Keeps an in-memory set of container ids that callers check with contains. reset rebuilds it: it
 * always adds the desktop and hotseat ids, then, when a database is given, the _id of every
 * favorites row whose itemType is the folder type. Both methods lock the instance, so a lookup
 * never sees a half-built set.
 */
package com.miui.home.launcher;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

/**
 * The containers items may go to: the desktop, the hotseat and each folder of the favorites
 * table. reset reads the folders again.
 */
public final class ContainerIndex {
    public static final ContainerIndex sInstance = new ContainerIndex();
    private final HashSet<Long> containers = new HashSet<>();

    private ContainerIndex() {
        // No database yet, so until reset gets one, only the desktop and hotseat are known.
        reset(null);
    }

    public synchronized boolean contains(long container) {
        return containers.contains(container);
    }

    public synchronized void reset(SQLiteDatabase db) {
        containers.clear();
        containers.add((long) LauncherSettings.Favorites.CONTAINER_DESKTOP);
        containers.add((long) LauncherSettings.Favorites.CONTAINER_HOTSEAT);
        if (db != null) {
            try (Cursor cursor = db.query(LauncherSettings.Favorites.TABLE_NAME, new String[]{"_id"}, "itemType=?",
                    new String[]{String.valueOf(LauncherSettings.Favorites.ITEM_TYPE_FOLDER)}, null, null, null)) {
                while (cursor.moveToNext()) {
                    containers.add(cursor.getLong(0));
                }
            }
        }
    }
}
