/*
 * Tests LauncherProvider under Robolectric by going through the application's ContentResolver, the
 * way other code reaches it. Most tests first call startProvider, which registers a provider
 * instance at LauncherSettings.AUTHORITY so that resolver calls reach it. app builds one favorites
 * row, and rows reads the whole favorites table back, keyed by title. The upgrade test is the
 * exception to the ordering: it must put the old database file in place and run
 * LauncherProvider.upgrade before startProvider, so that the provider opens the upgraded file.
 */
package com.miui.home.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.UserManager;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LauncherProviderTest {
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // A new application is handed out per test, so the context and the resolver are fetched
        // again in each setUp rather than kept across tests.
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    /**
     * Callers ignore the returned provider; what matters is the registration, which routes
     * resolver calls for the authority to this instance.
     */
    private LauncherProvider startProvider() {
        return Robolectric.setupContentProvider(LauncherProvider.class, LauncherSettings.AUTHORITY);
    }

    /**
     * The title is the class name, so rows() can find the row by that short name. For example,
     * app("com.example.mail", "Mail", -100, 2) is found as rows().get("Mail") with cellX 2 and
     * cellY 1.
     */
    private static ContentValues app(String packageName, String className, long container, int x) {
        ContentValues values = new ContentValues();
        values.put("itemType", 0);
        values.put("title", className);
        values.put("intent", HomeIntentFactory.create().setClassName(packageName, className).toUri(0));
        values.put("iconPackage", packageName);
        values.put("container", container);
        values.put("screen", 0);
        values.put("cellX", x);
        values.put("cellY", 1);
        // This is the current user's serial number, the same value the packages update in
        // preferencePackagesAndDumpAnswerOtherApps sends with its delete.
        values.put("profileId", ((UserManager) RuntimeEnvironment.getApplication().getSystemService(Context.USER_SERVICE))
                .getSerialNumberForUser(Process.myUserHandle()));
        return values;
    }

    /** Rows by title, after the default layout (which the first read of favorites loads). */
    private HashMap<String, ContentValues> rows() {
        // A later row with the same title replaces an earlier one, so each title keeps only its
        // last row; a null title becomes the key "null".
        HashMap<String, ContentValues> rows = new HashMap<>();
        try (Cursor cursor = resolver.query(LauncherSettings.Favorites.CONTENT_URI,
                LauncherSettings.Favorites.ITEMS_PROJECTION, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                // Every projected column is copied, including the ones holding null, so
                // containsKey reports whether a column exists rather than whether it has a value.
                android.database.DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.put(String.valueOf(row.get("title")), row);
            }
        }
        return rows;
    }

    @Test
    public void favoritesAreInsertedQueriedUpdatedAndDeleted() {
        startProvider();
        // The returned row URI is what the update and the delete below address, so each of them
        // must affect exactly one row.
        Uri uri = resolver.insert(LauncherSettings.Favorites.CONTENT_URI, app("com.example.mail", "Mail", -100, 2));
        assertNotNull(uri);
        assertEquals(2, (int) rows().get("Mail").getAsInteger("cellX"));

        ContentValues moved = new ContentValues();
        moved.put("cellX", 3);
        assertEquals(1, resolver.update(uri, moved, null, null));
        assertEquals(3, (int) rows().get("Mail").getAsInteger("cellX"));

        assertEquals(1, resolver.delete(uri, null, null));
        assertFalse(rows().containsKey("Mail"));
    }

    @Test
    public void emptyDatabaseIsFilledFromTheDefaultLayout() {
        // The apps are installed before the first favorites read, because that read loads the
        // default layout against the packages present at that moment.
        ModelTestApps.install("com.android.settings", "com.android.settings.Settings", "Settings");
        ModelTestApps.install("com.android.calculator2", "com.android.calculator2.Calculator", "Calculator");
        startProvider();
        HashMap<String, ContentValues> rows = rows();

        ContentValues tools = rows.get("Tools");
        assertEquals(2, (int) tools.getAsInteger("itemType"));
        assertEquals("com.mi.android.globallaunches:string/default_folder_title_tools", tools.getAsString("label"));
        // Calculator's container equals the _id of the Tools row, so Calculator is placed inside
        // that item.
        assertEquals(tools.getAsLong("_id"), rows.get("Calculator").getAsLong("container"));
        // the absent calendar widget waits for its app (Play auto-install)
        boolean pendingWidget = false;
        for (ContentValues row : rows.values()) {
            pendingWidget |= row.getAsInteger("itemType") == 4 && row.getAsInteger("itemFlags") == 8;
        }
        assertTrue(pendingWidget);
        // an app that is not installed gets no row, one to be installed a pending one
        assertFalse(rows.containsKey("Dialer"));
        assertEquals(8, (int) rows.get("File Manager").getAsInteger("itemFlags"));
        // After the layout load, the default-screen preference is 0 and the screens table holds
        // two rows.
        assertEquals(0L, DefaultPrefManager.sInstance.getLong("pref_default_screen", -1));
        try (Cursor screens = resolver.query(LauncherSettings.Screens.CONTENT_URI, null, null, null, "screenOrder")) {
            assertEquals(2, screens.getCount());
        }
    }

    @Test
    public void preferencePackagesAndDumpAnswerOtherApps() {
        startProvider();
        ContentValues info = new ContentValues();
        info.put("currentWallpaperInfo", "{\"wallpaperUri\":\"content://w/1\"}");
        // An update on the Preference URI stores the value, and a query for that column returns
        // the same string unchanged.
        resolver.update(LauncherSettings.Preference.CONTENT_URI, info, null, null);
        try (Cursor cursor = resolver.query(LauncherSettings.Preference.CONTENT_URI,
                new String[]{"currentWallpaperInfo"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("{\"wallpaperUri\":\"content://w/1\"}", cursor.getString(0));
        }

        resolver.insert(LauncherSettings.Favorites.CONTENT_URI, app("com.example.mail", "Mail", -100, 2));
        // Calling the provider method with argument "0" returns a Bundle whose "layout" text names
        // the package of the row inserted just before.
        Bundle dump = resolver.call(LauncherSettings.Favorites.CONTENT_URI, "dumpDefaultWorkspace", "0", null);
        assertTrue(dump.getString("layout").contains("packageName=\"com.example.mail\""));

        ContentValues gone = new ContentValues();
        gone.put("name", "com.example.mail");
        gone.put("delete", true);
        gone.put("profileId", ((UserManager) context.getSystemService(Context.USER_SERVICE))
                .getSerialNumberForUser(Process.myUserHandle()));
        // An update on the Packages URI with delete true removes the favorites of the named
        // package for that profile.
        resolver.update(LauncherSettings.Packages.CONTENT_URI, gone, null, null);
        assertFalse(rows().containsKey("Mail"));
    }

    @Test
    public void upgradeKeepsTheRowsOfAnOlderDatabase() {
        // an older launcher's database in place of the one the application's start made
        context.deleteDatabase(LauncherDatabaseConfig.getDatabaseName());
        // The file is created at the path the provider opens, with a favorites table that has no
        // appWidgetProvider column, and its version is set to 1.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(LauncherDatabaseConfig.getDatabaseName()), null);
        old.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, intent TEXT, title TEXT, container INTEGER,"
                + " screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER,"
                + " appWidgetId INTEGER, iconType INTEGER, iconPackage TEXT, iconResource TEXT, icon BLOB, uri TEXT,"
                + " displayMode INTEGER)");
        old.execSQL("INSERT INTO favorites (_id, title, itemType, container) VALUES (7, 'Old', 1, -100)");
        old.setVersion(1);
        old.close();

        // The upgrade runs before the provider opens the file. After it, row 7 keeps its _id and
        // gains the appWidgetProvider column.
        LauncherProvider.upgrade(context);

        startProvider();
        ContentValues row = rows().get("Old");
        assertEquals(7L, (long) row.getAsLong("_id"));
        assertTrue(row.containsKey("appWidgetProvider"));
    }
}
