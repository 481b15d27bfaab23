/*
 * Copies the key, title, text, icon and content intent of a posted notification once, in the
 * constructor, so later changes to the notification are not reflected here.
 */
package com.miui.home.launcher.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.service.notification.StatusBarNotification;

import com.miui.home.launcher.Launcher;

/** What the popup's notification row shows of a notification, and what a tap on it starts. */
public class NotificationEntry {
    public final String key;
    public final CharSequence title;
    public final CharSequence text;
    public final Drawable icon;
    public final PendingIntent intent;

    public NotificationEntry(Launcher launcher, StatusBarNotification notification) {
        Notification n = notification.getNotification();
        key = notification.getKey();
        title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
        text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        // Prefers the large icon and falls back to the small one. The drawable is loaded with the
        // launcher as context and stays null when neither icon is set.
        Icon large = n.getLargeIcon() != null ? n.getLargeIcon() : n.getSmallIcon();
        icon = large != null ? large.loadDrawable(launcher) : null;
        intent = n.contentIntent;
    }
}
