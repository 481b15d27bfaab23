package com.miui.home.launcher.allapps.model;

import com.miui.home.launcher.allapps.category.Category;

/**
 * Plain CategoryVO holding only a Category; getCateId returns 0 when that category is null, and
 * getCategory returns it as stored.
 */
public final class SimpleCategoryVO implements CategoryVO {
    private Category category;

    public SimpleCategoryVO(Category category2) {
        this.category = category2;
    }

    @Override
    public final int getCateId() {
        return category != null ? category.cateId : 0;
    }

    @Override
    public final Category getCategory() {
        return category;
    }


}
