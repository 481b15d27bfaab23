/*
 * Fills a launcher item's popup. buildItemLayout decides which kind of slot each position holds.
 * buildPopulateTask returns a Callable that builds notification entries and a trimmed, ordered
 * list of deep shortcuts, then posts binder Runnables to the given Handler, so views are touched
 * only on the Handler's thread. limitShortcuts picks and orders the shortcuts with
 * ShortcutComparator, and reverseItems flips a layout array. The binders share no state and each
 * carries exactly what it binds.
 */
package com.miui.home.launcher.popup;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.notification.NotificationEntry;
import com.miui.home.launcher.notification.NotificationItem;
import com.miui.home.launcher.notification.NotificationItemView;
import com.miui.home.launcher.shortcuts.DeepShortcutInfo;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.shortcuts.DeepShortcutView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class PopupPopulator {
    /**
     * A single stateless comparator shared by every limitShortcuts call.
     */
    private static final Comparator<DeepShortcutInfo> shortcutComparator = new ShortcutComparator();

    /** Orders manifest shortcuts first, then by rank. */
    static final class ShortcutComparator implements Comparator<DeepShortcutInfo> {
        ShortcutComparator() {
        }

        @Override
        public final int compare(DeepShortcutInfo deepShortcutInfo, DeepShortcutInfo deepShortcutInfo2) {
            if (deepShortcutInfo.shortcutInfo.isDeclaredInManifest() && !deepShortcutInfo2.shortcutInfo.isDeclaredInManifest()) {
                return -1;
            }
            if (deepShortcutInfo.shortcutInfo.isDeclaredInManifest() || !deepShortcutInfo2.shortcutInfo.isDeclaredInManifest()) {
                return Integer.compare(deepShortcutInfo.shortcutInfo.getRank(), deepShortcutInfo2.shortcutInfo.getRank());
            }
            return 1;
        }
    }

    /**
     * The slot kinds a popup can hold, each with the layout to inflate. NOTIFICATION is the only
     * kind not flagged as a shortcut.
     */
    public enum Item {
        SHORTCUT(R.layout.deep_shortcut, true),
        NOTIFICATION(R.layout.notification, false),
        SYSTEM_SHORTCUT(R.layout.system_shortcut, true),
        SYSTEM_SHORTCUT_ICON(R.layout.system_shortcut_icon_only, true);
        
        public final int layoutId;
        public final boolean isShortcut;

        private Item(int layoutId, boolean isShortcut) {
            this.layoutId = layoutId;
            this.isShortcut = isShortcut;
        }
    }

    /**
     * Posted to the handler so the shortcut view is bound on that handler's thread. The
     * container's opener is read when it runs, not when it is built.
     */
    static final class DeepShortcutBinder implements Runnable {
        private final PopupContainerWithArrow container;
        private final DeepShortcutView shortcutView;
        private final ShortcutInfo2 shortcutInfo;
        private final DeepShortcutInfo deepShortcutInfo;

        public DeepShortcutBinder(PopupContainerWithArrow popupContainerWithArrow, DeepShortcutView deepShortcutView, ShortcutInfo2 shortcutInfo, DeepShortcutInfo deepShortcutInfo) {
            this.container = popupContainerWithArrow;
            this.shortcutView = deepShortcutView;
            this.shortcutInfo = shortcutInfo;
            this.deepShortcutInfo = deepShortcutInfo;
        }

        @Override
        public final void run() {
            this.shortcutView.bind(this.shortcutInfo, this.deepShortcutInfo, this.container.opener);
        }
    }

    /**
     * Posted to the handler to hand the prepared notification entries to the view.
     */
    static final class NotificationUpdater implements Runnable {
        private NotificationItemView itemView;
        private List<NotificationEntry> notifications;

        public NotificationUpdater(NotificationItemView notificationItemView, List<NotificationEntry> list) {
            this.itemView = notificationItemView;
            this.notifications = list;
        }

        @Override
        public final void run() {
            this.itemView.bindNotifications(this.notifications);
        }
    }

    /**
     * Binds a system popup item to its view. A DeepShortcutView gets an icon background and text,
     * and an ImageView gets a drawable and a content description. Any other view gets only the tag
     * and the click listener.
     */
    static final class ShortcutIconBinder implements Runnable {
        private final PopupContainerWithArrow container;
        private final View view;
        private final PopupItem popupItem;
        private final Launcher launcher;
        private final ItemInfo itemInfo;

        public ShortcutIconBinder(PopupContainerWithArrow popupContainerWithArrow, View view, PopupItem popupItem, Launcher launcher, ItemInfo itemInfo) {
            this.container = popupContainerWithArrow;
            this.view = view;
            this.popupItem = popupItem;
            this.launcher = launcher;
            this.itemInfo = itemInfo;
        }

        @Override
        public final void run() {
            if (this.view instanceof DeepShortcutView) {
                DeepShortcutView deepShortcutView = (DeepShortcutView) this.view;
                deepShortcutView.getIconView().setBackground(this.popupItem.getIcon(this.view.getContext()));
                deepShortcutView.getBubbleText().setText(this.popupItem.getLabel(this.view.getContext()));
            } else if (this.view instanceof ImageView) {
                ImageView imageView = (ImageView) this.view;
                imageView.setImageDrawable(this.popupItem.getIcon(this.view.getContext()));
                imageView.setContentDescription(this.popupItem.getLabel(this.view.getContext()));
            }
            this.view.setTag(this.popupItem);
            this.view.setOnClickListener(this.popupItem.getClickListener(this.launcher, this.itemInfo));
        }
    }

    /**
     * Builds the data and posts each view binding to the handler, then returns Boolean.TRUE. list
     * must be non-null even when notificationItemView is null, because its size is logged and its
     * first element is read below.
     */
    private static Object populatePopup(NotificationItemView notificationItemView, List<NotificationItem> list, Launcher launcher, Handler handler, ComponentName componentName, List<String> list2, UserHandle userHandle, List<DeepShortcutView> list3, PopupContainerWithArrow popupContainerWithArrow, List<PopupItem> list4, List<View> list5, ItemInfo itemInfo) {
        if (notificationItemView != null) {
            Log.i("notification_pop_view", "notification key size:" + list.size());
            List<StatusBarNotification> notifications = PopupManager.getNotifications(list);
            List<NotificationEntry> entries = new ArrayList<>(notifications.size());
            for (int i = 0; i < notifications.size(); i++) {
                StatusBarNotification notification = notifications.get(i);
                entries.add(new NotificationEntry(launcher, notification));
            }
            handler.post(new NotificationUpdater(notificationItemView, entries));
        }
        // The first notification's shortcutId is removed from the queried shortcuts before they
        // are limited.
        List<DeepShortcutInfo> shortcuts = limitShortcuts(DeepShortcutManager.getInstance(launcher)
                .queryShortcuts(componentName, list2, userHandle), list.isEmpty() ? null : list.get(0).shortcutId);
        // Binds only as many shortcuts as there are views. For example, 4 shortcuts and 2 views
        // bind the first 2, and each rank is set to its position.
        for (int i = 0; i < shortcuts.size() && i < list3.size(); i++) {
            DeepShortcutInfo deepShortcutInfo = shortcuts.get(i);
            ShortcutInfo2 shortcutInfo2 = new ShortcutInfo2(deepShortcutInfo, launcher);
            shortcutInfo2.setIcon(LauncherIcons.createShortcutIcon(deepShortcutInfo, launcher, false));
            shortcutInfo2.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
            shortcutInfo2.rank = i;
            handler.post(new DeepShortcutBinder(popupContainerWithArrow, list3.get(i), shortcutInfo2, deepShortcutInfo));
        }
        // list5 must hold a view at every index of list4, since the two lists are paired index for
        // index.
        for (int i = 0; i < list4.size(); i++) {
            PopupItem popupItem = list4.get(i);
            handler.post(new ShortcutIconBinder(popupContainerWithArrow, list5.get(i), popupItem, launcher, itemInfo));
        }
        return Boolean.TRUE;
    }

    /**
     * Drops the shortcut with the given id, sorts the rest and keeps at most four,
     * letting dynamic shortcuts replace trailing entries while fewer than two are kept.
     */
    private static List<DeepShortcutInfo> limitShortcuts(List<DeepShortcutInfo> list, String excludedId) {
        // Only the first shortcut with a matching id is removed.
        if (excludedId != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                if (((DeepShortcutInfo) it.next()).shortcutInfo.getId().equals(excludedId)) {
                    it.remove();
                    break;
                }
            }
        }
        Collections.sort(list, shortcutComparator);
        // A list of four or fewer is returned sorted, without trimming.
        if (list.size() <= 4) {
            return list;
        }
        List<DeepShortcutInfo> limited = new ArrayList(4);
        int size = list.size();
        int dynamicCount = 0;
        // Example: sorted M1, M2, M3, M4, D1, D2, where M is a manifest shortcut and D is dynamic.
        // The first four are kept. D1 removes index 4 - 1 = 3 (M4), and D2 removes index 4 - 2 = 2
        // (M3), leaving M1, M2, D1, D2.
        for (int index = 0; index < size; index++) {
            DeepShortcutInfo deepShortcutInfo = list.get(index);
            int keptCount = limited.size();
            if (keptCount < 4) {
                limited.add(deepShortcutInfo);
                if (deepShortcutInfo.shortcutInfo.isDynamic()) {
                    dynamicCount++;
                }
            } else if (deepShortcutInfo.shortcutInfo.isDynamic() && dynamicCount < 2) {
                int nextDynamicCount = dynamicCount + 1;
                // The removed index is the kept count minus the new dynamic count, so each
                // replacement removes an earlier slot than the one before.
                limited.remove(keptCount - nextDynamicCount);
                limited.add(deepShortcutInfo);
                dynamicCount = nextDynamicCount;
            }
        }
        return limited;
    }

    /**
     * The component and user are read from itemInfo now. Everything else is captured, and no work
     * happens until the Callable is called.
     */
    public static Callable buildPopulateTask(Launcher launcher, ItemInfo itemInfo, Handler handler, PopupContainerWithArrow popupContainerWithArrow, List<String> list, List<DeepShortcutView> list2, List<NotificationItem> list3, NotificationItemView notificationItemView, List<PopupItem> list4, List<View> list5) {
        ComponentName componentName = itemInfo.getComponentName();
        UserHandle user = itemInfo.getUser();
        return () -> populatePopup(notificationItemView, list3, launcher, handler, componentName, list, user, list2, popupContainerWithArrow, list4, list5, itemInfo);
    }

    /**
     * Lays out slot kinds from top to bottom: the notification slot first if there are
     * notifications, then shortcut slots, with system items in the last slots. Shortcuts are
     * capped at two when a notification is shown and dropped when deep shortcuts are not
     * supported. The notification and shortcut slots together are capped at four.
     */
    public static Item[] buildItemLayout(Context context, List<String> shortcutIds, List<NotificationItem> notifications, List<PopupItem> systemItems) {
        boolean iconOnly = true;
        boolean hasNotification = notifications.size() > 0;
        int size = shortcutIds.size();
        if (size > 2 && hasNotification) {
            size = 2;
        }
        boolean isSupported = DeepShortcutManager.getInstance(context).isSupported();
        if (!isSupported) {
            size = 0;
        }
        int length = (hasNotification ? 1 : 0) + size;
        // Example: 5 ids, 1 notification, support on and 2 system items. size becomes 2, length
        // becomes 3, and min becomes 3 + 2 = 5, giving NOTIFICATION, SHORTCUT, SHORTCUT,
        // SYSTEM_SHORTCUT_ICON, SYSTEM_SHORTCUT_ICON.
        int min = Math.min(4, length) + systemItems.size();
        Item[] items = new Item[min];
        for (length = 0; length < min; length++) {
            items[length] = Item.SHORTCUT;
        }
        if (hasNotification) {
            items[0] = Item.NOTIFICATION;
        }
        // Null when no shortcut slot can appear. In that case system items switch to the full
        // SYSTEM_SHORTCUT layout instead of icon-only.
        Object showsShortcuts = (shortcutIds.isEmpty() || !isSupported) ? null : 1;
        for (size = 0; size < systemItems.size(); size++) {
            int i = min - 1;
            if (showsShortcuts == null) {
                iconOnly = false;
            }
            // Fills from the end backwards, so system item number size lands at index min - 1 -
            // size.
            items[i - size] = iconOnly ? Item.SYSTEM_SHORTCUT_ICON : Item.SYSTEM_SHORTCUT;
        }
        return items;
    }

    /**
     * Returns a new array in reverse order; for example, NOTIFICATION, SHORTCUT becomes SHORTCUT,
     * NOTIFICATION. A null input gives null, and the input array is not modified.
     */
    public static Item[] reverseItems(Item[] items) {
        if (items == null) {
            return null;
        }
        int length = items.length;
        Item[] reversed = new Item[length];
        for (int i = 0; i < length; i++) {
            reversed[i] = items[(length - i) - 1];
        }
        return reversed;
    }
}
