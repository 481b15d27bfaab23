package com.miui.home.launcher.allapps.category;

import android.util.SparseIntArray;

import com.miui.home.launcher.data.model.AppCategoryUpdateInfo;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.ListValueMap;

import java.util.HashMap;
import java.util.List;

/**
 * Category store and event channel. CategoryManagePresenter posts event types 1, 2 and 4 through
 * postEvent after successful changes.
 */
public abstract interface AppCategoryModel {
    SparseIntArray getCategoryIdMap();

    io.reactivex.Observable<Boolean> removeCategoryById(int cateId);

    void applyUpdateInfos(List<AppCategoryUpdateInfo> update, List<String> packages);

    io.reactivex.Observable<Integer> countAppsIn(String[] packages);

    io.reactivex.Scheduler getUiScheduler();

    io.reactivex.disposables.Disposable subscribe(io.reactivex.functions.Consumer<CategoryEvent> consumer);

    void postEvent(CategoryEvent event);

    void loadCategories();

    boolean hasCategoryKey(String key);

    ListValueMap<Integer, ComponentKey> getCategoryKeys();

    SparseIntArray getCategoryNameIdMap();

    io.reactivex.Observable<List<ComponentKey>> replaceCategoryApps(int cateId, List<ComponentKey> selectedKeys);

    void resetCategoryCache();

    void resetCategories();

    int getCategoryCount();

    io.reactivex.Observable<ListValueMap<String, Integer>> mapPackagesToCategoryIds(List<String> packageNames);

    List<Category> getCategories();

    List<String> getPackageNames(int cateId);

    boolean setAppCategoryVersion(int cateId, String version);

    /**
     * Delete, add and order save report success as a Boolean; the presenter changes the view or
     * posts events only on true.
     */
    io.reactivex.Observable<Boolean> deleteCategory(Category category);

    io.reactivex.Observable<Boolean> addCategory(Category category, List<ComponentKey> keys);

    io.reactivex.Observable<Boolean> saveCategoryOrder(List<Category> enableCategories, List<Category> disableCategories);

    io.reactivex.Observable<Boolean> migrateLegacyData();

    io.reactivex.Observable<HashMap<String, Integer>> loadPackageCategoryMap(List<String> packageNames);

    void setSelectedCategoryId(Integer cateId);

    void setCurrentCategory(Integer cateId);

    boolean hasCategories();

    void resetUpdateTime();
}
