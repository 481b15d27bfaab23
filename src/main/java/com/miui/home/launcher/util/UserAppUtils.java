/*
 * Resolves app icons and launcher activities across user profiles. getBadgedIcon adds the profile
 * badge to icons of other users. queryActivities resolves an intent for a user id and falls back
 * to a plain query on failure. getLauncherActivities turns activity lists into AppKey entries,
 * using a package-manager query before Lollipop and launcher-apps lists from Lollipop on.
 */
package com.miui.home.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.miui.home.launcher.AppKey;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.launcher.utils.PortableUtilsInRom;

import java.util.ArrayList;
import java.util.List;

public final class UserAppUtils {
    public static Drawable getBadgedIcon(Context context, Drawable icon, UserHandle userHandle) {
        // Icons of the launcher's own user are returned unchanged, and so is every icon below
        // Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Process.myUserHandle().equals(userHandle)) {
            Bitmap iconBitmap;
            if (icon instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                // A bitmap icon is copied into a mutable bitmap at the display density, so the
                // badge is applied to the copy and the caller's bitmap is left as it was.
                iconBitmap = bitmap.copy(bitmap.getConfig(), true);
                iconBitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
                icon = new BitmapDrawable(context.getResources(), iconBitmap);
            }
            try {
                return context.getPackageManager().getUserBadgedIcon(icon, userHandle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return icon;
    }

    public static List<ResolveInfo> queryActivities(Context context, Intent intent, int flag, int userId) {
        try {
            // Any failure of the cross-user query falls back to the current user's query, where
            // userId is not applied.
            return PortableUtilsInRom.queryIntentActivitiesAsUser(context, intent, flag, userId);
        } catch (Exception e) {
            return context.getPackageManager().queryIntentActivities(intent, flag);
        }
    }

    public static List<AppKey> getLauncherActivities(Context context, String pkg, UserHandle user) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int i;
            // A null user means the launcher's own user. Every result is tagged with that user,
            // and this query lists all launcher activities without filtering by pkg.
            if (user == null) {
                user = Process.myUserHandle();
            }
            List<AppKey> components = new ArrayList<>();
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
            int infoSize = infos.size();
            i = 0;
            while (i < infoSize) {
                components.add(new AppKey(new ComponentName(infos.get(i).activityInfo.packageName, infos.get(i).activityInfo.name), user));
                i++;
            }
            return components;
        }
        ArrayList<AppKey> components2 = new ArrayList<>();
        // With no user given, the activities of every profile are collected, in the order the
        // profiles are returned.
        if (user != null) {
            addActivities(components2, LauncherAppsCompat.getInstance(context).getActivityList(pkg, user));
        } else {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            List<UserHandle> userProfiles = userManager.getUserProfiles();
            for (int i = 0; i < userProfiles.size(); i++) {
                addActivities(components2, LauncherAppsCompat.getInstance(context).getActivityList(pkg, userProfiles.get(i)));
            }
        }
        return components2;
    }

    private static void addActivities(List<AppKey> components, List<LauncherActivityInfo> infos) {
        for (LauncherActivityInfo info : infos) {
            // Each key takes its user from the activity info, not from the requested user.
            components.add(new AppKey(info.getComponentName(), info.getUser()));
        }
    }
}
