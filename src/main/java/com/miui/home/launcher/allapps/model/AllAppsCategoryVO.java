/*
 * Category list entry that wraps a Category together with an AllAppsCategoryController and exposes
 * the category through CategoryVO; a null category yields id 0.
 */
package com.miui.home.launcher.allapps.model;

import com.miui.home.launcher.allapps.AllAppsCategoryController;
import com.miui.home.launcher.allapps.category.AppCategoryItem;
import com.miui.home.launcher.allapps.category.Category;

public final class AllAppsCategoryVO extends AppCategoryItem implements CategoryVO {
    private Category categoryInfo;
    public AllAppsCategoryController dataSource;

    public AllAppsCategoryVO(Category category, AllAppsCategoryController dataSource) {
        this.categoryInfo = category;
        this.dataSource = dataSource;
    }

    @Override
    public final int getCateId() {
        return categoryInfo != null ? categoryInfo.cateId : 0;
    }

    @Override
    public final Category getCategory() {
        return categoryInfo;
    }

    @Override
    public final String toString() {
        // Prints only the id; for cateId 3 the result is AllAppsCategoryVO{categoryID=3}.
        return "AllAppsCategoryVO{" + "categoryID=" + getCateId() + '}';
    }

}
