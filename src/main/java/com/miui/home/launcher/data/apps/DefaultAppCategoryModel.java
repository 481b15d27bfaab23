/*
 * Implements the app category model on top of a CategoryDatabase: categories, their packages and
 * per-category versions, plus a PublishSubject that delivers category events to subscribers on the
 * Android main thread. Most database work is wrapped in RxJava Observables, and many of them
 * subscribe on the scheduler given to the constructor. Several methods that change categories call
 * applyCustomCategory, which switches the database to custom ordering, records that in
 * customCategoryEnabled and prunes packages that are no longer installed. Cloud updates flow from
 * updateCloudCategories through getPackageCategories, createDeleteOldPackages and
 * updateCloudPackages to finishCloudUpdate. migrateDataIfNeeded seeds each category in the
 * resource map from bundled assets when it has no stored version.
 */
package com.miui.home.launcher.data.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.category.AppCategoryModel;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.category.CategoryDatabase;
import com.miui.home.launcher.allapps.category.CategoryEvent;
import com.miui.home.launcher.data.model.AppCategoryData;
import com.miui.home.launcher.data.model.AppCategorySearchInfo;
import com.miui.home.launcher.data.model.AppCategoryUpdateInfo;
import com.miui.home.launcher.data.category2.AppCategoryApi;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.JsonUtils;
import com.miui.home.launcher.util.ListValueMap;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DefaultAppCategoryModel implements AppCategoryModel {
    private final PublishSubject<CategoryEvent> eventSubject;
    private final Context context;
    private CategoryDatabase categoryDb;
    /**
     * Starts from the database's stored custom-order flag. Within this class only
     * applyCustomCategory changes it, and only ever to true.
     */
    private AtomicBoolean customCategoryEnabled;
    /**
     * Becomes true only when initDefaultCategories finishes. Until then, every call to
     * migrateDataIfNeeded starts the migration.
     */
    private AtomicBoolean categoryMigrated;
    /**
     * Maps a category id to its string resource id. Its keys also decide which bundled asset files
     * initDefaultCategories loads.
     */
    private SparseIntArray categoryResourceList;

    private Scheduler subscribeScheduler;

    public DefaultAppCategoryModel(Context context, CategoryDatabase categoryDatabase, Scheduler subscribeScheduler) {
        this.context = context;
        categoryDb = categoryDatabase;
        customCategoryEnabled = new AtomicBoolean(categoryDb.isCustomOrderEnabled());
        categoryMigrated = new AtomicBoolean(false);
        categoryResourceList = categoryDatabase.getCategoryNameResIds();
        eventSubject = PublishSubject.create();
        eventSubject.observeOn(AndroidSchedulers.mainThread());
        this.subscribeScheduler = subscribeScheduler;
    }

    @Override
    public final Disposable subscribeEvents(Consumer<CategoryEvent> subscriber) {
        // observeOn makes each subscriber receive events on the main thread. Being a
        // PublishSubject, it passes on only events published after the subscription.
        return eventSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    @Override
    public final Observable<Boolean> clearCategory(int categoryId) {
        // This builder has no subscribeOn, unlike most here, so the database call runs on
        // whichever thread subscribes. setCategoryPackages and updateCategories behave the same
        // way.
        return Observable.create(emitter -> emitClearCategory(categoryId, emitter));
    }

    @Override
    public final Observable<List<ComponentKey>> refreshCategoryPackages(int categoryId, List<ComponentKey> componentKeys) {
        return Observable.create((ObservableOnSubscribe<List<ComponentKey>>) emitter -> updateCategoryPackages(categoryId, componentKeys, emitter)).subscribeOn(subscribeScheduler);
    }

    @Override
    public final Observable<Boolean> deleteCategory(Category category) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> emitDeleteCategory(category, emitter)).subscribeOn(subscribeScheduler);
    }

    @Override
    public final Observable<Boolean> setCategoryPackages(Category category, List<ComponentKey> packageList) {
        return Observable.create(emitter -> emitCategoryPackages(category, packageList, emitter));
    }

    @Override
    public final Observable<ListValueMap<String, Integer>> getPackageCategories(List<String> componentKeys) {
        return Observable.create((ObservableOnSubscribe<ListValueMap<String, Integer>>) emitter -> emitCategoriesForPackages(componentKeys, emitter)).subscribeOn(subscribeScheduler);
    }

    @Override
    public final Observable<Boolean> updateCategories(List<Category> categoryList, List<Category> orderList) {
        return Observable.create(emitter -> updatePackageLists(categoryList, orderList, emitter));
    }

    @Override
    public final Observable<Integer> getAppCategoryId(String[] packageNames) {
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> queryCategoryId(packageNames, emitter)).subscribeOn(subscribeScheduler);
    }

    @Override
    public final List<Category> getCategories() {
        return categoryDb.getCategories();
    }

    @Override
    public final void publishEvent(CategoryEvent event) {
        eventSubject.onNext(event);
    }

    @Override
    public final void addCategory(final Integer categoryId) {
        // Fire-and-forget: the callable runs on the model scheduler and nothing observes its
        // result.
        Observable.fromCallable(() -> emitAddCategory(categoryId)).subscribeOn(subscribeScheduler).subscribe();
    }

    @Override
    public final boolean addPackageToCategory(int categoryId, String name) {
        // Succeeds only if the database rename succeeds, and only then is custom category mode
        // switched on.
        boolean result = categoryDb.renameCategory(categoryId, name);
        if (result) {
            applyCustomCategory();
        }
        return result;
    }

    @Override
    public final boolean hasCategoryNamed(String name) {
        List<Category> categories = categoryDb.getCategories();
        for (Category category : categories) {
            // Exact, case-sensitive match against each stored name. name must be non-null because
            // equals is called on it.
            if (name.equals(category.cateName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Observable<HashMap<String, Integer>> queryPackageCategories(List<String> packageList) {
        AppCategoryApi client = new AppCategoryApi(MainApplication.getInstance());
        // Each returned package is also written to the database inside the map step. Subscribing
        // therefore both persists and returns the categories.
        return client.searchAppCategories(packageList)
                .subscribeOn(Schedulers.computation())
                .map((Function<List<AppCategorySearchInfo>, HashMap<String, Integer>>) packageResult -> buildPackageCategoryMap(packageResult));
    }

    @Override
    public final List<String> getCategoryPackages(int cateId) {
        return categoryDb.getPackages(cateId);
    }

    @Override
    public final void applyCustomCategory() {
        // Once the flag is on, later calls return at once without touching the database.
        if (customCategoryEnabled.get()) {
            Log.i("DefaultAppCategoryModel", " already using custom category!");
            return;
        }
        Log.i("DefaultAppCategoryModel", "applying using custom category!");
        categoryDb.enableCustomOrder();
        customCategoryEnabled.set(true);

        PackageManager pm = context.getPackageManager();
        List<String> installedPackages = new ArrayList<>();
        // Installed packages are read on the calling thread. Only the pruning of stored packages
        // outside this list moves to the model scheduler.
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfoList) {
            installedPackages.add(packageInfo.packageName);
        }
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> deletePackagesNotInstalled(installedPackages, emitter)).subscribeOn(subscribeScheduler).subscribe();
    }

    @Override
    public final void removeCategory(final Integer categoryId) {
        Observable.fromCallable(() -> emitRemoveCategory(categoryId)).subscribeOn(subscribeScheduler).subscribe();
    }

    @Override
    public final void updateCloudCategories(List<AppCategoryUpdateInfo> updates, List<String> installedPackages) {
        Log.i("DefaultAppCategoryModel", " update new packages from server");
        final long begin = System.currentTimeMillis();
        // Only the new package names of every update are collected, and updates with a null list
        // add nothing.
        List<String> newPkgList = new ArrayList<>();
        for (AppCategoryUpdateInfo info : updates) {
            if (info.getNewPackageNames() != null) {
                newPkgList.addAll(info.getNewPackageNames());
            }
        }
        // Each stage starts after the previous one emits. The chain looks up which new packages
        // already have stored categories, deletes those rows, then saves the server's lists
        // through finishCloudUpdate. For example, new packages [a, b] where a is already stored
        // delete a's rows before a and b are saved to their new category.
        getPackageCategories(newPkgList)
                .flatMap((Function<ListValueMap<String, Integer>, ObservableSource<Boolean>>) packages -> createDeleteOldPackages(packages))
                .flatMap((Function<Boolean, ObservableSource<Boolean>>) dirty -> updateCloudPackages(updates, installedPackages, dirty))
                .subscribeOn(subscribeScheduler).subscribe(
                (Consumer<Boolean>) result -> logUpdateFinished(begin, result),
                (Consumer<Throwable>) throwable -> logUpdateError(throwable)
        );
    }

    @Override
    public final boolean isCustomCategoryEnabled() {
        return customCategoryEnabled.get();
    }

    @Override
    public final SparseIntArray getCategoryResourceList() {
        // Returns a copy, so callers cannot alter the map that queryCategoryId and
        // initDefaultCategories read.
        return categoryResourceList.clone();
    }

    @Override
    public final void migrateDataIfNeeded() {
        if (!categoryMigrated.get()) {
            Observable.fromCallable(() -> initDefaultCategories()).subscribeOn(subscribeScheduler).subscribe();
        }
    }

    @Override
    public final int getNextCategoryId() {
        // One past the highest stored category id. For example, ids up to 11 give 12.
        return categoryDb.getMaxVersion() + 1;
    }

    @Override
    public final void checkDeletableCategories() {
        if (customCategoryEnabled.get()) {
            // Stored categories are pruned only in custom mode, and the Boolean result is not
            // consumed.
            Observable.create((ObservableOnSubscribe<Boolean>) emitter -> emitHasCategories(emitter)).subscribeOn(subscribeScheduler).subscribe();
        }
    }

    @Override
    public final Observable<Boolean> restoreCustomCategory() {
        // The emitted Boolean is true only when stored data was deleted and the categories were
        // reset. Outside custom mode it is false and the database is not touched.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> emitRestoreCustomCategory(emitter)).subscribeOn(subscribeScheduler);
    }

    @Override
    public final ListValueMap<Integer, ComponentKey> getComponentCategoryMap() {
        return categoryDb.getAllComponentKeys();
    }

    @Override
    public final SparseIntArray getCategoryIds() {
        return categoryDb.copyCategoryNameResIds();
    }

    @Override
    public final Scheduler getSubscribeScheduler() {
        return subscribeScheduler;
    }

    @Override
    public final void notifyCategoryChanged() {
        // This event carries no category, and subscribers receive it on the main thread.
        eventSubject.onNext(new CategoryEvent(6, null));
    }

    private void emitClearCategory(int categoryId, ObservableEmitter<Boolean> emitter) {
        // The database result is emitted as-is, so false is a normal value, not an error.
        Boolean result = categoryDb.addCategoryById(categoryId);
        emitter.onNext(result);
        emitter.onComplete();
    }

    private void updateCategoryPackages(int categoryId, List<ComponentKey> pendingDeleteList, ObservableEmitter<List<ComponentKey>> emitter) {
        // Hidden components and components of uninstalled packages are passed as the filter list
        Set<ComponentKey> hidden = HideAppsUtils.getHiddenComponents();
        List<ComponentKey> filter = new ArrayList<>();
        if (hidden.size() > 0) {
            filter.addAll(hidden);
        }
        // Stored components whose package is no longer installed are added to the filter. Keys
        // without a component name are never filtered this way.
        List<ComponentKey> pkgList = categoryDb.getAppsContained(categoryId);
        if (pkgList != null && pkgList.size() > 0) {
            List<String> installedPackages = new ArrayList<>();
            List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfoList) {
                installedPackages.add(packageInfo.packageName);
            }
            for (ComponentKey key : pkgList) {
                if (key.componentName != null && !installedPackages.contains(key.componentName.getPackageName())) {
                    filter.add(key);
                }
            }
        }

        // On success, custom mode is switched on and the caller gets back the list it passed in. A
        // false result becomes an error instead.
        boolean result = categoryDb.updateAppsOfCategory(categoryId, pendingDeleteList, filter);
        if (result) {
            applyCustomCategory();
            emitter.onNext(pendingDeleteList);
            emitter.onComplete();
        } else {
            emitter.onError(new RuntimeException("Failed to update"));
        }
    }

    private static void logUpdateFinished(long begin, Object dirty) {
        // Logs the milliseconds elapsed since begin. The result value is not logged.
        Log.i("DefaultAppCategoryModel", " update new packages from server finished time:" + (System.currentTimeMillis() - begin));
    }

    private void emitDeleteCategory(Category category, ObservableEmitter<Boolean> emitter) {
        // Both database calls take the same id. The emitted value is always TRUE because neither
        // result is checked.
        categoryDb.deleteCategory(category.cateId);
        categoryDb.removeCategory(category.cateId);
        applyCustomCategory();
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    private void emitCategoryPackages(Category category, List<ComponentKey> packageList, ObservableEmitter<Boolean> emitter) {
        // A null category is an error. A failed save is emitted as false, and only a successful
        // save adds the category and switches on custom mode.
        if (category == null) {
            emitter.onError(new IllegalArgumentException("category is empty"));
            return;
        }
        boolean result = categoryDb.saveApps(category.cateId, packageList);
        if (result) {
            categoryDb.addCategory(category);
            applyCustomCategory();
        }
        emitter.onNext(result);
        emitter.onComplete();
    }

    private void emitRestoreCustomCategory(ObservableEmitter<Boolean> emitter) {
        // Outside custom mode nothing is deleted and false is emitted.
        if (!customCategoryEnabled.get()) {
            emitter.onNext(Boolean.FALSE);
            emitter.onComplete();
            return;
        }
        boolean isEmptyCategory = categoryDb.deleteAll();
        // When stored data was deleted, the categories are reset and the update time is cleared. The
        // emitted value tells the caller whether that happened.
        if (isEmptyCategory) {
            categoryDb.resetCategories();
            categoryDb.resetAppCategoryUpdateTime();
        }
        emitter.onNext(isEmptyCategory);
        emitter.onComplete();
    }

    private static void logUpdateError(Throwable throwable) {
        Log.i("DefaultAppCategoryModel", " update cloud error:" + throwable.getMessage());
    }

    private void deletePackagesNotInstalled(List<String> installedPackages, ObservableEmitter<Boolean> emitter) {
        categoryDb.deletePackagesNotIn(installedPackages);
        Log.i("DefaultAppCategoryModel", " delete packages not in install list ");
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    private void finishCloudUpdate(List<AppCategoryUpdateInfo> updates, List<String> installedPackages,
                                   long begin, ObservableEmitter<Boolean> emitter) {
        List<String> oldPkgList = new ArrayList<>();
        // Each update's new packages and version are written under its category id. Its old
        // package names are pooled across all updates.
        for (AppCategoryUpdateInfo info : updates) {
            if (info.getOldPackageNames() != null) {
                oldPkgList.addAll(info.getOldPackageNames());
            }
            int categoryId = info.getCategoryId();
            categoryDb.savePackages(categoryId, info.getNewPackageNames());
            categoryDb.setAppCateVersion(categoryId, info.getVersion());
        }
        // Old names still in the installed list are dropped from the pool, so only packages no
        // longer installed are deleted. For example, old [c, d] with d installed deletes only c.
        Iterator<String> it = oldPkgList.iterator();
        while (it.hasNext()) {
            String pkg = it.next();
            if (installedPackages.contains(pkg)) {
                it.remove();
            }
        }
        categoryDb.deletePackages(oldPkgList);

        Log.i("DefaultAppCategoryModel", " finished update " + (System.currentTimeMillis() - begin));
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    private void updatePackageLists(List<Category> categoryList, List<Category> orderList, ObservableEmitter<Boolean> emitter) {
        // Emits TRUE once the save call returns.
        categoryDb.saveCategoryOrder(categoryList, orderList);
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    private void queryCategoryId(String[] packageNames, ObservableEmitter<Integer> emitter) {
        // A null or empty array is an error, not a default result.
        if (packageNames == null || packageNames.length == 0) {
            emitter.onError(new Throwable("getAppCategoryId packageNames empty..."));
            return;
        }
        int resourceId = 0;
        // The first package with a non-zero category decides the result and ends the loop. If that
        // category is missing from the resource map, SparseIntArray.get returns 0, and the
        // folder-name string is used without trying later packages. For example, [a, b] with a
        // uncategorised and b in category 5 mapped to resource X yields X.
        for (int i = 0; i < packageNames.length; i++) {
            String name = packageNames[i];
            int categoryId = categoryDb.getCategoryOfPackage(name);
            if (categoryId != 0) {
                resourceId = categoryResourceList.get(categoryId);
                break;
            }
        }
        if (resourceId == 0) {
            resourceId = R.string.folder_name;
        }
        emitter.onNext(resourceId);
        emitter.onComplete();
    }

    private void emitHasCategories(ObservableEmitter<Boolean> emitter) {
        List<Integer> categoryIds = categoryDb.getCategoryIds();
        int total = 0;
        // Deletion runs only when at least one id is stored. The emitted value says whether the
        // returned count is positive.
        if (categoryIds.size() > 0) {
            total = categoryDb.deleteCategoriesNotIn(categoryIds);
        }
        emitter.onNext(total > 0);
        emitter.onComplete();
    }

    private ObservableSource<Boolean> createDeleteOldPackages(ListValueMap<String, Integer> packageInfos) {
        Log.i("DefaultAppCategoryModel", " query old package data to delete");
        // The keys are the new package names that already have a stored category. Only those are
        // deleted before the save.
        Set<String> prevPackages = packageInfos.valuesByKey.keySet();
        final List<String> oldPkgList = new ArrayList<>();
        oldPkgList.addAll(prevPackages);

        // There is no subscribeOn here, so the delete runs on the thread that emits the lookup
        // result in the updateCloudCategories chain.
        return Observable.create(emitter -> deleteOldPackages(oldPkgList, emitter));
    }

    private ObservableSource<Boolean> updateCloudPackages(List<AppCategoryUpdateInfo> updates,
                                                List<String> installedPackages, Boolean dirty) {
        Log.i("DefaultAppCategoryModel", " update cloud new packages");
        // begin is taken when flatMap builds this source, so the logged time covers only the save
        // step.
        final long begin = System.currentTimeMillis();
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> finishCloudUpdate(updates, installedPackages, begin, emitter)).subscribeOn(subscribeScheduler);
    }

    private void deleteOldPackages(List<String> oldPackages, ObservableEmitter<Boolean> emitter) {
        final long begin = System.currentTimeMillis();
        categoryDb.deletePackages(oldPackages);
        Log.i("DefaultAppCategoryModel", " delete old packages during : " + (System.currentTimeMillis() - begin));
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    private Boolean emitRemoveCategory(Integer categoryId) {
        // Removes the category, then tells subscribers through an event that carries only the id
        // and an empty name.
        categoryDb.removeCategory(categoryId);
        publishEvent(new CategoryEvent(2, new Category(categoryId, "")));
        return Boolean.TRUE;
    }

    private HashMap buildPackageCategoryMap(List<AppCategorySearchInfo> packageResult) {
        HashMap<String, Integer> result = new HashMap<>();
        // For example, results (pkgA, 3) and (pkgB, 7) store both rows and yield {pkgA=3, pkgB=7}.
        // A null or empty result yields an empty map and writes nothing.
        if (packageResult != null && packageResult.size() > 0) {
            for (AppCategorySearchInfo info : packageResult) {
                categoryDb.savePackage(info.getCategoryId(), info.getPackageName());
                result.put(info.getPackageName(), info.getCategoryId());
            }
        }
        return result;
    }

    private void emitCategoriesForPackages(List<String> packageNames, ObservableEmitter<ListValueMap<String, Integer>> emitter) {
        Log.i("DefaultAppCategoryModel", " get category for package list");
        ListValueMap<String, Integer> packageCategory = categoryDb.getCategoriesOfPackages(packageNames);
        emitter.onNext(packageCategory);
        emitter.onComplete();
    }

    private Boolean emitAddCategory(Integer categoryId) {
        // Deletes and removes the category by id, then publishes the same event as
        // emitRemoveCategory.
        categoryDb.deleteCategory(categoryId);
        categoryDb.removeCategory(categoryId);
        publishEvent(new CategoryEvent(2, new Category(categoryId, "")));
        return Boolean.TRUE;
    }

    private Boolean initDefaultCategories() {
        InputStream inputStream;
        Log.i("DefaultAppCategoryModel", " try migrate Data");
        // Legacy migration runs first. Defaults are then loaded only for categories that still
        // have no stored version.
        categoryDb.migrateLegacyData();

        Log.i("DefaultAppCategoryModel", " init default category data");
        for (int i = 0; i < categoryResourceList.size(); i++) {
            int category = categoryResourceList.keyAt(i);
            String version = categoryDb.getAppCateVersion(category);
            // A category with a stored version is left alone. For example, category id 5 without
            // one loads the asset app_cate/cat_5 and stores its data and version.
            if (TextUtils.isEmpty(version)) {
                try {
                    inputStream = MainApplication.getInstance().getAssets().open("app_cate/cat_" + category);
                    try {
                        AppCategoryData data = JsonUtils.fromJson(new InputStreamReader(inputStream), AppCategoryData.class);
                        categoryDb.saveAppCategoryData(data);
                        categoryDb.saveAppCateVersion(category, data.version);
                    } finally {
                        // The stream is closed even if parsing or saving throws.
                        inputStream.close();
                    }
                } catch (IOException e) {
                    // An IOException skips only this category, and the loop goes on with the next
                    // key.
                    e.printStackTrace();
                }
            }
        }
        // Set after the loop even when some categories failed, so migrateDataIfNeeded does not
        // retry them in this process.
        categoryMigrated.set(true);
        return Boolean.TRUE;
    }
}
