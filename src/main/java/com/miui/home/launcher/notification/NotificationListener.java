package com.miui.home.launcher.notification;

import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.miui.home.launcher.popup.PopupManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The system's notifications, for the badges on icons and the popup's notification row: while
 * the launcher runs, each posted or removed notification reaches its PopupManager on the main
 * thread.
 */
public class NotificationListener extends NotificationListenerService {
    private static NotificationListener sInstance;
    private static PopupManager sPopupManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The launcher's popup manager hears the notifications from now on; they are read again. */
    public static void setPopupManager(PopupManager popupManager) {
        sPopupManager = popupManager;
        if (popupManager != null && sInstance != null) {
            popupManager.refresh();
        }
    }

    /** A stopped launcher hears nothing; it reads them all again when it comes back. */
    public static void onLauncherStop() {
        sPopupManager = null;
    }

    /** The notifications shown now; none while no listener is connected. */
    public static List<StatusBarNotification> getActiveNotificationList() {
        if (sInstance == null) {
            return Collections.emptyList();
        }
        StatusBarNotification[] active = sInstance.getActiveNotifications();
        return active != null ? Arrays.asList(active) : Collections.emptyList();
    }

    public static List<StatusBarNotification> getNotificationsForKeys(List<String> keys) {
        if (sInstance == null || keys.isEmpty()) {
            return new ArrayList<>();
        }
        StatusBarNotification[] found = sInstance.getActiveNotifications(keys.toArray(new String[0]));
        return found != null ? new ArrayList<>(Arrays.asList(found)) : new ArrayList<>();
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        sInstance = this;
        mainHandler.post(() -> setPopupManager(sPopupManager));
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        sInstance = null;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        mainHandler.post(() -> {
            if (sPopupManager != null) {
                sPopupManager.onNotificationPosted(notification);
            }
        });
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        mainHandler.post(() -> {
            if (sPopupManager != null) {
                sPopupManager.onNotificationRemoved(notification);
            }
        });
    }
}
