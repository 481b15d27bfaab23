/*
 * Keeps two maps that the popups read: shortcut ids per component and user, filled from outside
 * through the public itemsByKey, and a BadgeInfo per package and user holding that app's
 * notifications. Notification events update the badge map, and each change ends in applyBadges,
 * which writes counts onto workspace and folder icons and passes the affected keys to the launcher
 * for the drawer.
 */
package com.miui.home.launcher.popup;

import android.service.notification.StatusBarNotification;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.badge.BadgeInfo;
import com.miui.home.launcher.notification.NotificationItem;
import com.miui.home.launcher.notification.NotificationListener;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.MultiHashMap;
import com.miui.home.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the popups show: each app's shortcut ids (from the loader) and its notifications, which it
 * also counts on the app's icons as badges.
 */
public class PopupManager {
    private final Launcher launcher;
    /** The ids of each app's shortcuts. */
    public MultiHashMap<ComponentKey, String> itemsByKey = new MultiHashMap<>();
    /**
     * onNotificationRemoved drops an entry once its list is empty, and refresh rebuilds the map,
     * so a missing entry means the app shows no badge.
     */
    private final HashMap<PackageUserKey, BadgeInfo> badges = new HashMap<>();

    public PopupManager(Launcher launcher) {
        this.launcher = launcher;
    }

    public List<String> getShortcutIds(ItemInfo info) {
        List<String> ids = itemsByKey.get(new ComponentKey(info.getTargetComponent(), info.getUser()));
        // A component and user with no recorded shortcuts give an empty list rather than null.
        return ids != null ? ids : Collections.emptyList();
    }

    public BadgeInfo getBadgeInfo(ItemInfo info) {
        return info.getTargetComponent() != null ? badges.get(PackageUserKey.fromItemInfo(info)) : null;
    }

    public List<NotificationItem> getNotificationKeys(ItemInfo info) {
        BadgeInfo badge = getBadgeInfo(info);
        // The result is a copy, so the popup can hold and change it without touching the badge's
        // own list.
        return badge != null ? new ArrayList<>(badge.notifications) : new ArrayList<>();
    }

    public static List<StatusBarNotification> getNotifications(List<NotificationItem> items) {
        List<String> keys = new ArrayList<>();
        for (NotificationItem item : items) {
            keys.add(item.notificationKey);
        }
        return NotificationListener.getNotificationsForKeys(keys);
    }

    /** Counts the notifications shown now again and puts the counts on the icons. */
    public void refresh() {
        // Keys from before the rebuild are joined with those after it, so apps whose notifications
        // all went away are updated too: {A, B} before and {B, C} after update A, B and C, and A's
        // icons lose their count.
        Set<PackageUserKey> changed = new HashSet<>(badges.keySet());
        badges.clear();
        for (StatusBarNotification notification : NotificationListener.getActiveNotificationList()) {
            add(notification);
        }
        changed.addAll(badges.keySet());
        applyBadges(changed);
    }

    public void onNotificationPosted(StatusBarNotification notification) {
        // add returns the key whether or not the notification was new, so a repost still refreshes
        // that app's icons.
        applyBadges(Collections.singleton(add(notification)));
    }

    public void onNotificationRemoved(StatusBarNotification notification) {
        PackageUserKey key = PackageUserKey.fromStatusBarNotification(notification);
        BadgeInfo badge = badges.get(key);
        if (badge != null) {
            badge.notifications.remove(new NotificationItem(notification));
            if (badge.notifications.isEmpty()) {
                // With the last notification gone the entry is dropped, so applyBadges finds no
                // badge and clears the count.
                badges.remove(key);
            }
            applyBadges(Collections.singleton(key));
        }
    }

    private PackageUserKey add(StatusBarNotification notification) {
        PackageUserKey key = PackageUserKey.fromStatusBarNotification(notification);
        BadgeInfo badge = badges.get(key);
        if (badge == null) {
            badge = new BadgeInfo(key);
            badges.put(key, badge);
        }
        NotificationItem item = new NotificationItem(notification);
        // An item equal to one already listed is not added again, so a repost does not raise the
        // count.
        if (!badge.notifications.contains(item)) {
            badge.notifications.add(item);
        }
        return key;
    }

    /** The icons of these apps on the home screen and in folders show their counts; then the drawer's. */
    private void applyBadges(Set<PackageUserKey> keys) {
        for (ShortcutInfo2 item : launcher.getItemsSnapshot()) {
            // Only home-screen and folder shortcuts with a component and a changed key are set
            // here. Drawer entries (AppInfo) are left to runOrBindItems.
            if (item.getTargetComponent() == null || item instanceof AppInfo
                    || !keys.contains(PackageUserKey.fromItemInfo(item))) {
                continue;
            }
            BadgeInfo badge = badges.get(PackageUserKey.fromItemInfo(item));
            item.setBadge(badge != null ? String.valueOf(badge.getCount()) : null, true);
            FolderInfo folder = launcher.getFolderForItem(item);
            if (folder != null) {
                launcher.updateFolderBadge(folder);
            }
        }
        // The drawer gets a shallow copy of the map: later puts and removals do not reach it,
        // though the BadgeInfo objects are shared.
        launcher.runOrBindItems(keys, new HashMap<>(badges));
    }
}
