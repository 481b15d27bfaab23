/*
 * Joins CategoryDao and CategoryRepository and adds a copy of the name resource ids.
 */
package com.miui.home.launcher.allapps.category;

import android.util.SparseIntArray;

public interface CategoryDatabase extends CategoryDao, CategoryRepository {
    SparseIntArray copyCategoryNameResIds();
}
