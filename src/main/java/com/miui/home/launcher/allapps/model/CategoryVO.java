package com.miui.home.launcher.allapps.model;

import com.miui.home.launcher.allapps.category.Category;

/**
 * Shared view of a list entry that exposes a Category and its id.
 */
public interface CategoryVO {
    int getCateId();

    Category getCategory();

}
