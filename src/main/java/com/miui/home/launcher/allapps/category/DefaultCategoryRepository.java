/*
 * Keeps app category data in two stores: package-to-category rows in an SQLite table reached
 * through AppCategoryDao, and the category list, per-category version strings and flags in
 * CategoryPreferences. The category list is one JSON string under cate_key_all_category; each
 * method that changes it loads a fresh list through loadCategories, edits it and writes the whole
 * list back. Most database methods run inside synchronized(lock), while the preference methods
 * take no lock. Built-in categories can be stored with an empty name, which getCategories replaces
 * with a localized string from categoryNameResIds. migrateLegacyData copies older data from
 * DefaultPrefManager into this layout once.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.google.gson.reflect.TypeToken;
import com.miui.home.R;
import com.miui.home.launcher.data.category.AppCategoryDao;
import com.miui.home.launcher.data.category.AppsDbHelper;
import com.miui.home.launcher.data.model.AppCategoryData;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.JsonUtils;
import com.miui.home.launcher.util.ListValueMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class DefaultCategoryRepository implements CategoryDatabase {
    /**
     * Monitor taken by the database methods, so reads and transactions through appCategoryDao from
     * different threads run one at a time on this instance.
     */
    private final Object lock = new Object();
    private Context context;
    /**
     * Maps each built-in category id to its name string resource; looking up any other id returns
     * SparseIntArray's default 0, which the code treats as not built-in.
     */
    private SparseIntArray categoryNameResIds;
    private AppCategoryDao appCategoryDao;
    private CategoryPreferences prefs;

    @Override
    public final boolean saveAppCategoryData(AppCategoryData appCategoryData) {
        synchronized (this.lock) {
            // The category id is an int joined into the SQL text, while package names are bound.
            // All rows go in one transaction, and an empty packageNames list commits nothing. The
            // method returns false when an exception is caught.
            SQLiteDatabase writableDatabase = this.appCategoryDao.dbHelper.getWritableDatabase();
            SQLiteStatement statement = writableDatabase.compileStatement("INSERT OR REPLACE INTO "
                    + AppsDbHelper.getCategoryTableName() + " (package, category) VALUES (?, " + appCategoryData.category + ")");
            writableDatabase.beginTransaction();
            try {
                for (String packageName : appCategoryData.packageNames) {
                    statement.bindString(1, packageName);
                    statement.execute();
                }
                writableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // endTransaction also runs after the catch returns false; without
                // setTransactionSuccessful it rolls back every insert made in this call, so a
                // failure part way leaves no partial list.
                writableDatabase.endTransaction();
            }
            return true;
        }
    }

    public DefaultCategoryRepository(Context context) {
        this.context = context;
        this.categoryNameResIds = new SparseIntArray();
        // Ids 1 to 11 are the built-in categories; resetCategories and migrateLegacyData visit
        // exactly these keys.
        this.categoryNameResIds.put(1, R.string.app_category_communication);
        this.categoryNameResIds.put(2, R.string.app_category_entertainment);
        this.categoryNameResIds.put(3, R.string.app_category_photography);
        this.categoryNameResIds.put(4, R.string.app_category_tools);
        this.categoryNameResIds.put(5, R.string.app_category_news_reading);
        this.categoryNameResIds.put(6, R.string.app_category_shopping);
        this.categoryNameResIds.put(7, R.string.app_category_games);
        this.categoryNameResIds.put(8, R.string.app_category_lifestyle);
        this.categoryNameResIds.put(9, R.string.app_category_finance_business);
        this.categoryNameResIds.put(10, R.string.app_category_personalization);
        this.categoryNameResIds.put(11, R.string.app_category_knowledge_education);
        this.appCategoryDao = new AppCategoryDao(this.context);
        this.prefs = new CategoryPreferences(context);
    }

    private static void printError(Throwable throwable) {
        throwable.printStackTrace();
    }

    private static void addCategoryId(List list, Category category) {
        list.add(Integer.valueOf(category.cateId));
    }

    // Creates a category for the id, enabled only when the id is in the given list.
    private static void addCategoryFromId(List enabledIds, List categories, Integer cateId) {
        // The empty name is later replaced by getCategories for built-in ids; a null enabledIds
        // list leaves the category disabled.
        Category category = new Category(cateId, "");
        category.isEnable = enabledIds != null && enabledIds.contains(cateId);
        categories.add(category);
    }

    private static boolean isOtherCategory(int cateId, Category category) {
        // Used by removeCategory as a filter: true keeps the category, so every entry with the
        // given id is dropped.
        return category.cateId != cateId;
    }

    private static void printMigrateError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * Returns a new mutable list parsed from the stored JSON, or an empty list when nothing or an
     * empty string is stored, as after resetCategories. Callers edit this copy and must write it
     * back with putString for a change to persist.
     */
    private List<Category> loadCategories() {
        List<Category> categories = new ArrayList<>();
        String json = this.prefs.getAllCategory();
        // The anonymous subclass keeps the generic argument, so the parser is told the elements
        // are Category, which a plain List class would not say.
        Type type = new TypeToken<List<Category>>() {}.getType();
        if (!TextUtils.isEmpty(json)) {
            categories.addAll((Collection) JsonUtils.fromJson(json, type));
        }
        return categories;
    }

    @Override
    public final boolean savePackages(int cateId, List<String> list) {
        synchronized (this.lock) {
            return this.appCategoryDao.savePackages(cateId, list);
        }
    }

    @Override
    public final void removeCategory(int cateId) {
        List arrayList = new ArrayList();
        // Observable.fromIterable with no scheduler emits synchronously on this thread, so
        // arrayList is complete before the put below. Example: stored ids [1, 4, 7] and cateId 4
        // leave [1, 7]; an id that is not stored rewrites the list unchanged.
        io.reactivex.Observable filtered = io.reactivex.Observable.fromIterable(loadCategories()).filter((io.reactivex.functions.Predicate<Category>) category -> isOtherCategory(cateId, category));
        filtered.subscribe((io.reactivex.functions.Consumer<Category>) arrayList::add, (io.reactivex.functions.Consumer<Throwable>) Throwable::printStackTrace);
        this.prefs.putString("cate_key_all_category", JsonUtils.toJson(arrayList));
    }

    @Override
    public final void setAppCateVersion(int cateId, String version) {
        // Identical to saveAppCateVersion; both store the version string for the given category
        // id.
        this.prefs.setAppCategoryVersion(cateId, version);
    }

    @Override
    public final void saveAppCateVersion(int cateId, String version) {
        this.prefs.setAppCategoryVersion(cateId, version);
    }

    @Override
    public final SparseIntArray getCategoryNameResIds() {
        // Returns the shared array itself, so a caller's changes alter the built-in set for this
        // repository; copyCategoryNameResIds returns a clone instead.
        return this.categoryNameResIds;
    }

    @Override
    public final boolean resetCategories() {
        // An empty string makes loadCategories return an empty list afterwards.
        this.prefs.putString("cate_key_all_category", "");
        int size = this.categoryNameResIds.size();
        // Only built-in ids get their version cleared; versions stored for other ids stay. The
        // method always returns true.
        for (int i = 0; i < size; i++) {
            saveAppCateVersion(this.categoryNameResIds.keyAt(i), "");
        }
        this.prefs.putBoolean("cate_use_custom_category_order", false);
        return true;
    }

    @Override
    public final int getMaxVersion() {
        int masVersion;
        synchronized (this.lock) {
            masVersion = this.appCategoryDao.getMaxCategory();
        }
        return masVersion;
    }

    @Override
    public final List<ComponentKey> getAppsContained(Integer num) {
        List<ComponentKey> appsContained;
        synchronized (this.lock) {
            appsContained = this.appCategoryDao.getComponentKeys(num);
        }
        return appsContained;
    }

    @Override
    public final ListValueMap<Integer, ComponentKey> getAllComponentKeys() {
        synchronized (this.lock) {
            return this.appCategoryDao.getAllComponentKeys();
        }
    }

    @Override
    public final boolean deleteAll() {
        synchronized (this.lock) {
            return this.appCategoryDao.clearAll();
        }
    }

    @Override
    public final List<Integer> getCategoryIds() {
        List<Integer> arrayList = new ArrayList();
        // Collects ids in stored order. Emission is synchronous, so the list is filled before it
        // is returned.
        io.reactivex.Observable.fromIterable(loadCategories())
                .subscribe((io.reactivex.functions.Consumer<Category>) category -> addCategoryId(arrayList, category),
                (io.reactivex.functions.Consumer<Throwable>) throwable -> printError(throwable));
        return arrayList;
    }

    @Override
    public final boolean addCategoryById(int cateId) {
        List<Category> categories = loadCategories();
        // A category with the same id leaves storage unchanged and returns false.
        for (Category category : categories) {
            if (category.cateId == cateId) {
                Log.i("DefaultCateRepository", " save cateId failed already exists");
                return false;
            }
        }
        // The new entry is enabled, goes last and has an empty name, so getCategories shows the
        // resource name for a built-in id and an empty name otherwise.
        Category category = new Category(cateId, "");
        category.isEnable = true;
        categories.add(category);
        this.prefs.putString("cate_key_all_category", JsonUtils.toJson(categories));
        return true;
    }

    @Override
    public final void deletePackagesNotIn(List<String> list) {
        synchronized (this.lock) {
            AppCategoryDao dao = this.appCategoryDao;
            // A null or empty list deletes nothing rather than every row. Failures are printed and
            // rolled back, and the caller gets no result either way.
            if (list != null && list.size() > 0) {
                // toSqlList builds the text joined after NOT IN; the number of deleted rows is
                // only logged.
                StringBuffer buffer = AppCategoryDao.toSqlList(list);
                SQLiteDatabase writableDatabase = dao.dbHelper.getWritableDatabase();
                writableDatabase.beginTransaction();
                try {
                    Log.i("AppCategoryDao",
                            " deleted count:"
                            .concat(String.valueOf(writableDatabase.delete(AppsDbHelper.getCategoryTableName(),
                            "package NOT IN ".concat(String.valueOf(buffer)), null))));
                    writableDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    writableDatabase.endTransaction();
                }
            }
        }
    }

    @Override
    public final boolean updateAppsOfCategory(int cateId, List<ComponentKey> list, List<ComponentKey> list2) {
        synchronized (this.lock) {
            return this.appCategoryDao.saveCategoryComponents(cateId, list, list2);
        }
    }

    @Override
    public final boolean saveApps(int cateId, List<ComponentKey> list) {
        synchronized (this.lock) {
            return this.appCategoryDao.saveComponentKeys(cateId, list);
        }
    }

    @Override
    public final List<String> getPackages(int cateId) {
        List<String> packages;
        synchronized (this.lock) {
            packages = this.appCategoryDao.getPackagesByCategory(cateId);
        }
        return packages;
    }

    @Override
    public final void enableCustomOrder() {
        // saveCategoryOrder reads this flag to decide which names survive a save.
        this.prefs.putBoolean("cate_use_custom_category_order", true);
    }

    @Override
    public final boolean deletePackages(List<String> list) {
        synchronized (this.lock) {
            AppCategoryDao dao = this.appCategoryDao;
            // A null or empty list deletes nothing. The method returns false only when an exception is caught.
            if (list != null && list.size() > 0) {
                StringBuffer buffer = AppCategoryDao.toSqlList(list);
                SQLiteDatabase writableDatabase = dao.dbHelper.getWritableDatabase();
                writableDatabase.beginTransaction();
                try {
                    Log.i("AppCategoryDao",
                            " deleted count:"
                            .concat(String.valueOf(writableDatabase.delete(AppsDbHelper.getCategoryTableName(),
                            "package IN ".concat(String.valueOf(buffer)), null))));
                    writableDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    writableDatabase.endTransaction();
                }
            }
            return true;
        }
    }

    @Override
    public final boolean saveCategoryOrder(List<Category> list, List<Category> list2) {
        // The stored order is every enabled category followed by every disabled one, which is the
        // order loadCategories later returns.
        List arrayList = new ArrayList();
        // isEnable and the names below are set on the caller's own objects, so the caller's lists
        // see the changes too.
        for (Category category : list) {
            category.isEnable = true;
        }
        for (Category category2 : list2) {
            category2.isEnable = false;
        }
        arrayList.addAll(list);
        arrayList.addAll(list2);
        boolean useCustomOrder = this.prefs.getBoolean("cate_use_custom_category_order");
        for (Category category3 : (List<Category>) arrayList) {
            // With custom order off, every name is cleared. With it on, a name is cleared only for
            // a built-in id whose name is empty or equals its current resource string; renamed
            // built-ins and non-built-in ids keep theirs. Example with custom order on: id 3 named
            // exactly as its resource gets "", id 3 named "Pics" keeps "Pics", and id 42 keeps its
            // name.
            if (!useCustomOrder || (this.categoryNameResIds.get(category3.cateId) != 0 && (TextUtils.isEmpty(category3.cateName) || category3.cateName.equals(this.context.getResources().getString(this.categoryNameResIds.get(category3.cateId)))))) {
                category3.cateName = "";
            }
        }
        this.prefs.putString("cate_key_all_category", JsonUtils.toJson(arrayList));
        // Always returns true.
        return true;
    }

    @Override
    public final List<Category> getCategories() {
        List<Category> categories = loadCategories();
        for (Category category : categories) {
            // Filled names exist only in the returned list; storage keeps the empty name, so the
            // text comes from the current resources on each call.
            if (TextUtils.isEmpty(category.cateName) && this.categoryNameResIds.get(category.cateId) != 0) {
                category.cateName = this.context.getResources().getString(this.categoryNameResIds.get(category.cateId));
            }
        }
        return categories;
    }

    @Override
    public final boolean isCustomOrderEnabled() {
        return this.prefs.getBoolean("cate_use_custom_category_order");
    }

    @Override
    public final String getAppCateVersion(int cateId) {
        // Returns an empty string when no version is stored for the id.
        return this.prefs.getString("cate_ver_app_cate_".concat(String.valueOf(cateId)), "");
    }

    @Override
    public final void addCategory(Category category) {
        List<Category> categories = loadCategories();
        // The duplicate check uses Category equality as List.contains applies it; a new category
        // is enabled and inserted first.
        if (!categories.contains(category)) {
            category.isEnable = true;
            categories.add(0, category);
            this.prefs.putString("cate_key_all_category", JsonUtils.toJson(categories));
        }
    }

    @Override
    public final boolean deleteCategory(Integer num) {
        synchronized (this.lock) {
            return this.appCategoryDao.deleteCategory(num);
        }
    }

    @Override
    public final SparseIntArray copyCategoryNameResIds() {
        // A copy, so callers can change it without altering the repository's map.
        return this.categoryNameResIds.clone();
    }

    @Override
    public final ListValueMap<String, Integer> getCategoriesOfPackages(List<String> list) {
        return this.appCategoryDao.getCategoriesByPackages(list);
    }

    @Override
    public final int getCategoryOfPackage(String packageName) {
        int categoryOfPackage;
        synchronized (this.lock) {
            categoryOfPackage = this.appCategoryDao.getCategoryOfPackage(packageName);
        }
        return categoryOfPackage;
    }

    // Moves category versions and the old category order from DefaultPrefManager once.
    @Override
    public final void migrateLegacyData() {
        // The flag is set at the end whether or not legacy data was found, so later calls skip the
        // migration once a run has completed.
        if (!this.prefs.getBoolean("cate_has_migrate_data")) {
            Log.i("DefaultCateRepository", "migrate data");
            for (int i = 0; i < this.categoryNameResIds.size(); i++) {
                // Only built-in ids are copied, and only when the legacy version is non-empty.
                String appCateVersion = DefaultPrefManager.sInstance.getAppCateVersion(this.categoryNameResIds.keyAt(i));
                if (!TextUtils.isEmpty(appCateVersion)) {
                    saveAppCateVersion(this.categoryNameResIds.keyAt(i), appCateVersion);
                }
            }
            DefaultPrefManager instance = DefaultPrefManager.sInstance;
            if (instance.containKey("all_apps_category_item")) {
                String string = "";
                if (instance.containKey("all_apps_category_item")) {
                    string = instance.getString("all_apps_category_item", "");
                }
                if (!TextUtils.isEmpty(string)) {
                    // The map is expected to hold "order" and "hidden" id lists, and either one
                    // may be absent.
                    HashMap hashMap = (HashMap) JsonUtils.fromJson(string, new CategoryMapTypeToken(this).getType());
                    List allIds = new ArrayList();
                    List orderIds = (List) hashMap.get("order");
                    List hiddenIds = (List) hashMap.get("hidden");
                    if (orderIds != null) {
                        if (hiddenIds != null) {
                            // Removing hidden ids from orderIds must happen before the Observable
                            // below, which tests membership in orderIds to set isEnable; otherwise
                            // an id listed in both would come back enabled.
                            orderIds.removeAll(hiddenIds);
                        }
                        allIds.addAll(orderIds);
                    }
                    if (hiddenIds != null) {
                        allIds.addAll(hiddenIds);
                    }
                    // Example: order [1, 2, 3] and hidden [2, 5] give orderIds [1, 3] and allIds
                    // [1, 3, 2, 5], so 1 and 3 are stored enabled and 2 and 5 disabled, in that
                    // order. With no order list, every id is disabled.
                    List categories = new ArrayList();
                    io.reactivex.Observable.fromIterable(allIds)
                            .subscribe((io.reactivex.functions.Consumer<Integer>) cateId -> addCategoryFromId(orderIds, categories, cateId),
                            (io.reactivex.functions.Consumer<Throwable>) throwable -> printMigrateError(throwable));
                    this.prefs.putString("cate_key_all_category", JsonUtils.toJson(categories));
                    // The legacy key is removed only after the new list is written; an empty
                    // legacy string leaves the key in place.
                    instance.removeKey("all_apps_category_item");
                }
            }
            this.prefs.putBoolean("cate_has_migrate_data", true);
        }
    }

    @Override
    public final void resetAppCategoryUpdateTime() {
        // Writes 0 to the update time kept in DefaultPrefManager, not in CategoryPreferences.
        DefaultPrefManager.sInstance.setAppCategoryUpdateTime(0L);
    }

    @Override
    public final boolean renameCategory(int cateId, String name) {
        // getCategories fills resource names into built-in entries that have an empty name, so the
        // write below also stores those resolved names, not just the new one.
        List<Category> categories = getCategories();
        for (Category category : categories) {
            // Only the first entry with the id is renamed; an id that is not stored returns false
            // and writes nothing.
            if (category.cateId == cateId) {
                category.cateName = name;
                this.prefs.putString("cate_key_all_category", JsonUtils.toJson(categories));
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean savePackage(int cateId, String packageName) {
        synchronized (this.lock) {
            // Same insert as saveAppCategoryData, for one package. It returns false when an exception is caught.
            SQLiteDatabase writableDatabase = this.appCategoryDao.dbHelper.getWritableDatabase();
            SQLiteStatement statement = writableDatabase.compileStatement("INSERT OR REPLACE INTO "
                    + AppsDbHelper.getCategoryTableName() + " (package, category) VALUES (?, " + cateId + ")");
            writableDatabase.beginTransaction();
            try {
                statement.bindString(1, packageName);
                statement.execute();
                writableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Rolls back the insert when the catch has returned before
                // setTransactionSuccessful.
                writableDatabase.endTransaction();
            }
            return true;
        }
    }

    @Override
    public final int deleteCategoriesNotIn(List<Integer> list) {
        int deleteCategoryNotIn;
        synchronized (this.lock) {
            deleteCategoryNotIn = this.appCategoryDao.deleteCategoriesNotIn(list);
        }
        return deleteCategoryNotIn;
    }
}
