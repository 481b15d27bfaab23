/*
 * Callbacks a category presenter sends to its attached view: one category changed, one category's
 * app list replaced, or the whole set of categories changed.
 */
package com.miui.home.launcher.allapps;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.category.CategoryResettable;

import java.util.List;

interface AllAppsCategoryListener extends CategoryResettable {
    void onCategoryChanged(Category category);

    void onCategoryAppsChanged(Category category, List<AppInfo> list);

    void onAllAppsChanged();
}
