/*
 * Package-state helpers: asking the market SDK to refresh app enable states, marking a package as
 * deleted through the launcher's packages provider, and matching the com.android.stk package name.
 */
package com.miui.home.launcher.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.market.sdk.MarketManager;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.MainApplication;

public final class PackageStateUtils {
    /**
     * Read once when the class loads; a later change to the system setting is not seen while this
     * class stays loaded.
     */
    private static final boolean hasUpdateState = TextUtils.equals("true", Settings.System.getString(MainApplication.getInstance().getContentResolver(), "has_update_application_state"));

    public static void updateMarketEnableState() {
        // The refresh is requested only while the setting is not "true".
        if (!hasUpdateState) {
            MarketManager.getManager(MainApplication.getInstance()).updateApplicationEnableState();
        }
    }

    public static void deleteFromDb(Context context, String packageName, UserHandle user) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", packageName);
        contentValues.put("delete", Boolean.valueOf(true));
        // A null user is recorded under the serial number of the process's own user.
        contentValues.put("profileId", Long.valueOf(((UserManager) context.getSystemService(Context.USER_SERVICE)).getSerialNumberForUser(user == null ? Process.myUserHandle() : user)));
        resolver.update(LauncherSettings.Packages.CONTENT_URI, contentValues, null, null);
    }


    public static boolean isStkPackage(String packageName){
        return "com.android.stk".equals(packageName);
    }
}
