/*
 * Static helpers that check and request the runtime permissions and the notification-listener
 * access. Checks compare against 0, the granted result. Requests pass fixed request codes, 2 for
 * call phone and 3 for storage, which the activity's result callback must match.
 */
package com.miui.home.launcher.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

import java.util.ArrayList;

public final class PermissionUtils {
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final String[] CALL_PHONE_PERMISSIONS = {Manifest.permission.CALL_PHONE};

    public static void requestCallPhonePermission(Activity activity) {
        String[] permissions = CALL_PHONE_PERMISSIONS;
        // Below Android M permissions are granted at install, so nothing is requested. Only
        // permissions not yet granted are asked for, and when all are granted no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> notGranted = new ArrayList<>();
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != 0) {
                    notGranted.add(permission);
                }
            }
            if (!notGranted.isEmpty()) {
                String[] notGrantedArray = new String[notGranted.size()];
                notGranted.toArray(notGrantedArray);
                ActivityCompat.requestPermissions(activity, notGrantedArray, 2);
            }
        }
    }

    public static boolean isPermissionRequestEnabled() {
        // Defaults to true when the preference has never been written.
        return DefaultPrefManager.sInstance.getBoolean("request_permission", true);
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        // When LauncherUtils2 reports an exemption the result is true. Otherwise this app's own
        // package must appear among the enabled listener packages.
        return LauncherUtils2.isNotificationAccessExempt() ? true : NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void requestStoragePermission(Context context) {
        try {
            // Only read access is requested. A context that is not an Activity makes the cast
            // throw; the exception is logged and nothing is requested.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasCallPhonePermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, CALL_PHONE_PERMISSIONS[0]) == 0;
    }

    public static boolean hasContactsPermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == 0;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == 0;
    }

    public static void openNotificationListenerSettings(Activity activity) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        try {
            // Exceptions from startActivity, such as no activity handling the settings action, are
            // logged and not rethrown.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
