/*
 * Answers app queries for the launcher by delegating to the system's LauncherApps and
 * PackageManager, and adapts the launcher's own Callback interface to LauncherApps callbacks. Each
 * registered callback is paired in a map with the system wrapper made for it, so unregistering can
 * hand that same wrapper back to the system.
 */
package com.miui.home.launcher.compat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.miui.home.launcher.shortcuts.DeepShortcutInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The apps of every profile and their changes through the system's LauncherApps (Android 5+). */
class LauncherAppsCompatVL extends LauncherAppsCompat {
    protected final Context context;
    protected final LauncherApps launcherApps;
    /**
     * Read and written only inside blocks synchronized on the map itself.
     */
    private final HashMap<Callback, LauncherApps.Callback> callbacks = new HashMap<>();

    LauncherAppsCompatVL(Context context) {
        this.context = context;
        this.launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    @Override
    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        return launcherApps.getActivityList(packageName, user);
    }

    @Override
    public LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
        return launcherApps.resolveActivity(intent, user);
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags, UserHandle user) {
        try {
            // The lookup goes through the launcher's own PackageManager; for another profile the
            // info is returned only if LauncherApps says the package is enabled there, otherwise
            // null. A package the launcher's user lacks gives null even if another profile has it.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, flags);
            return Process.myUserHandle().equals(user) || launcherApps.isPackageEnabled(packageName, user) ? info : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The launcher activities of every profile. */
    @Override
    public List<LauncherAppInfo> getAllApps() {
        List<LauncherAppInfo> apps = new ArrayList<>();
        // Profiles come from UserManager, and the apps are grouped by profile in that order.
        for (UserHandle user : ((UserManager) context.getSystemService(Context.USER_SERVICE)).getUserProfiles()) {
            // A null package name asks for every launcher activity of the profile.
            for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                apps.add(new LauncherAppInfo(context, info.getActivityInfo(), user));
            }
        }
        return apps;
    }

    /** The shortcut makers (activities answering CREATE_SHORTCUT) of the launcher's user. */
    @Override
    public List<LauncherAppInfo> loadShortcuts() {
        List<LauncherAppInfo> shortcuts = new ArrayList<>();
        // Only the launcher's own user is queried, so shortcut makers in other profiles are not
        // listed.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0)) {
            shortcuts.add(new LauncherAppInfo(context, info.activityInfo, Process.myUserHandle()));
        }
        return shortcuts;
    }

    @Override
    public void registerCallback(Callback callback) {
        LauncherApps.Callback wrapper = new LauncherApps.Callback() {
            @Override
            public void onPackageRemoved(String packageName, UserHandle user) {
                callback.onPackageRemoved(packageName, user);
            }

            @Override
            public void onPackageAdded(String packageName, UserHandle user) {
                callback.onPackageAdded(packageName, user);
            }

            @Override
            public void onPackageChanged(String packageName, UserHandle user) {
                callback.onPackageChanged(packageName, user);
            }

            @Override
            public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
                // The replacing flag is dropped; the launcher's callback gets only the names and
                // the user.
                callback.onPackagesAvailable(packageNames, user);
            }

            @Override
            public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
                callback.onPackagesUnavailable(packageNames, user);
            }

            @Override
            public void onPackagesSuspended(String[] packageNames, UserHandle user) {
                callback.onPackagesSuspended(packageNames, user);
            }

            @Override
            public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
                callback.onPackagesUnsuspended(packageNames, user);
            }

            @Override
            public void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts, UserHandle user) {
                // Each system ShortcutInfo is wrapped in a DeepShortcutInfo before being passed
                // on.
                List<DeepShortcutInfo> infos = new ArrayList<>();
                for (ShortcutInfo shortcut : shortcuts) {
                    infos.add(new DeepShortcutInfo(shortcut));
                }
                callback.onShortcutsChanged(packageName, infos, user);
            }
        };
        // The wrapper is stored so unregisterCallback can later pass the very same object to the
        // system, which matches callbacks by instance.
        synchronized (callbacks) {
            callbacks.put(callback, wrapper);
        }
        // Called outside the lock, so the system call does not hold the map's monitor.
        launcherApps.registerCallback(wrapper);
    }

    @Override
    public void unregisterCallback(Callback callback) {
        LauncherApps.Callback wrapper;
        synchronized (callbacks) {
            wrapper = callbacks.remove(callback);
        }
        // Callbacks that are unknown or already removed are ignored.
        if (wrapper != null) {
            launcherApps.unregisterCallback(wrapper);
        }
    }
}
