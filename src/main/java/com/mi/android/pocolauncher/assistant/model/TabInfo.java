package com.mi.android.pocolauncher.assistant.model;

public final class TabInfo {

    int iconResId;
    public boolean expanded;
    public boolean checkable;
    public int titleResId;
    public String title;
    public int columnCount;
    public int sortOrder;
    Class<?> targetClass;
    boolean dismissable;

    /**
     * Copies every builder field once, so later changes to the builder do not affect this tab.
     * Readers take titleResId as the card id, title as its key, sortOrder and columnCount as the
     * header icon and name, checkable as "header toggles expand" and expanded as "show settings".
     */
    public TabInfo(Builder builder) {
        this.titleResId = builder.id;
        this.iconResId = builder.layoutId;
        this.title = builder.key;
        this.targetClass = builder.viewClass;
        this.sortOrder = builder.iconId;
        this.columnCount = builder.titleId;
        this.checkable = builder.expandable;
        this.dismissable = builder.removable;
        this.expanded = builder.editable;
    }

    @Override
    public final String toString() {
        return title;
    }

    public static final class Builder {

        public int id;
        public int layoutId;
        public String key;
        public int titleId;
        public int iconId;
        public Class<?> viewClass;
        public boolean removable = false;
        public boolean editable = false;
        public boolean expandable = false;

        /**
         * Each call creates a new TabInfo; the three flags stay false unless set on the builder.
         */
        public final TabInfo build() {
            return new TabInfo(this);
        }
    }
}
