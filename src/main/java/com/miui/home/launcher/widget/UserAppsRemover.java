/*
 * Reconciles the deep-shortcut items of one user with the shortcuts the system reports for that
 * user, running as a loader task against the launcher model. Shortcuts are queried only when the
 * user is unlocked and deep shortcuts are enabled. Items whose shortcut id is still reported are
 * bound again and the others are unbound. The model's cached deep shortcuts for this user are then
 * dropped and refilled, and finally all model items are bound.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.os.UserHandle;

import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.model.LoaderTask;
import com.miui.home.launcher.shortcuts.DeepShortcutInfo;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.UserManagerCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class UserAppsRemover extends LoaderTask {
    /**
     * Looked up again on every execute call and used only there.
     */
    private UserManagerCompat userHelper;
    private final UserHandle user;

    public UserAppsRemover(UserHandle user) {
        this.user = user;
    }

    @Override
    public final void execute(LauncherCore launcherCore, LauncherModel launcherModel) {
        Context context = launcherCore.context;
        this.userHelper = UserManagerCompat.getInstance(context);
        boolean isUserUnlocked = this.userHelper.isUserUnlocked(this.user);
        DeepShortcutManager deepShortcutManager = DeepShortcutManager.getInstance(context);
        HashMap<String, DeepShortcutInfo> hashMap = new HashMap<>();
        if (isUserUnlocked) {
            // Indexed by shortcut id so each launcher item can be matched with a single map
            // lookup.
            List<DeepShortcutInfo> shortcuts = DeepShortcutManager.getInstance(context).queryShortcuts(this.user);
            if (deepShortcutManager.deepShortcutsEnabled) {
                for (DeepShortcutInfo deepShortcutInfo : shortcuts) {
                    hashMap.put(deepShortcutInfo.shortcutInfo.getId(), deepShortcutInfo);
                }
            } else {
                // With deep shortcuts disabled, the run behaves as if the user were locked: no
                // item is classified or unbound and the cache is not refilled.
                isUserUnlocked = false;
            }
        }
        ArrayList<DeepShortcutInfo> validShortcuts = new ArrayList<>();
        ArrayList<ShortcutInfo2> staleItems = new ArrayList<>();
        // Iterates over a copy of the model's item list rather than the list itself.
        List<ItemInfo> allItems = new ArrayList();
        allItems.addAll(launcherModel.allItems);
        for (ItemInfo itemInfo : allItems) {
            // Example: this user's deep-shortcut items with ids "a" and "b", where the query
            // returned only "a", put "a"'s fresh info in validShortcuts and item "b" in
            // staleItems.
            if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT && this.user.equals(itemInfo.getUser())) {
                ShortcutInfo2 shortcutInfo2 = (ShortcutInfo2) itemInfo;
                // While the user is locked the shortcut list cannot be read, so existing items are
                // neither kept nor removed here.
                if (isUserUnlocked) {
                    if (hashMap.containsKey(shortcutInfo2.getShortcutId())) {
                        validShortcuts.add(hashMap.get(shortcutInfo2.getShortcutId()));
                    } else {
                        staleItems.add(shortcutInfo2);
                    }
                }
            }
        }
        bindShortcuts(validShortcuts);
        if (!staleItems.isEmpty()) {
            unbindItems(staleItems);
        }
        // Drop the cached deep shortcuts of this user before they are reloaded
        Iterator iterator = launcherModel.deepShortcutMap.keySet().iterator();
        while (iterator.hasNext()) {
            // Entries keyed to other users stay in the cache.
            if (((ComponentKey) iterator.next()).user.equals(this.user)) {
                iterator.remove();
            }
        }
        if (isUserUnlocked) {
            // Refills the cache with a fresh query, so it reflects the system state after the
            // unbinding above.
            launcherModel.updateDeepShortcutMap(null, this.user, deepShortcutManager.queryShortcuts(this.user));
        }
        bindItems(launcherModel);
    }
}
