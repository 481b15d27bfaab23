package com.miui.zeus.columbus.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.miui.zeus.columbus.common.GlobalHolder;

import java.util.Locale;

/**
 * App, package and locale facts that the ad requests and tracking send.
 */
public final class AppUtils {
    private AppUtils() {
    }

    public static Context getApplicationContext(Context context) {
        Context appContext = context.getApplicationContext();
        return appContext != null ? appContext : context;
    }

    public static Context requireContext(Context context) {
        if (context == null) {
            throw new IllegalStateException("context is null, call AdGlobalSdk.initialize first");
        }
        return context;
    }

    /**
     * Version code of an installed package, -1 when it is not installed.
     */
    public static int getPackageVersion(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info != null ? info.versionCode : -1;
    }

    /**
     * Version name of an installed package, "" when it is not installed.
     */
    public static String getAppVersion(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Language and country of the default locale, e.g. "en_IN".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent", "");
    }

    /**
     * MCC and MNC of the SIM operator, "" without a SIM.
     */
    public static String getServiceProvider(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager != null ? telephonyManager.getSimOperator() : null;
        return operator != null ? operator : "";
    }

    /**
     * True when the package was installed as part of the system image. An unknown package, or an
     * SDK that is not initialized, gives false.
     */
    public static boolean isPreInstall(String packageName) {
        try {
            ApplicationInfo info = GlobalHolder.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 1 when this app is installed on external storage, otherwise 0.
     */
    public static int getInstallLocation(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 ? 1 : 0;
    }
}
