/*
 * Holds one recommended item's title, icon, new flag and caller tag for RecommendAdapter.
 */
package com.mi.globallauncher.recommend;

import android.graphics.drawable.Drawable;

public final class RecommendItem {
    String title;
    Drawable icon;
    boolean isNew;
    Object tag;

    public RecommendItem(String title, Drawable icon, boolean isNew, Object tag) {
        this.title = title;
        // A new drawable from the constant state keeps this item's bounds separate from the source
        // drawable's.
        if (icon != null && icon.getConstantState() != null) {
            this.icon = icon.getConstantState().newDrawable();
        } else {
            this.icon = icon;
        }
        this.isNew = isNew;
        this.tag = tag;
    }
}
