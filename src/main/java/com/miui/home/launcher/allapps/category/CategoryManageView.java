package com.miui.home.launcher.allapps.category;

import com.miui.home.launcher.allapps.model.AllAppsListItem;

import java.util.List;

/**
 * Callbacks from CategoryManagePresenter. onCategoriesLoaded never includes the all-apps category.
 */
public interface CategoryManageView extends CategoryResettable {
    void onMigrationFinished();

    void onCategoryRemoved(Category category);

    void onCategoriesLoaded(List<AllAppsListItem> enables, List<AllAppsListItem> disables);

    void onCategoryUpdated(Category category);

    void onCategoryAdded(Category category);
}
