/*
 * Declares access to the category list and its settings: adding, renaming, removing and reordering
 * categories into enabled and disabled groups, per-category version strings, the custom-order
 * flag, built-in name resources, a reset and a one-time legacy migration.
 */
package com.miui.home.launcher.allapps.category;

import android.util.SparseIntArray;

import java.util.List;

public interface CategoryRepository {
    void addCategory(Category category);

    boolean saveCategoryOrder(List<Category> enabledCategories, List<Category> disabledCategories);

    void setAppCateVersion(int cateId, String version);

    boolean addCategoryById(int cateId);

    String getAppCateVersion(int cateId);

    boolean renameCategory(int cateId, String name);

    void removeCategory(int cateId);

    void saveAppCateVersion(int cateId, String version);

    List<Category> getCategories();

    void enableCustomOrder();

    boolean isCustomOrderEnabled();

    void migrateLegacyData();

    SparseIntArray getCategoryNameResIds();

    void resetAppCategoryUpdateTime();

    List<Integer> getCategoryIds();

    boolean resetCategories();
}
