package com.miui.home.launcher.allapps.category;

import com.miui.home.launcher.allapps.model.AllAppsListItem;

import java.util.List;

/**
 * Callbacks from CategorySettingsPresenter. showCategories never includes the all-apps category.
 */
public interface CategorySettingsView {
    /** The categories were reset; the launcher starts again to rebuild them. */
    void restartApp();

    void onCategoryDeleted(Category category);

    void showCategories(List<AllAppsListItem> enables, List<AllAppsListItem> disables);

    void openAppsChooser(Category category);

    void onCategoryAdded(Category category);

    /** A change failed; the shown list is no longer certain. */
    void onCategoryAddFailed();
}
