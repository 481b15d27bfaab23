package com.miui.home.launcher.badge;

import com.miui.home.launcher.notification.NotificationItem;
import com.miui.home.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.List;

/** The notifications an app (package and user) shows, counted on its icon. */
public class BadgeInfo {
    public final PackageUserKey packageUserKey;
    public final List<NotificationItem> notifications = new ArrayList<>();

    public BadgeInfo(PackageUserKey packageUserKey) {
        this.packageUserKey = packageUserKey;
    }

    public int getCount() {
        return notifications.size();
    }
}
