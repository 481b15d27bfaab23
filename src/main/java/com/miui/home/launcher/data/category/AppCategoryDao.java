/*
 * Reads and writes app categories in two SQLite tables opened through AppsDbHelper: the package
 * table maps package names to category ids, and the component-key table maps ComponentKey text to
 * category ids. Each method gets a database from the helper, runs a query or compiled statements,
 * and most catch exceptions, print the stack trace and return a fallback such as 0, -1, false or
 * an empty collection. The writers that change both tables together run in one transaction.
 * Several filters are built as text by toSqlList, which turns a list into a quoted value list.
 */
package com.miui.home.launcher.data.category;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.miui.home.launcher.allapps.category.AppCategoryUtils;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.ListValueMap;

import java.util.ArrayList;
import java.util.List;

public final class AppCategoryDao {
    /**
     * SQLiteOpenHelper opens the file on the first getReadableDatabase or getWritableDatabase call
     * and reuses it after that.
     */
    public AppsDbHelper dbHelper;
    /**
     * Used only to rebuild ComponentKey objects from stored text.
     */
    private Context context;

    public AppCategoryDao(Context context) {
        this.dbHelper = new AppsDbHelper(context);
        this.context = context;
    }

    /**
     * Rows are sorted by category descending with a limit of 1, so the loop reads at most one row
     * and i is the highest id; an empty table gives 0 and a failure gives -1.
     */
    public final int getMaxCategory() {
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            Cursor query = writableDatabase.query(AppsDbHelper.getCategoryTableName(), new String[]{"category"}, null, null, "", null, "category DESC", "1");
            int i = 0;
            while (query.moveToNext()) {
                i = query.getInt(query.getColumnIndex("category"));
            }
            query.close();
            return i;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * No order is given, so a package stored under several categories yields whichever matching
     * row SQLite returns first; no match or a failure gives 0.
     */
    public final int getCategoryOfPackage(String packageName) {
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        int cateId = 0;
        try {
            Cursor query = readableDatabase.query(AppsDbHelper.getCategoryTableName(), new String[]{"category"}, "package = ?", new String[]{packageName}, null, null, null);
            if (query.moveToFirst()) {
                cateId = query.getInt(0);
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cateId;
    }

    /**
     * Touches only the package table and returns 0 in every case.
     */
    public final int deleteCategoriesNotIn(List<Integer> list) {
        // The guard matters: toSqlList of an empty list returns just ")", which would make the
        // filter "category NOT IN )".
        if (list != null && !list.isEmpty()) {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            try {
                writableDatabase.delete(AppsDbHelper.getCategoryTableName(), "category NOT IN " + toSqlList(list), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Package names stored under cateId, in no set order; an empty list on no match or failure.
     */
    public final List<String> getPackagesByCategory(int cateId) {
        List<String> arrayList = new ArrayList<>();
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            Cursor query = writableDatabase.query(AppsDbHelper.getCategoryTableName(), new String[]{"package"}, "category=?", new String[]{String.valueOf(cateId)}, "", null, null, null);
            while (query.moveToNext()) {
                arrayList.add(query.getString(query.getColumnIndex("package")));
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * cateId is written into the SQL text, and only the package name is bound per row; false is
     * returned only for a null or empty list.
     */
    public final boolean savePackages(int cateId, List<String> list) {
        if (list == null || list.size() <= 0) {
            return false;
        }
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        SQLiteStatement compileStatement = writableDatabase.compileStatement("INSERT OR REPLACE INTO " + AppsDbHelper.getCategoryTableName() + " (package, category) VALUES (?, " + cateId + ")");
        // The inserts share one transaction, so setTransactionSuccessful is reached only when
        // every row went in; otherwise endTransaction rolls all of them back.
        writableDatabase.beginTransaction();
        try {
            for (String str : list) {
                compileStatement.bindString(1, str);
                compileStatement.execute();
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
            compileStatement.close();
        }
        return true;
    }

    /**
     * Replaces the members of category cateId. Rows for keys in list2 are kept, other rows of the
     * category are removed, and the keys in list are inserted. The package table gets the same
     * treatment in the same transaction.
     */
    public final boolean saveCategoryComponents(int cateId, List<ComponentKey> list, List<ComponentKey> list2) {
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            // A null or empty list2 clears the whole category; otherwise, e.g. list2 [k1, k2]
            // keeps the rows whose component_key equals the toString() text of k1 or k2.
            String format = (list2 == null || list2.size() <= 0) ? "category=?" : String.format("category=? AND %s NOT IN %s", new Object[]{"component_key", toSqlList(list2)});
            writableDatabase.delete(AppsDbHelper.getComponentKeyTableName(), format, new String[]{String.valueOf(cateId)});
            SQLiteStatement compileStatement = writableDatabase.compileStatement("INSERT INTO " + AppsDbHelper.getComponentKeyTableName() + " (category, component_key) VALUES (?, ?)");
            // list must not be null: iterating a null list throws inside the try, the transaction
            // rolls back and false is returned.
            for (ComponentKey componentKey : list) {
                compileStatement.bindLong(1, (long) cateId);
                compileStatement.bindString(2, componentKey.toString());
                compileStatement.executeInsert();
                compileStatement.clearBindings();
            }
            compileStatement.close();
            // The kept keys become package names so that the package table keeps the same packages
            // the component-key table keeps.
            List packageNames = AppCategoryUtils.getPackageNames(list2);
            format = (list2 == null || list2.size() <= 0) ? "category=?" : String.format("category=? AND %s NOT IN %s", new Object[]{"package", toSqlList(packageNames)});
            writableDatabase.delete(AppsDbHelper.getCategoryTableName(), format, new String[]{String.valueOf(cateId)});
            String insertSql = "INSERT INTO " + AppsDbHelper.getCategoryTableName() + " (package, category) VALUES (?, ?)";
            // Packages of the new keys, inserted under cateId with the statement compiled below.
            List<String> addedPackageNames = AppCategoryUtils.getPackageNames(list);
            compileStatement = writableDatabase.compileStatement(insertSql);
            for (String packageName : addedPackageNames) {
                compileStatement.bindString(1, packageName);
                compileStatement.bindLong(2, (long) cateId);
                compileStatement.executeInsert();
                compileStatement.clearBindings();
            }
            compileStatement.close();
            // Reached only after both tables are written; any earlier exception leaves the
            // transaction unmarked, so endTransaction in finally rolls back both tables.
            writableDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Removes every row of category num from both tables; a null num is bound as the text "null",
     * and any exception gives false.
     */
    public final boolean deleteCategory(Integer num) {
        // Both deletes share one transaction, so the two tables change together.
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            writableDatabase.beginTransaction();
            String[] whereArgs = new String[]{String.valueOf(num)};
            writableDatabase.delete(AppsDbHelper.getCategoryTableName(), "category = ?", whereArgs);
            writableDatabase.delete(AppsDbHelper.getComponentKeyTableName(), "category = ?", whereArgs);
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Maps each listed package to its category ids, passing rows to addValue in ascending category
     * order. A null list throws inside the try, and an empty one gives the filter "package in )",
     * which fails; both end in an empty map.
     */
    public final ListValueMap<String, Integer> getCategoriesByPackages(List<String> list) {
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        ListValueMap<String, Integer> listValueMap = new ListValueMap();
        try {
            Cursor query = readableDatabase.query(AppsDbHelper.getCategoryTableName(), new String[]{"category", "package"}, String.format("package in %s", new Object[]{toSqlList(list).toString()}), null, null, null, "category ASC");
            while (query.moveToNext()) {
                listValueMap.addValue(query.getString(query.getColumnIndex("package")), Integer.valueOf(query.getInt(query.getColumnIndex("category"))));
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listValueMap;
    }

    /**
     * Rebuilds keys for category num from the stored text with the ComponentKey(Context, String)
     * constructor; if a row fails, the keys read before it are still returned.
     */
    public final List<ComponentKey> getComponentKeys(Integer num) {
        List<ComponentKey> arrayList = new ArrayList();
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        try {
            Cursor query = readableDatabase.query(AppsDbHelper.getComponentKeyTableName(), null, "category=?", new String[]{String.valueOf(num)}, "", null, null, null);
            while (query.moveToNext()) {
                arrayList.add(new ComponentKey(this.context, query.getString(query.getColumnIndex("component_key"))));
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * The two deletes run without a transaction, so if the second throws the package table is
     * already empty; true is returned in every case.
     */
    public final boolean clearAll() {
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        try {
            writableDatabase.delete(AppsDbHelper.getCategoryTableName(), null, null);
            writableDatabase.delete(AppsDbHelper.getComponentKeyTableName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Adds keys under cateId without removing any rows: first each key's package name into the
     * package table, then each key's text into the component-key table, all committed only if
     * every insert succeeds.
     */
    public final boolean saveComponentKeys(int cateId, List<ComponentKey> list) {
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            SQLiteStatement compileStatement = writableDatabase.compileStatement("INSERT OR REPLACE INTO " + AppsDbHelper.getCategoryTableName() + " (package, category) VALUES (?, " + cateId + ")");
            for (ComponentKey componentKey : list) {
                compileStatement.bindString(1, componentKey.componentName.getPackageName());
                compileStatement.execute();
                compileStatement.clearBindings();
            }
            compileStatement.close();
            compileStatement = writableDatabase.compileStatement("INSERT INTO " + AppsDbHelper.getComponentKeyTableName() + " (category, component_key) VALUES (?, ?)");
            for (ComponentKey componentKey : list) {
                compileStatement.bindLong(1, (long) cateId);
                compileStatement.bindString(2, componentKey.toString());
                compileStatement.executeInsert();
                compileStatement.clearBindings();
            }
            compileStatement.close();
            writableDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Groups every stored key by its category id; if a row fails, the entries read before it are
     * still returned.
     */
    public final ListValueMap<Integer, ComponentKey> getAllComponentKeys() {
        ListValueMap<Integer, ComponentKey> listValueMap = new ListValueMap();
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        try {
            Cursor query = readableDatabase.query(AppsDbHelper.getComponentKeyTableName(), null, null, null, "", null, null, null);
            while (query.moveToNext()) {
                String string = query.getString(query.getColumnIndex("component_key"));
                int i = query.getInt(query.getColumnIndex("category"));
                listValueMap.addValue(Integer.valueOf(i), new ComponentKey(this.context, string));
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listValueMap;
    }

    // Builds a quoted SQL value list such as ("a","b").
    public static <T> StringBuffer toSqlList(List<T> list) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("(");
        for (T item : list) {
            stringBuffer.append("\"");
            stringBuffer.append(item);
            stringBuffer.append("\",");
        }
        // The trailing comma is overwritten with ")": ["a", "b"] builds ("a","b", and ends as
        // ("a","b"); for an empty list the lone "(" is replaced, leaving ")".
        int length = stringBuffer.length();
        stringBuffer.replace(length - 1, length, ")");
        return stringBuffer;
    }
}
