package com.miui.home.launcher.notification;

public class NotificationListener extends android.service.notification.NotificationListenerService {
}
