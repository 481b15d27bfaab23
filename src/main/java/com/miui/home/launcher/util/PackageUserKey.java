/*
 * Keys notifications and launcher items by package and user so that the two can be matched, adding
 * the class name only for the contacts dialer component. fromItemInfo and
 * fromStatusBarNotification build keys, and updateFromItemInfo refills an existing key for deep
 * shortcuts. Both init methods set the fields and the cached hash together. Notifications posted
 * by the telecom package are keyed as the dialer, and those posted by com.xiaomi.xmsf are keyed by
 * the target package read from the notification when there is one.
 */
package com.miui.home.launcher.util;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.util.ReflectUtils;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;

import java.util.Arrays;

@TargetApi(21)
public final class PackageUserKey {
    private static final ComponentName dialerComponent = new ComponentName("com.android.contacts", "com.android.contacts.activities.TwelveKeyDialer");
    /**
     * Set only by the init methods; assigning the public fields directly leaves it stale and
     * breaks lookups in hash-based collections.
     */
    private int cachedHash;
    public String packageName;
    public String className;
    public UserHandle user;


    public PackageUserKey(String packageName, UserHandle user) {
        initWithPackage(packageName, user);
    }

    private PackageUserKey(String packageName, UserHandle user, String className) {
        initWithClass(packageName, user, className);
    }

    public static PackageUserKey fromItemInfo(ItemInfo info) {
        // The dialer keeps its class name, so its key differs from the keys of other
        // com.android.contacts activities.
        if (info.getTargetComponent().equals(dialerComponent)) {
            return new PackageUserKey(info.getTargetComponent().getPackageName(), info.getUser(), info.getTargetComponent().getClassName());
        }
        return new PackageUserKey(info.getTargetComponent().getPackageName(), info.getUser());
    }

    public static PackageUserKey fromStatusBarNotification(StatusBarNotification notification) {
        String sbnPackageName = notification.getPackageName();
        if ("com.android.server.telecom".equals(sbnPackageName)) {
            // Telecom notifications become a dialer key, which matches the key fromItemInfo builds
            // for the dialer item.
            return new PackageUserKey("com.android.contacts", notification.getUser(), dialerComponent.getClassName());
        }
        if ("com.xiaomi.xmsf".equals(sbnPackageName)) {
            // Read through reflection; when the field or the target package comes back null, the
            // key falls back to the xmsf package itself.
            Object extraNotification = ReflectUtils.getFieldValue(notification.getNotification(), "extraNotification");
            if (extraNotification != null) {
                String targetPkg = (String) ReflectUtils.invokeMethod(extraNotification, "getTargetPkg", null, null);
                if (targetPkg != null) {
                    return new PackageUserKey(targetPkg, notification.getUser());
                }
            }
            return new PackageUserKey(notification.getPackageName(), notification.getUser());
        }
        return new PackageUserKey(notification.getPackageName(), notification.getUser());
    }



    private void initWithPackage(String packageName, UserHandle user) {
        this.packageName = packageName;
        this.user = user;
        this.className = null;
        this.cachedHash = Arrays.hashCode(new Object[]{packageName, user});
    }

    private void initWithClass(String packageName, UserHandle user, String className) {
        this.packageName = packageName;
        this.user = user;
        this.className = className;
        // The three-element hash differs from the two-element one even when className is null,
        // which agrees with equals also comparing className.
        this.cachedHash = Arrays.hashCode(new Object[]{packageName, user, className});
    }

    public final boolean updateFromItemInfo(ItemInfo info) {
        // Returns false and leaves the key unchanged for anything that is not a deep shortcut.
        if (!DeepShortcutManager.isDeepShortcut(info)) {
            return false;
        }
        if (dialerComponent.equals(info.getTargetComponent())) {
            initWithClass(info.getTargetComponent().getPackageName(), info.getUser(), info.getTargetComponent().getClassName());
        } else {
            initWithPackage(info.getTargetComponent().getPackageName(), info.getUser());
        }
        return true;
    }

    public final boolean equals(Object o) {
        if (!(o instanceof PackageUserKey)) {
            return false;
        }
        PackageUserKey other = (PackageUserKey) o;
        // Package and class names are compared null-safely, but user is dereferenced directly, so
        // this key's user must not be null.
        if (TextUtils.equals(this.packageName, other.packageName) && this.user.equals(other.user) && TextUtils.equals(this.className, other.className)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        return this.cachedHash;
    }

    @Override
    public final String toString() {
        return "PackageUserKey{mPackageName='" + this.packageName + '\'' + ", mUser=" + this.user + ", mHashCode=" + this.cachedHash + ", mClassName='" + this.className + '\'' + '}';
    }
}
