/*
 * Pairs an event type code with its category, which may be null.
 */
package com.miui.home.launcher.allapps.category;

public final class CategoryEvent {
    public int type;
    public Category category;

    public CategoryEvent(int type, Category cate) {
        this.type = type;
        category = cate;
    }
}
