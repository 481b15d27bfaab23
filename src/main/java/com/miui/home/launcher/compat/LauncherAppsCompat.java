/*
 * Process-wide access point to LauncherApps features, with one concrete subclass chosen by
 * platform level on first use and reused afterwards. Callers register a Callback to hear about
 * package and shortcut changes per user, and query apps, shortcut makers, activities and
 * application info through the abstract methods. The static createShortcutItem turns an accepted
 * pin-shortcut request into a launcher ShortcutInfo2 with its icon already built.
 */
package com.miui.home.launcher.compat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;

import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.shortcuts.DeepShortcutInfo;
import com.miui.home.launcher.shortcuts.PinItemRequestCompat;
import com.miui.home.launcher.util.LauncherUtils2;

import java.util.List;

/**
 * A static helper class for accessing various APIs in {@link android.content.pm.LauncherApps}
 */
public abstract class LauncherAppsCompat {
    private static LauncherAppsCompat sInstance;
    /**
     * Guards creation of sInstance in getInstance.
     */
    private static Object sLock = new Object();

    /**
     * Creates a shortcut item for a valid pin shortcut request once it is accepted,
     * otherwise returns null.
     */
    public static ShortcutInfo2 createShortcutItem(Context context, PinItemRequestCompat requestCompat){
        // Only a valid request of the shortcut type goes on; widget pin requests and invalid
        // requests yield null without being accepted.
        if (requestCompat == null ||
                !(requestCompat.getRequestType() == LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT && requestCompat.isValid())){
            return null;
        }
        // Accepting commits the pin with the system; if accept returns false, no item is created.
        if (!requestCompat.accept()){
            return null;
        }
        // Reads the ShortcutInfo from the request by getter name through PinItemRequestCompat.
        ShortcutInfo shortcutInfo = requestCompat.invokeGetter("getShortcutInfo");
        DeepShortcutInfo deepShortcutInfo = new DeepShortcutInfo(shortcutInfo);
        ShortcutInfo2 shortcutInfo2 = new ShortcutInfo2(deepShortcutInfo, context);
        // The icon is built from the deep shortcut immediately, so the returned item is ready to
        // place.
        shortcutInfo2.setIcon(LauncherIcons.createShortcutIcon(deepShortcutInfo,context, true));
        shortcutInfo2.itemType=LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
        return shortcutInfo2;
    }

    public static LauncherAppsCompat getInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                // Checked newest first: Oreo and later get LauncherAppsCompatVO, Lollipop up to
                // Oreo gets VL, and older platforms get the default; the application context keeps
                // the singleton from holding an Activity.
                if (LauncherUtils2.ATLEAST_OREO) {
                    sInstance = new LauncherAppsCompatVO(context.getApplicationContext());
                } else if (LauncherUtils2.ATLEAST_LOLLIPOP) {
                    sInstance = new LauncherAppsCompatVL(context.getApplicationContext());
                } else {
                    sInstance = new LauncherAppsCompatDefault(context.getApplicationContext());
                }
            }
            return sInstance;
        }
    }

    protected LauncherAppsCompat() {
    }

    public abstract void registerCallback(Callback callback);

    public abstract void unregisterCallback(Callback callback);

    public abstract List<LauncherAppInfo> getAllApps();

    /** The apps' shortcut makers, for the widget picker. */
    public abstract List<LauncherAppInfo> loadShortcuts();

    public abstract List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user);

    public abstract ApplicationInfo getApplicationInfo(String packageName, int flags, UserHandle user);

    public abstract LauncherActivityInfo resolveActivity(Intent intent, UserHandle user);

    /**
     * Each event carries the affected user so apps in different profiles can be told apart; the
     * array variants report several packages at once.
     */
    public static interface Callback {
        public void onPackageRemoved(String packageName, UserHandle user);

        public void onPackageAdded(String packageName, UserHandle user);

        public void onPackageChanged(String packageName, UserHandle user);

        public void onPackagesAvailable(String[] packages, UserHandle user);

        public void onPackagesUnavailable(String[] packages, UserHandle user);

        public void onPackagesSuspended(String[] packages, UserHandle user);

        public void onPackagesUnsuspended(String[] packages, UserHandle user);

        public void onShortcutsChanged(String packageName, List<DeepShortcutInfo> shortcuts, UserHandle user);
    }
}
