/*
 * Serves the launcher's SQLite tables through a content provider. The first path segment of each
 * URI picks one of four tables, and an optional second segment narrows the statement to one _id.
 * Query, insert, delete and update all run under the provider's lock against the current
 * DatabaseHelper, which reload swaps out under the same lock. A query of the favorites or screens
 * first lets the helper fill a newly created database from the default layout, whose parser gets
 * the helper as its callback. Writes that change rows notify observers of the URI, and call turns
 * the placed items back into layout XML.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetHost;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.indicator.NewInstallIndicatorController;
import com.miui.home.launcher.layout.LayoutParserCallback;
import com.miui.home.launcher.layout.WorkspaceLayoutParser;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * The launcher's content provider (authority com.mi.android.globallaunches.launcher.settings):
 * favorites (the items of the home screen), screens, packages (an update with delete=true removes
 * a package's items) and preference (single values such as currentWallpaperInfo). An empty
 * database is filled from the default workspace layout the first time the favorites are read.
 */
public class LauncherProvider extends ContentProvider {
    private static final String TAG = "LauncherProvider";
    public static final Uri CONTENT_URI = LauncherSettings.Favorites.CONTENT_URI;
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing databases, which adds
     * missing columns and tables without dropping rows.
     */
    private static final int DATABASE_VERSION = 3;

    /** Held while the database files are replaced (restore) or reopened. */
    public final Object lock = new Object();
    /**
     * Replaced as a whole by reload under lock, so the provider's query, insert, delete and update
     * take lock before touching it.
     */
    public DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        MainApplication.getDelegate(getContext()).launcherProvider = this;
        return true;
    }

    /** Opens the database once so that an older one is migrated (onUpgrade) before the launcher reads it. */
    public static void upgrade(Context context) {
        // Opening this separate helper for writing is what triggers onCreate or onUpgrade; closing
        // it releases its connection so the provider's own helper opens the file separately.
        DatabaseHelper helper = new DatabaseHelper(context);
        helper.getWritableDatabase();
        helper.close();
    }

    /** Drops the open database, so the next access reads the files again (after a restore). */
    public void reload() {
        synchronized (lock) {
            // The old connection is closed first; the new helper opens the files lazily on its
            // next getWritableDatabase.
            databaseHelper.close();
            databaseHelper = new DatabaseHelper(getContext());
        }
    }

    /**
     * Only the four known table names pass, so a URI with no path or an unknown first segment
     * throws IllegalArgumentException before any SQL runs.
     */
    private static String tableOf(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (LauncherSettings.Favorites.TABLE_NAME.equals(table) || LauncherSettings.Screens.TABLE_NAME.equals(table)
                || LauncherSettings.Packages.TABLE_NAME.equals(table) || LauncherSettings.Preference.TABLE_NAME.equals(table)) {
            return table;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * A two-segment URI like .../favorites/42 turns the selection "container=?" into "_id=42 AND
     * (container=?)"; the parentheses keep an OR in the caller's clause from escaping the id
     * filter. A non-numeric last segment makes ContentUris.parseId throw NumberFormatException.
     */
    private static String withId(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = tableOf(uri);
        synchronized (lock) {
            // A writable database is needed even for reads, because the default-workspace fill
            // below may insert rows.
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // Preference ignores selection, sort order and any id segment; the projection is taken
            // as the list of keys.
            if (LauncherSettings.Preference.TABLE_NAME.equals(table)) {
                return queryPreference(db, projection);
            }
            // The loader reads the screens before the favorites.
            if (LauncherSettings.Favorites.TABLE_NAME.equals(table) || LauncherSettings.Screens.TABLE_NAME.equals(table)) {
                // Returns at once unless a helper in this process has just created the database.
                databaseHelper.loadDefaultWorkspaceIfNecessary(db);
            }
            Cursor cursor = db.query(table, projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
            // Observers of this cursor hear about later inserts, updates and deletes that notify
            // the same URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
    }

    /** One row with the asked keys as columns. */
    private static Cursor queryPreference(SQLiteDatabase db, String[] keys) {
        // Keys {"currentWallpaperInfo"} give one row with one cell holding the stored string; a
        // key with no stored row yields null in its cell rather than dropping the row.
        MatrixCursor result = new MatrixCursor(keys);
        Object[] row = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // One lookup per key; key is the table's primary key, so at most one row matches.
            try (Cursor cursor = db.query(LauncherSettings.Preference.TABLE_NAME, new String[]{"value"}, "key=?",
                    new String[]{keys[i]}, null, null, null)) {
                row[i] = cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }
        result.addRow(row);
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // .../screens gives "vnd.android.cursor.dir/screens" and .../screens/3 gives
        // "vnd.android.cursor.item/screens"; an unknown table still throws through tableOf.
        return "vnd.android.cursor." + (uri.getPathSegments().size() < 2 ? "dir/" : "item/") + tableOf(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        long id;
        synchronized (lock) {
            // For favorites without an _id the helper assigns one, so the returned URI carries the
            // id the row actually got.
            id = databaseHelper.insertAndCheck(table, values);
        }
        // SQLiteDatabase.insert returns -1 on failure, so nothing is notified and the caller gets
        // null.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        synchronized (lock) {
            // With no id segment and a null selection, every row of the table is deleted.
            count = databaseHelper.getWritableDatabase().delete(tableOf(uri), withId(uri, selection), selectionArgs);
        }
        // Observers are woken only when rows were actually removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        int count;
        synchronized (lock) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // Each key in values becomes its own (key, value) row that replaces any old value;
            // selection is ignored and count equals the number of keys.
            if (LauncherSettings.Preference.TABLE_NAME.equals(table)) {
                count = 0;
                for (String key : values.keySet()) {
                    ContentValues row = new ContentValues();
                    row.put("key", key);
                    // Values are stored as text, so a number 5 is written as "5".
                    row.put("value", values.getAsString(key));
                    db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
                    count++;
                }
            } else if (LauncherSettings.Packages.TABLE_NAME.equals(table)) {
                // The packages URI ignores selection and id; the row is keyed by name and profile.
                count = updatePackage(db, values);
            } else {
                count = db.update(table, values, withId(uri, selection), selectionArgs);
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** Records the package; when it is marked deleted, its items of that profile leave the favorites. */
    private static int updatePackage(SQLiteDatabase db, ContentValues values) {
        // A missing profileId counts as profile 0 for both the stored row and the favorites
        // delete, and a missing delete counts as false.
        String name = values.getAsString("name");
        Long profileId = values.getAsLong("profileId");
        Boolean delete = values.getAsBoolean("delete");
        // Without a name nothing is recorded and 0 is returned, so no change is notified.
        if (name == null) {
            return 0;
        }
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("profileId", profileId != null ? profileId : 0);
        row.put("delete_flag", delete != null && delete ? 1 : 0);
        // The (name, profileId) primary key plus CONFLICT_REPLACE means a later update for the
        // same package and profile overwrites its delete_flag.
        db.insertWithOnConflict(LauncherSettings.Packages.TABLE_NAME, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        if (delete != null && delete) {
            // itemType 2 is a folder, so folders with a matching iconPackage stay while other
            // items of that package and profile go; name "com.example.app" with profile 10 leaves
            // profile 0's icons of that app in place.
            db.delete(LauncherSettings.Favorites.TABLE_NAME, "iconPackage=? AND profileId=? AND itemType!=2",
                    new String[]{name, String.valueOf(profileId != null ? profileId : 0)});
        }
        // Returns 1 even when no favorites were deleted, so every named package update notifies
        // the packages URI.
        return 1;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only dumpDefaultWorkspace is handled here; arg becomes the layout's defaultScreen
        // attribute, and every other method goes to ContentProvider's default.
        if ("dumpDefaultWorkspace".equals(method)) {
            Bundle result = new Bundle();
            try {
                String xml = dumpWorkspace(databaseHelper.getWritableDatabase(), arg);
                // The XML overwrites default_workspace.xml in the app's files directory and is
                // also returned in the bundle.
                File file = new File(getContext().getFilesDir(), "default_workspace.xml");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(xml.getBytes("UTF-8"));
                }
                result.putString("path", file.getPath());
                result.putString("layout", xml);
            } catch (IOException e) {
                Log.e(TAG, "dumpDefaultWorkspace", e);
            }
            return result;
        }
        return super.call(method, arg, extras);
    }

    /** The current items as a layout the default-workspace parser reads back. */
    static String dumpWorkspace(SQLiteDatabase db, String defaultScreen) throws IOException {
        StringWriter writer = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(writer);
        xml.startDocument("UTF-8", true);
        xml.startTag(null, "workspace");
        // A null or empty arg leaves the attribute out.
        if (!TextUtils.isEmpty(defaultScreen)) {
            xml.attribute(null, "defaultScreen", defaultScreen);
        }
        // container<0 selects top-level items (desktop -100, hotseat -101); folder children carry
        // the folder's id as container and are written inside their folder. Sorting by container
        // puts hotseat items (-101) before desktop ones (-100), then by screen, row and column.
        try (Cursor cursor = db.query(LauncherSettings.Favorites.TABLE_NAME, LauncherSettings.Favorites.ITEMS_PROJECTION,
                "container<0", null, null, null, "container, screen, cellY, cellX")) {
            while (cursor.moveToNext()) {
                dumpItem(db, xml, cursor, true);
            }
        }
        xml.endTag(null, "workspace");
        xml.endDocument();
        return writer.toString();
    }

    /**
     * placed is true for top-level items, which get a position; folder children get false, and
     * their order in the output (by cellX) carries their place.
     */
    private static void dumpItem(SQLiteDatabase db, XmlSerializer xml, Cursor cursor, boolean placed) throws IOException {
        int itemType = cursor.getInt(LauncherSettings.Favorites.INDEX_ITEM_TYPE);
        // Item types 0, 1, 14 and any type not listed here all become appicon.
        String tag = itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER ? "folder" : itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET ? "appwidget" : itemType == LauncherSettings.Favorites.ITEM_TYPE_GADGET ? "gadget" : "appicon";
        xml.startTag(null, tag);
        if (placed) {
            // Hotseat items get container="hotseat" instead of a screen, and x and y are still
            // written.
            if (cursor.getLong(LauncherSettings.Favorites.INDEX_CONTAINER) == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                xml.attribute(null, "container", "hotseat");
            } else {
                xml.attribute(null, "screen", cursor.getString(LauncherSettings.Favorites.INDEX_SCREEN));
            }
            xml.attribute(null, "x", cursor.getString(LauncherSettings.Favorites.INDEX_CELL_X));
            xml.attribute(null, "y", cursor.getString(LauncherSettings.Favorites.INDEX_CELL_Y));
        }
        if (itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
            // The label column, the title's resource key, takes precedence over the displayed
            // title.
            String key = cursor.getString(LauncherSettings.Favorites.INDEX_LABEL);
            xml.attribute(null, "title", key != null ? key : String.valueOf(cursor.getString(LauncherSettings.Favorites.INDEX_TITLE)));
            // Children are written recursively with placed=false, ordered by cellX, their rank in
            // the folder.
            try (Cursor items = db.query(LauncherSettings.Favorites.TABLE_NAME, LauncherSettings.Favorites.ITEMS_PROJECTION,
                    "container=?", new String[]{cursor.getString(LauncherSettings.Favorites.INDEX_ID)}, null, null, "cellX")) {
                while (items.moveToNext()) {
                    dumpItem(db, xml, items, false);
                }
            }
        } else if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
            String provider = cursor.getString(LauncherSettings.Favorites.INDEX_APPWIDGET_PROVIDER);
            // The provider column holds a flattened ComponentName such as "pkg/pkg.Cls"; when it
            // is missing or unparsable only the spans are written.
            android.content.ComponentName component = provider != null ? android.content.ComponentName.unflattenFromString(provider) : null;
            if (component != null) {
                xml.attribute(null, "packageName", component.getPackageName());
                xml.attribute(null, "className", component.getClassName());
            }
            xml.attribute(null, "spanX", cursor.getString(LauncherSettings.Favorites.INDEX_SPAN_X));
            xml.attribute(null, "spanY", cursor.getString(LauncherSettings.Favorites.INDEX_SPAN_Y));
        } else if (itemType != LauncherSettings.Favorites.ITEM_TYPE_GADGET) {
            try {
                android.content.Intent intent = android.content.Intent.parseUri(
                        String.valueOf(cursor.getString(LauncherSettings.Favorites.INDEX_INTENT)), 0);
                if (intent.getComponent() != null) {
                    xml.attribute(null, "packageName", intent.getComponent().getPackageName());
                    xml.attribute(null, "className", intent.getComponent().getClassName());
                }
            } catch (java.net.URISyntaxException e) {
                Log.w(TAG, "bad intent in row " + cursor.getLong(LauncherSettings.Favorites.INDEX_ID));
            }
        }
        xml.endTag(null, tag);
    }

    /**
     * The database of the favorites. It writes the rows of layout parsers and keeps the highest
     * item id.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper implements LayoutParserCallback {
        private final Context context;
        /**
         * Highest id this helper has handed out; starting at -1 means the first id comes from the
         * table's current maximum.
         */
        private long maxItemId = -1;
        /** The database file exists and has been opened. */
        public boolean databaseCreated;
        /**
         * A new, empty database waits for the default workspace. Static: the database may be
         * created by the upgrade at the application's start, whose helper is not the provider's.
         */
        private static boolean emptyDatabaseCreated;

        public DatabaseHelper(Context context) {
            super(context, LauncherDatabaseConfig.getDatabaseName(), null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All four tables are created together, so a new database needs none of the onUpgrade
            // steps.
            db.execSQL(LauncherSettings.Favorites.SCHEMA);
            db.execSQL(LauncherSettings.Screens.SCHEMA);
            db.execSQL(LauncherSettings.Packages.SCHEMA);
            db.execSQL(LauncherSettings.Preference.SCHEMA);
            // loadDefaultWorkspaceIfNecessary clears this before parsing, so the fill starts only
            // once.
            emptyDatabaseCreated = true;
            // The launcher's data starts now; folder recommendations wait a week from here.
            DefaultPrefManager.sInstance.putLong(DefaultPrefManager.HOME_DATA_CREATE_TIME_KEY, System.currentTimeMillis());
        }

        /** Older databases lack the later tables and columns; they are added, the rows kept. */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            ArrayList<String> columns = new ArrayList<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(favorites)", null)) {
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(1));
                }
            }
            // No columns means the favorites table does not exist, so it is created whole.
            if (columns.isEmpty()) {
                db.execSQL(LauncherSettings.Favorites.SCHEMA);
            } else {
                addColumn(db, columns, "itemFlags", "INTEGER NOT NULL DEFAULT 0");
                addColumn(db, columns, "profileId", "INTEGER");
                addColumn(db, columns, "launchCount", "INTEGER NOT NULL DEFAULT 0");
                addColumn(db, columns, "isShortcut", "INTEGER NOT NULL DEFAULT 0");
                addColumn(db, columns, "lastUpdateTime", "INTEGER NOT NULL DEFAULT 0");
                addColumn(db, columns, "label", "TEXT");
                addColumn(db, columns, "appWidgetProvider", "TEXT");
            }
            // Turning the schema into IF NOT EXISTS creates only the missing tables, leaving
            // existing ones and their rows untouched.
            db.execSQL(LauncherSettings.Screens.SCHEMA.replace("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
            db.execSQL(LauncherSettings.Packages.SCHEMA.replace("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
            db.execSQL(LauncherSettings.Preference.SCHEMA.replace("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
        }

        /**
         * Adds a column only when the name is absent; SQLite requires a DEFAULT for an added NOT
         * NULL column, which also gives every existing row a value.
         */
        private static void addColumn(SQLiteDatabase db, ArrayList<String> columns, String name, String type) {
            if (!columns.contains(name)) {
                db.execSQL("ALTER TABLE favorites ADD COLUMN " + name + " " + type);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // Set on every open, after onCreate or onUpgrade have run.
            databaseCreated = true;
        }

        @Override
        public synchronized long generateNewItemId() {
            long stored = 0;
            try (Cursor cursor = getWritableDatabase().rawQuery("SELECT MAX(_id) FROM favorites", null)) {
                if (cursor.moveToFirst()) {
                    stored = cursor.getLong(0);
                }
            }
            maxItemId = Math.max(maxItemId + 1, stored + 1);
            return maxItemId;
        }

        @Override
        public long insertAndCheck(String table, ContentValues values) {
            SQLiteDatabase db = getWritableDatabase();
            // Other tables keep their own keys; the passed values object itself receives the _id,
            // so the caller sees the assigned id.
            if (LauncherSettings.Favorites.TABLE_NAME.equals(table) && !values.containsKey("_id")) {
                values.put("_id", generateNewItemId());
            }
            return db.insert(table, null, values);
        }

        /**
         * Fills a new database from the default layout (res/xml/default_workspace): items, the
         * screens they use, the default screen, then the operator's preinstalled apps.
         */
        synchronized void loadDefaultWorkspaceIfNecessary(SQLiteDatabase db) {
            // The flag is static and synchronized access clears it before parsing, so a second
            // query does not start the fill again.
            if (!emptyDatabaseCreated) {
                return;
            }
            emptyDatabaseCreated = false;
            ArrayList<Long> screenIds = new ArrayList<>();
            // The second argument is AppWidgetHost's host id.
            AppWidgetHost host = new AppWidgetHost(context, 1024);
            // The parser gets this helper as its LayoutParserCallback, fills screenIds with the
            // screens it used, and returns a count that is only logged below.
            int count = new WorkspaceLayoutParser(context, host, this, context.getResources(),
                    R.xml.default_workspace).parseLayout(screenIds);
            ContainerIndex.sInstance.reset(db);
            NewInstallIndicatorController.InstanceHolder.getInstance().updateInstallPositions(db, screenIds);
            // Screens are ordered by id: screenIds [5, 2, 9] gives screenOrder 0 to 2, 1 to 5 and
            // 2 to 9.
            java.util.Collections.sort(screenIds);
            for (int i = 0; i < screenIds.size(); i++) {
                ContentValues screen = new ContentValues();
                screen.put("_id", screenIds.get(i));
                screen.put("screenOrder", i);
                // CONFLICT_IGNORE keeps any existing row with the same id, so a duplicate id in
                // the list is inserted once.
                db.insertWithOnConflict(LauncherSettings.Screens.TABLE_NAME, null, screen, SQLiteDatabase.CONFLICT_IGNORE);
            }
            Log.i(TAG, "default workspace: " + count + " items on " + screenIds.size() + " screens");
        }

        /** The folder whose label (title key) is the given one; -1 when there is none. */
        public static long findFolderIdByTitle(SQLiteDatabase db, String title) {
            // itemType=2 restricts the match to folders; when several match, the one with the
            // lowest _id is returned.
            try (Cursor cursor = db.query(LauncherSettings.Favorites.TABLE_NAME, new String[]{"_id"},
                    "itemType=2 AND (label=? OR title=?)", new String[]{title, title}, null, null, "_id", "1")) {
                return cursor.moveToFirst() ? cursor.getLong(0) : -1;
            }
        }

        /** The rank after the last item of a folder. */
        public static int getNextFolderCellX(SQLiteDatabase db, long folderId) {
            // Gaps are not filled: children at cellX 0, 1 and 4 give 5, and an empty folder's NULL
            // maximum gives 0.
            try (Cursor cursor = db.rawQuery("SELECT MAX(cellX) FROM favorites WHERE container=?",
                    new String[]{String.valueOf(folderId)})) {
                return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) + 1 : 0;
            }
        }
    }
}
