/*
 * Names the provider's four tables, builds their content URIs from one authority, and fixes the
 * column layout of favorites rows. The provider routes URIs by these table names and uses the
 * SCHEMA strings to create or extend the tables. Code that reads favorites cursors depends on
 * ITEMS_PROJECTION and the INDEX constants staying in step.
 */
package com.miui.home.launcher;

import android.net.Uri;

/**
 * The launcher provider's tables and their content URIs.
 */
public final class LauncherSettings {
    /**
     * The provider matches each URI's first path segment against the TABLE_NAME values, so each
     * CONTENT_URI is this authority plus one table name.
     */
    public static final String AUTHORITY = "com.mi.android.globallaunches.launcher.settings";

    private LauncherSettings() {
    }

    /** Items on the home screen, in the hotseat and in folders. */
    public static final class Favorites {
        public static final String TABLE_NAME = "favorites";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        /**
         * Negative values mark top-level places; a folder's children store the folder's _id
         * instead, which is why the workspace dump selects container<0 for placed items.
         */
        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_HOTSEAT = -101;

        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_SHORTCUT = 1;
        /**
         * The value 2 also appears literally in the provider's SQL (itemType=2 and itemType!=2),
         * so changing it means changing those queries as well.
         */
        public static final int ITEM_TYPE_FOLDER = 2;
        public static final int ITEM_TYPE_APPWIDGET = 4;
        public static final int ITEM_TYPE_GADGET = 5;
        public static final int ITEM_TYPE_DEEP_SHORTCUT = 14;

        /** The loader's columns; the item classes read them by these indexes. */
        public static final String[] ITEMS_PROJECTION = {
                "_id", "intent", "title", "container", "screen", "cellX", "cellY", "spanX", "spanY",
                "itemType", "appWidgetId", "iconType", "iconPackage", "iconResource", "icon", "uri",
                "displayMode", "itemFlags", "profileId", "launchCount", "isShortcut", "lastUpdateTime",
                "label", "appWidgetProvider"};
        /**
         * Each INDEX equals its column's position in ITEMS_PROJECTION, e.g. INDEX_ITEM_TYPE 9 is
         * "itemType"; positions 15, 16 and 20 (uri, displayMode, isShortcut) have no constant.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_INTENT = 1;
        public static final int INDEX_TITLE = 2;
        public static final int INDEX_CONTAINER = 3;
        public static final int INDEX_SCREEN = 4;
        public static final int INDEX_CELL_X = 5;
        public static final int INDEX_CELL_Y = 6;
        public static final int INDEX_SPAN_X = 7;
        public static final int INDEX_SPAN_Y = 8;
        public static final int INDEX_ITEM_TYPE = 9;
        public static final int INDEX_APPWIDGET_ID = 10;
        public static final int INDEX_ICON_TYPE = 11;
        public static final int INDEX_ICON_PACKAGE = 12;
        public static final int INDEX_ICON_RESOURCE = 13;
        public static final int INDEX_ICON = 14;
        public static final int INDEX_ITEM_FLAGS = 17;
        public static final int INDEX_PROFILE_ID = 18;
        public static final int INDEX_LAUNCH_COUNT = 19;
        public static final int INDEX_LAST_UPDATE_TIME = 21;
        /** The folder title's resource name ("package:string/name"), FolderInfo.titleKey. */
        public static final int INDEX_LABEL = 22;
        public static final int INDEX_APPWIDGET_PROVIDER = 23;

        /**
         * Column names here must match ITEMS_PROJECTION and the columns onUpgrade adds to older
         * tables, so a new column needs all three. _id INTEGER PRIMARY KEY makes it the SQLite
         * rowid.
         */
        static final String SCHEMA = "CREATE TABLE favorites (_id INTEGER PRIMARY KEY, intent TEXT, title TEXT,"
                + " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER,"
                + " itemType INTEGER, appWidgetId INTEGER NOT NULL DEFAULT -1, iconType INTEGER, iconPackage TEXT,"
                + " iconResource TEXT, icon BLOB, uri TEXT, displayMode INTEGER, itemFlags INTEGER NOT NULL DEFAULT 0,"
                + " profileId INTEGER, launchCount INTEGER NOT NULL DEFAULT 0, isShortcut INTEGER NOT NULL DEFAULT 0,"
                + " lastUpdateTime INTEGER NOT NULL DEFAULT 0, label TEXT, appWidgetProvider TEXT)";

        private Favorites() {
        }
    }

    /** Home screens: their id, kind and order. */
    public static final class Screens {
        public static final String TABLE_NAME = "screens";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        /**
         * screenOrder stays -1 until a position is written; the default-workspace fill writes 0,
         * 1, 2 and so on, by sorted id.
         */
        static final String SCHEMA = "CREATE TABLE screens (_id INTEGER PRIMARY KEY, screenOrder INTEGER NOT NULL DEFAULT -1,"
                + " screenType INTEGER NOT NULL DEFAULT 0)";

        private Screens() {
        }
    }

    /** Packages the launcher was told of; an update with delete=1 removes a package's items. */
    public static final class Packages {
        public static final String TABLE_NAME = "packages";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        /**
         * The composite key records a package separately for each profile; an upsert for an
         * existing (name, profileId) replaces that row.
         */
        static final String SCHEMA = "CREATE TABLE packages (name TEXT NOT NULL, profileId INTEGER NOT NULL DEFAULT 0,"
                + " delete_flag INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (name, profileId))";

        private Packages() {
        }
    }

    /** Single values other apps may read and write, such as currentWallpaperInfo. */
    public static final class Preference {
        public static final String TABLE_NAME = "preference";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        /**
         * Making key the primary key lets the provider's CONFLICT_REPLACE insert act as
         * set-or-overwrite.
         */
        static final String SCHEMA = "CREATE TABLE preference (key TEXT PRIMARY KEY, value TEXT)";

        private Preference() {
        }
    }
}
