package com.miui.home.launcher.allapps.model;

import com.miui.home.launcher.allapps.category.AppCategoryItem;
import com.miui.home.launcher.allapps.category.Category;

/**
 * List entry whose kind is set by the constructor used: a category row gets type 2, and a titled
 * row gets type 0 and no category.
 */
public final class AllAppsListItem extends AppCategoryItem {
    public String title;
    public int type;

    public AllAppsListItem(Category category) {
        this.category = category;
        this.type = 2;
    }

    public AllAppsListItem(String title2) {
        this.type = 0;
        this.title = title2;
    }
}
