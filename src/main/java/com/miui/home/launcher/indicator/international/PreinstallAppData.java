/*
 * Holds one provision-provider app row: its component, its target container name and whether it
 * should show an indicator. The fields are package-private so the controller in this package reads
 * them directly.
 */
package com.miui.home.launcher.indicator.international;

import android.content.ComponentName;

public final class PreinstallAppData {
    ComponentName componentName;
    boolean showIndicator;
    /**
     * The constructor always overwrites this default, even with null.
     */
    String container = "default";

    public PreinstallAppData(String packageName, String className,
                             String container, boolean showIndicator) {
        componentName = new ComponentName(packageName, className);
        this.container = container;
        this.showIndicator = showIndicator;
    }

    @Override
    public final String toString() {
        return "{packageName=" + componentName.getPackageName() + ", className=" + componentName.getClassName()
                + ", container=" + container + ", isShowIndicator=" + showIndicator + '}';
    }

    /**
     * Whether the app belongs to one of the preset folders.
     */
    public final boolean isFolderContainer() {
        // Only these two names count as folders; any other value, including null, means the
        // desktop.
        return "recommendFolder".equals(container)
                || "gameFolder".equals(container);
    }
}
