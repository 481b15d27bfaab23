/*
 * Checks and requests runtime permissions through the support library. The one-argument
 * requestPermissions reads the app's own manifest permissions, keeps those whose base protection
 * level is dangerous and not yet granted, and hands them to the array overload. That overload
 * filters again and makes a single system request under REQUEST_CODE.
 */
package com.mi.android.globallaunches.commonlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtil {
    /**
     * Results come back in the activity's onRequestPermissionsResult with this code.
     */
    public static final int REQUEST_CODE = 100;

    private PermissionUtil() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the dangerous permissions that the app's manifest declares and that are not yet
     * granted; nothing is asked when all are held.
     */
    public static void requestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        try {
            PackageManager pm = activity.getPackageManager();
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Null when the manifest declares no permissions.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (isDangerous(pm, permission) && !hasPermission(activity, permission)) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package can't be found, nothing is requested.
            return;
        }
        // An empty array is accepted; the overload then makes no request.
        requestPermissions(activity, missing.toArray(new String[0]));
    }

    /**
     * Only the permissions not yet granted are asked for.
     */
    public static void requestPermissions(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            // protectionLevel mixes the base level with flag bits. Masking keeps only the base, so
            // a dangerous permission with extra flags still counts.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // A permission the system doesn't know is treated as not dangerous, so it is never
            // asked for.
            return false;
        }
    }
}
