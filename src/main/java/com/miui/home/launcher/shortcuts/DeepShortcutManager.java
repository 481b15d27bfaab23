/*
 * Wraps LauncherApps shortcut queries behind one process-wide instance. Each query first checks
 * support, then builds a ShortcutQuery from match flags and an optional package, activity and id
 * filter, and wraps every returned ShortcutInfo in a DeepShortcutInfo. An unsupported system or a
 * refused query gives an empty list, and the outcome is recorded in deepShortcutsEnabled.
 */
package com.miui.home.launcher.shortcuts;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;
import android.util.Log;

import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.LauncherSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The apps' shortcuts (Android 7.1+) through LauncherApps, for the popup and pinned items. */
public class DeepShortcutManager {
    private static DeepShortcutManager sInstance;
    private final Context context;
    private final LauncherApps launcherApps;
    /** The last query was allowed: the launcher is the shortcut host. */
    public boolean deepShortcutsEnabled;

    private DeepShortcutManager(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    /**
     * Synchronized so that two threads calling it first cannot make two instances; the context of
     * the first call is the one kept.
     */
    public static synchronized DeepShortcutManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeepShortcutManager(context);
        }
        return sInstance;
    }

    public static boolean isDeepShortcut(ItemInfo info) {
        return info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT;
    }

    /** The system has app shortcuts and lets this launcher read them. */
    public boolean isSupported() {
        try {
            // N_MR1 is API 25, where LauncherApps shortcuts begin. The permission check runs only
            // there because of the short-circuit, and a runtime failure in it counts as
            // unsupported.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && launcherApps.hasShortcutHostPermission();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** All the user's shortcuts: pinned, dynamic and declared. */
    public List<DeepShortcutInfo> queryShortcuts(UserHandle user) {
        // No package is passed, so query sets no package, activity or id filter, and the match
        // covers every app of the user.
        return query(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED | LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST, null, null, null, user);
    }

    /** The activity's shortcuts with these ids, or all its dynamic and manifest ones without ids. */
    public List<DeepShortcutInfo> queryShortcuts(ComponentName activity, List<String> ids, UserHandle user) {
        int flags = LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST;
        if (ids != null && !ids.isEmpty()) {
            // Pinned shortcuts are matched only when ids are given: with ids ["a", "b"] the flags
            // gain FLAG_MATCH_PINNED and the ids filter the result. With null or an empty list, no
            // id filter is set at all.
            flags |= LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED;
        }
        return query(flags, activity.getPackageName(), activity, ids == null || ids.isEmpty() ? null : ids, user);
    }

    public Drawable getShortcutIcon(DeepShortcutInfo shortcut) {
        try {
            // The icon is loaded at the display's density so it fits this screen; null on failure.
            return launcherApps.getShortcutIconDrawable(shortcut.shortcutInfo, context.getResources().getDisplayMetrics().densityDpi);
        } catch (RuntimeException e) {
            Log.e("DeepShortcutManager", "icon of " + shortcut, e);
            return null;
        }
    }

    private List<DeepShortcutInfo> query(int flags, String packageName, ComponentName activity, List<String> ids, UserHandle user) {
        if (!isSupported()) {
            deepShortcutsEnabled = false;
            return new ArrayList<>();
        }
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery().setQueryFlags(flags);
        if (packageName != null) {
            query.setPackage(packageName).setActivity(activity).setShortcutIds(ids);
        }
        List<ShortcutInfo> shortcuts;
        try {
            shortcuts = launcherApps.getShortcuts(query, user);
            // The flag is rewritten by every query, so a later refused query turns it back to
            // false.
            deepShortcutsEnabled = true;
        } catch (SecurityException | IllegalStateException e) {
            Log.e("DeepShortcutManager", "query failed", e);
            deepShortcutsEnabled = false;
            shortcuts = null;
        }
        List<DeepShortcutInfo> result = new ArrayList<>();
        // A null result from LauncherApps and a failed query both end as an empty list, never
        // null.
        for (ShortcutInfo shortcut : shortcuts != null ? shortcuts : Collections.<ShortcutInfo>emptyList()) {
            result.add(new DeepShortcutInfo(shortcut));
        }
        return result;
    }
}
