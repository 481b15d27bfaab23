package com.miui.home.launcher.notification;

public class NotificationEntry {
}
