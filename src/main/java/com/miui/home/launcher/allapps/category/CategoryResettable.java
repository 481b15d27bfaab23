/*
 * Declares a single callback that resets categories.
 */
package com.miui.home.launcher.allapps.category;

public interface CategoryResettable {
    void resetCategories();
}
