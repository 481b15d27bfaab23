/*
 * Sorts items that carry a Category so that items whose category appears in a given order list
 * come first, in that list's order, and all other items follow by ascending cateId.
 * sortByCategoryOrder hands the list to Collections.sort with a CategoryOrderComparator, which
 * keeps a reference to the order list and finds each category in it with List.contains and
 * indexOf.
 */
package com.miui.home.launcher.allapps.category;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppCategoryItem {
    public Category category;

    public static void sortByCategoryOrder(List<? extends AppCategoryItem> appCategoryItemList, List<Category> categoryList) {
        Collections.sort(appCategoryItemList, new CategoryOrderComparator(categoryList));
    }

    public static final class CategoryOrderComparator implements Comparator {
        List<Category> categoryOrder;

        public CategoryOrderComparator(List<Category> categories) {
            this.categoryOrder = categories;
        }

        @Override
        public final int compare(Object first, Object second) {
            AppCategoryItem firstItem = (AppCategoryItem) first;
            AppCategoryItem secondItem = (AppCategoryItem) second;
            // Example: with order list [category 3, category 1], items with ids 7, 1, 5, 3 sort to
            // 3, 1, 5, 7.
            if (this.categoryOrder.contains(firstItem.category) && !this.categoryOrder.contains(secondItem.category)) {
                return -1;
            }
            if (!this.categoryOrder.contains(firstItem.category) && this.categoryOrder.contains(secondItem.category)) {
                return 1;
            }
            if (this.categoryOrder.contains(firstItem.category) && this.categoryOrder.contains(secondItem.category)) {
                return this.categoryOrder.indexOf(firstItem.category) - this.categoryOrder.indexOf(secondItem.category);
            }
            if (this.categoryOrder.contains(firstItem.category) || this.categoryOrder.contains(secondItem.category)) {
                return 0;
            }
            return firstItem.category.cateId - secondItem.category.cateId;
        }
    }
}
