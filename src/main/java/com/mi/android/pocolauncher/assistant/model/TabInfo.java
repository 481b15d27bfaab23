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
     */
    public TabInfo(Builder builder) {
        this.titleResId = builder.titleResId;
        this.iconResId = builder.iconResId;
        this.title = builder.title;
        this.targetClass = builder.targetClass;
        this.sortOrder = builder.sortOrder;
        this.columnCount = builder.columnCount;
        this.checkable = builder.checkable;
        this.dismissable = builder.dismissable;
        this.expanded = builder.expanded;
    }

    @Override
    public final String toString() {
        return title;
    }

    public static final class Builder {

        public int titleResId;
        public int iconResId;
        public String title;
        public Class<?> targetClass;

        public int sortOrder;
        public int columnCount;
        public boolean checkable = false;
        public boolean dismissable = false;
        public boolean expanded = false;

        /**
         * Each call creates a new TabInfo; the three flags stay false unless set on the builder.
         */
        public final TabInfo build() {
            return new TabInfo(this);
        }
    }
}
