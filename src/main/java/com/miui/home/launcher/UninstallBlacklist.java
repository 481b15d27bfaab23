/*
 * Holds a fixed set of component names and answers whether a given component is outside that set.
 * The set is filled once, from the constructor, with several hard-coded components. One more
 * component is added only when DeviceConfig says the theme manager should be hidden. The set is
 * public and mutable, so callers may add or remove entries after construction.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;

import java.util.HashSet;

public final class UninstallBlacklist {
    public final HashSet<ComponentName> componentWhitelist;
    private Context context;

    public UninstallBlacklist(Context context) {
        this.context = context;
        this.componentWhitelist = new HashSet();
        addDefaultComponents();
    }

    void addDefaultComponents() {
        this.componentWhitelist.add(ComponentName.unflattenFromString("com.mi.android.globallaunches/com.miui.home.launcher.SplashActivity"));
        this.componentWhitelist.add(ComponentName.unflattenFromString("com.qualcomm.qti.modemtestmode/com.qualcomm.qti.modemtestmode.MbnFileActivate"));
        this.componentWhitelist.add(ComponentName.unflattenFromString("com.google.android.inputmethod.pinyin/com.google.android.apps.inputmethod.libs.framework.core.LauncherActivity"));
        this.componentWhitelist.add(ComponentName.unflattenFromString("com.opera.max.oem.xiaomi/com.opera.max.ui.v2.MainActivity"));
        this.componentWhitelist.add(ComponentName.unflattenFromString("com.google.android.inputmethod.latin/com.android.inputmethod.latin.setup.SetupActivity"));
        if (DeviceConfig.shouldHideThemeManager(this.context)) {
            this.componentWhitelist.add(ComponentName.unflattenFromString("com.android.thememanager/com.android.thememanager.ThemeResourceTabActivity"));
        }
    }

    /**
     * Returns true for any component not in the set. Membership uses ComponentName equality, so
     * package and class must both match.
     */
    public final boolean isNotExcluded(ComponentName componentName) {
        return !this.componentWhitelist.contains(componentName);
    }
}
