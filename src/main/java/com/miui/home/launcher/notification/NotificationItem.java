/*
 * Pairs a notification's key with the shortcut id it carries, which is null when it names none.
 */
package com.miui.home.launcher.notification;

import android.service.notification.StatusBarNotification;

/** A notification's key, and the app shortcut it stands for, if any. */
public class NotificationItem {
    public final String notificationKey;
    public final String shortcutId;

    public NotificationItem(StatusBarNotification notification) {
        notificationKey = notification.getKey();
        shortcutId = notification.getNotification().getShortcutId();
    }

    /**
     * Equality and hash use the key alone, so two items for the same key count as one even if
     * their shortcut ids differ.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof NotificationItem && ((NotificationItem) o).notificationKey.equals(notificationKey);
    }

    @Override
    public int hashCode() {
        return notificationKey.hashCode();
    }
}
