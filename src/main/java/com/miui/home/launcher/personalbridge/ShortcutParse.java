/*
 * Keeps a per-package cache of app shortcuts, built from deep shortcut queries, and answers the
 * ShortcutsProvider lookups by package name, shortcut id and user. updateAllShortcutsMode either
 * rebuilds the whole cache from the launcher's activities or reloads a single package, holding the
 * write lock while it does so. putShortcuts turns each queried DeepShortcutInfo into an
 * AppShortcutInfo holding a label, intent, user, component and rendered icon. Title, icon,
 * presence checks and launching all go through getAppShortcutInfo under the read lock. After an
 * update, the singleton registers a ShortcutParseDelegate wrapping itself with
 * AssistHolderController if no callback is set yet.
 */
package com.miui.home.launcher.personalbridge;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.mi.android.globallaunches.commonlib.interfaces.ShortcutsMode;
import com.mi.android.globallaunches.commonlib.interfaces.ShortcutsProvider;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.ClickReporter;
import com.miui.home.launcher.AppKey;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.UninstallBlacklist;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.popup.PopupManager;
import com.miui.home.launcher.shortcuts.DeepShortcutInfo;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.MultiHashMap;
import com.miui.home.launcher.util.ShortcutUtils;
import com.miui.home.launcher.util.UserAppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public enum ShortcutParse implements ShortcutsProvider {
    /**
     * Being the only enum constant, sInstance is the one cache shared by every caller in the
     * process.
     */
    sInstance;
    /**
     * Keyed by package name. Each ShortcutsMode gathers the shortcuts of every component of that
     * package, for every user it was loaded for. A package whose queries returned no shortcuts has
     * no entry at all.
     */
    private volatile HashMap<String, ShortcutsMode> mAllShortModes = new HashMap<>();
    /**
     * updateAllShortcutsMode holds the write lock while it changes the cache. getAllShortcutsMode
     * and getAppShortcutInfo hold the read lock.
     */
    private ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();

    /**
     * Appends the queried shortcuts to the package's entry and creates the entry on first use, so
     * two components of one package share one list. A null or empty list returns early and creates
     * nothing. It is reached only from updateAllShortcutsMode, directly or through
     * reloadPackageShortcuts, while the write lock is held.
     */
    private void putShortcuts(ComponentName componentName, List<DeepShortcutInfo> list, UserHandle userHandle) {
        if (list != null && !list.isEmpty()) {
            String packageName = componentName.getPackageName();
            ShortcutsMode shortcutsMode;
            if (this.mAllShortModes.containsKey(packageName)) {
                shortcutsMode = this.mAllShortModes.get(packageName);
            } else {
                ShortcutsMode newMode = new ShortcutsMode();
                newMode.shortcutId = packageName;
                newMode.shortcuts = new ArrayList();
                this.mAllShortModes.put(packageName, newMode);
                shortcutsMode = newMode;
            }
            if (shortcutsMode != null) {
                for (DeepShortcutInfo deepShortcutInfo : list) {
                    ShortcutsMode.AppShortcutInfo appShortcutInfo = new ShortcutsMode.AppShortcutInfo();
                    appShortcutInfo.id = deepShortcutInfo.shortcutInfo.getId();
                    // Only the short label is kept, and it is the text getShortcutTitle returns.
                    appShortcutInfo.label = deepShortcutInfo.shortcutInfo.getShortLabel().toString();
                    appShortcutInfo.intent = deepShortcutInfo.getIntent();
                    appShortcutInfo.user = userHandle;
                    appShortcutInfo.component = componentName;
                    // The icon is rendered once here and then reused by every getShortcutBitmap
                    // call.
                    appShortcutInfo.icon = LauncherIcons.createShortcutIcon(deepShortcutInfo, MainApplication.getInstance(), true);
                    shortcutsMode.shortcuts.add(appShortcutInfo);
                }
            }
        }
    }

    /**
     * Drops the package's cached entry, then queries shortcuts again only for keys of multiHashMap
     * whose component is in packageName, passing the ids listed under each key. If no key matches,
     * the package is left with no entry. An empty packageName does nothing.
     */
    private void reloadPackageShortcuts(MultiHashMap<ComponentKey, String> multiHashMap, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            if (this.mAllShortModes.containsKey(packageName)) {
                this.mAllShortModes.remove(packageName);
            }
            // The filtering runs on the clone. For example, with keys for com.a/.Main and
            // com.b/.Main and packageName com.a, only com.a/.Main is left to query.
            MultiHashMap clone = multiHashMap.clone();
            Iterator it = clone.keySet().iterator();
            while (it.hasNext()) {
                if (!TextUtils.equals(((ComponentKey) it.next()).componentName.getPackageName(), packageName)) {
                    it.remove();
                }
            }
            if (clone != null && !clone.isEmpty()) {
                for (ComponentKey componentKey : (Set<ComponentKey>) clone.keySet()) {
                    putShortcuts(componentKey.componentName, DeepShortcutManager.getInstance(MainApplication.getInstance()).queryShortcuts(componentKey.componentName, (List) clone.get(componentKey), componentKey.user), componentKey.user);
                }
            }
        }
    }

    /**
     * Returns the cache map itself, not a copy, so the caller sees later changes to it. The read
     * lock is released as soon as the field has been read.
     */
    @Override
    public final HashMap<String, ShortcutsMode> getAllShortcutsMode() {
        this.mReadWriteLock.readLock().lock();
        try {
            return this.mAllShortModes;
        } finally {
            this.mReadWriteLock.readLock().unlock();
        }
    }

    /**
     * Scans the package's list in order and returns the first entry whose id and user both match.
     * It returns null for an empty package name or id, a null user, an unknown package, or no
     * match.
     */
    public final ShortcutsMode.AppShortcutInfo getAppShortcutInfo(String packageName, String shortcutId, UserHandle userHandle) {
        if (!(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(shortcutId) || userHandle == null)) {
            // getAllShortcutsMode takes the read lock again on this same thread, which
            // ReentrantReadWriteLock allows for readers.
            this.mReadWriteLock.readLock().lock();
            try {
                HashMap allShortcutsMode = getAllShortcutsMode();
                if (!(allShortcutsMode == null || allShortcutsMode.isEmpty())) {
                    ShortcutsMode shortcutsMode = (ShortcutsMode) allShortcutsMode.get(packageName);
                    if (!(shortcutsMode == null || shortcutsMode.shortcuts == null)) {
                        Iterator it = shortcutsMode.shortcuts.iterator();
                        while (it.hasNext()) {
                            ShortcutsMode.AppShortcutInfo appShortcutInfo = (ShortcutsMode.AppShortcutInfo) it.next();
                            // The user must match as well, because entries for every user of a
                            // package share one list, so the same id can be stored once per user.
                            if (TextUtils.equals(appShortcutInfo.id, shortcutId) && appShortcutInfo.user.equals(userHandle)) {
                                return appShortcutInfo;
                            }
                        }
                    }
                }
            } finally {
                this.mReadWriteLock.readLock().unlock();
            }
        }
        return null;
    }

    /**
     * Returns a new list filled from the uninstall blacklist's component whitelist, so the caller
     * can change it freely.
     */
    @Override
    public final List<ComponentName> getFilterApps() {
        UninstallBlacklist uninstallBlacklist = new UninstallBlacklist(MainApplication.getInstance());
        List<ComponentName> arrayList = new ArrayList();
        arrayList.addAll(uninstallBlacklist.componentWhitelist);
        return arrayList;
    }

    @Override
    public final List<ComponentName> getHiddenApps() {
        // Entries with no component, or with an empty package or class name, are skipped. The user
        // in each key is dropped from the result.
        List<ComponentName> arrayList = new ArrayList();
        for (ComponentKey componentKey : HideAppsUtils.getHiddenComponents()) {
            if (!(componentKey.componentName == null || TextUtils.isEmpty(componentKey.componentName.getPackageName()) || TextUtils.isEmpty(componentKey.componentName.getClassName()))) {
                arrayList.add(new ComponentName(componentKey.componentName.getPackageName(), componentKey.componentName.getClassName()));
            }
        }
        return arrayList;
    }

    @Override
    public final Bitmap getShortcutBitmap(String packageName, String shortcutId, UserHandle userHandle) {
        ShortcutsMode.AppShortcutInfo appShortcutInfo = getAppShortcutInfo(packageName, shortcutId, userHandle);
        // Null when no cached entry matches.
        return appShortcutInfo != null ? appShortcutInfo.icon : null;
    }

    @Override
    public final String getShortcutTitle(String packageName, String shortcutId, UserHandle userHandle) {
        ShortcutsMode.AppShortcutInfo appShortcutInfo = getAppShortcutInfo(packageName, shortcutId, userHandle);
        // Null when no cached entry matches.
        return appShortcutInfo != null ? appShortcutInfo.label : null;
    }

    @Override
    public final boolean hasShorcutItem(String packageName, String shortcutId, UserHandle userHandle) {
        // Answers from the cache only. Shortcuts are not queried again here.
        return getAppShortcutInfo(packageName, shortcutId, userHandle) != null;
    }

    /**
     * Only shortcuts present in the cache are launched; an unknown one is ignored. Any exception
     * from launching or reporting is logged and not thrown.
     */
    @Override
    public final void startShortcut(Context context, String packageName, String shortcutId, UserHandle userHandle) {
        ShortcutsMode.AppShortcutInfo appShortcutInfo = getAppShortcutInfo(packageName, shortcutId, userHandle);
        if (appShortcutInfo != null) {
            try {
                Rect sourceBounds;
                // The source bounds come from the intent stored when the cache was built, or are
                // null if there was no intent.
                if (appShortcutInfo.intent != null) {
                    sourceBounds = appShortcutInfo.intent.getSourceBounds();
                } else {
                    sourceBounds = null;
                }
                ShortcutUtils.startShortcut2(context, packageName, shortcutId, sourceBounds, null, appShortcutInfo.user);
                // The click is reported only after startShortcut2 returns without throwing. It is
                // keyed as the component's short string, a dash, and the shortcut id.
                if (appShortcutInfo.component != null) {
                    ClickReporter.reportShortcutClick(2, appShortcutInfo.component.toShortString() + "-" + appShortcutInfo.id);
                }
            } catch (Exception e) {
                Log.w("ShortcutParse", "startShortcut failed", e);
            }
        }
    }

    /**
     * An empty packageName rebuilds the whole cache. Any other value reloads just that package
     * from multiHashMap, which is read only in that case. Both paths run under the write lock, so
     * getAppShortcutInfo never sees a half-built cache.
     */
    public final void updateAllShortcutsMode(MultiHashMap<ComponentKey, String> multiHashMap, String packageName) {
        this.mReadWriteLock.writeLock().lock();
        Launcher launcher;
        PopupManager popupManager;
        Context applicationContext;
        ComponentName componentName;
        List list;
        try {
            if (TextUtils.isEmpty(packageName)) {
                launcher = LauncherCore.getInstance(MainApplication.getInstance()).launcher;
                // With no launcher, the rebuild is skipped and the current cache stays as it is.
                if (launcher != null) {
                    applicationContext = launcher.getApplicationContext();
                    popupManager = launcher.popupManager;
                    Set<AppKey> hashSet = new HashSet();
                    // Collects the launchable activities and leaves out those the uninstall
                    // blacklist excludes. The set drops duplicate AppKeys.
                    List launcherActivities = UserAppUtils.getLauncherActivities((Context) launcher, (String) null, (UserHandle) null);
                    UninstallBlacklist uninstallBlacklist = new UninstallBlacklist(launcher);
                    Iterator it = launcherActivities.iterator();
                    while (it.hasNext()) {
                        AppKey appKey = (AppKey) it.next();
                        if (uninstallBlacklist.isNotExcluded(appKey.componentName)) {
                            hashSet.add(appKey);
                        }
                    }
                    // The cache is cleared only after the filtered set is ready, and is then
                    // refilled one app at a time.
                    this.mAllShortModes.clear();
                    for (AppKey appKey : hashSet) {
                        componentName = appKey.componentName;
                        UserHandle user = appKey.user;
                        ComponentKey componentKey = new ComponentKey(componentName, user);
                        // Shortcut ids come from the popup manager's per-component map. A
                        // component with no entry there is queried with an empty id list.
                        list = (List) popupManager.itemsByKey.get(componentKey);
                        if (list == null) {
                            list = Collections.emptyList();
                        }
                        putShortcuts(appKey.componentName, DeepShortcutManager.getInstance(applicationContext).queryShortcuts(appKey.componentName, list, appKey.user), appKey.user);
                    }
                }
            } else {
                reloadPackageShortcuts(multiHashMap, packageName);
            }
        } finally {
            this.mReadWriteLock.writeLock().unlock();
        }
        // This runs after the write lock is released, so this lock and the controller's lock are
        // never held together here. Once a callback is set, later updates leave it alone.
        if (AssistHolderController.getInstance().getCallback() == null) {
            ShortcutParseDelegate shortcutParseDelegate = new ShortcutParseDelegate(this);
            AssistHolderController instance = AssistHolderController.getInstance();
            // The controller's own write lock guards its callback field.
            instance.lock.writeLock().lock();
            instance.callback = shortcutParseDelegate;
            instance.lock.writeLock().unlock();
        }
    }
}
