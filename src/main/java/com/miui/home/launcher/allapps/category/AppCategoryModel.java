package com.miui.home.launcher.allapps.category;

import android.util.SparseIntArray;

import com.miui.home.launcher.data.model.AppCategoryUpdateInfo;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.ListValueMap;

import java.util.HashMap;
import java.util.List;

/**
 * Category store and event channel. CategorySettingsPresenter posts event types 1, 2 and 4 through
 * publishEvent after successful changes.
 */
public abstract interface AppCategoryModel {
    io.reactivex.disposables.Disposable subscribeEvents(io.reactivex.functions.Consumer<CategoryEvent> subscriber);

    /** Adds the category id to the stored list, enabled, unless it is there. */
    io.reactivex.Observable<Boolean> clearCategory(int categoryId);

    /** Replaces the category's apps; emits the list it was given. */
    io.reactivex.Observable<List<ComponentKey>> refreshCategoryPackages(int categoryId, List<ComponentKey> componentKeys);

    /**
     * Delete, add and order save report success as a Boolean; the presenter changes the view or
     * posts events only on true.
     */
    io.reactivex.Observable<Boolean> deleteCategory(Category category);

    /** Adds a category with its apps. */
    io.reactivex.Observable<Boolean> setCategoryPackages(Category category, List<ComponentKey> packageList);

    io.reactivex.Observable<ListValueMap<String, Integer>> getPackageCategories(List<String> packageNames);

    /** Saves the order: enabled categories, then disabled ones. */
    io.reactivex.Observable<Boolean> updateCategories(List<Category> enabled, List<Category> disabled);

    io.reactivex.Observable<Integer> getAppCategoryId(String[] packageNames);

    List<Category> getCategories();

    void publishEvent(CategoryEvent event);

    /** Deletes the category and its data, then publishes event 2. */
    void addCategory(Integer categoryId);

    /** Renames the category. */
    boolean addPackageToCategory(int categoryId, String name);

    boolean hasCategoryNamed(String name);

    /** Asks the category server for the packages' categories and stores the answer. */
    io.reactivex.Observable<HashMap<String, Integer>> queryPackageCategories(List<String> packageList);

    List<String> getCategoryPackages(int cateId);

    void applyCustomCategory();

    /** Takes the category out of the list only, then publishes event 2. */
    void removeCategory(Integer categoryId);

    void updateCloudCategories(List<AppCategoryUpdateInfo> updates, List<String> installedPackages);

    boolean isCustomCategoryEnabled();

    SparseIntArray getCategoryResourceList();

    void migrateDataIfNeeded();

    int getNextCategoryId();

    /** In custom mode, drops stored packages of categories that are no longer in the list. */
    void checkDeletableCategories();

    /** Back to the built-in categories; emits whether stored data was reset. */
    io.reactivex.Observable<Boolean> restoreCustomCategory();

    ListValueMap<Integer, ComponentKey> getComponentCategoryMap();

    SparseIntArray getCategoryIds();

    io.reactivex.Scheduler getSubscribeScheduler();

    void notifyCategoryChanged();
}
