/*
 * Creates and upgrades the SQLite file apps_data.db at schema version 2, which holds two tables:
 * apps_category_new with package and category columns, and app_component_key with component_key
 * and category columns. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
 * stored version is lower, and the static getters give AppCategoryDao the table names.
 */
package com.miui.home.launcher.data.category;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AppsDbHelper extends SQLiteOpenHelper {
    public AppsDbHelper(Context context) {
        super(context, "apps_data.db", null, 2);
    }

    public static String getCategoryTableName() {
        return "apps_category_new";
    }

    public static String getComponentKeyTableName() {
        return "app_component_key";
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS apps_category_new (package TEXT, category INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS app_component_key (component_key TEXT, category INTEGER);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only a file at version 1 gets the new tables, and its apps_category rows are copied into
        // apps_category_new; the old table stays in place.
        if (oldVersion == 1 && newVersion > 1) {
            database.execSQL("CREATE TABLE apps_category_new (package TEXT, category INTEGER);");
            database.execSQL("INSERT INTO apps_category_new (package, category) SELECT package,category FROM apps_category");
            database.execSQL("CREATE TABLE IF NOT EXISTS app_component_key (component_key TEXT, category INTEGER);");
        }
    }
}
