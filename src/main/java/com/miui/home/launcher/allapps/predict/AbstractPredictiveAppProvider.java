/*
 * Base for app-drawer prediction providers: subclasses supply predictApps and needsUpdate, while
 * addDefaultApp appends a fallback component to the shared defaultApps list. It also gives that
 * component a zero drawer click count if it has none. isNewInstallation reads the stored
 * new-installation flag, which defaults to false.
 */
package com.miui.home.launcher.allapps.predict;

import android.content.ComponentName;
import android.os.UserHandle;

import com.miui.home.launcher.AppDataStorage;
import com.miui.home.launcher.util.ComponentKey;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractPredictiveAppProvider {
    LinkedList<ComponentKey> defaultApps;

    public abstract LinkedList<ComponentKey> predictApps(ComponentKey currentItem);

    public abstract boolean needsUpdate(List<ComponentKey> changedKeys);

    protected static boolean isNewInstallation(ComponentKey componentKey) {
        return AppDataStorage.INSTANCE.getValue(componentKey, "app_new_installation", false);
    }

    /**
     * defaultApps must already be created by the subclass before this is called. Only a missing or
     * zero count is written, so an existing click history is kept.
     */
    final void addDefaultApp(String pkg, String cls, UserHandle user) {
        ComponentKey componentKey = new ComponentKey(new ComponentName(pkg, cls), user);
        Long clickCount = (Long) AppDataStorage.INSTANCE.getValue(componentKey, "click_count_from_drawer");
        if (clickCount == null || clickCount == 0) {
            AppDataStorage.INSTANCE.updateValue(componentKey, "click_count_from_drawer", 0L);
        }
        this.defaultApps.add(componentKey);
    }
}
