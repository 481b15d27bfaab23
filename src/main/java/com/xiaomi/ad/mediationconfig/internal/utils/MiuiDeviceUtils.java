/*
 * Gathers device, locale and build facts from system properties, android.os.Build, the locale,
 * telephony and the package manager, and on non-global builds from MIUI framework classes found by
 * reflection. Lookups return a fallback such as null, -1, "default", "UNKNOWN" or false instead of
 * throwing. isGlobalBuild, read from the mod_device property, picks the source for the build-type
 * checks and gates the personalized-ad and MSA package decisions.
 */
package com.xiaomi.ad.mediationconfig.internal.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.zeus.common.android.SystemPropertyUtils;
import com.miui.zeus.logging.ZeusLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class MiuiDeviceUtils {

    /**
     * Two-letter region codes; on a global build, a known region outside this set allows
     * personalized ads without consulting the system setting.
     */
    private static final Set<String> EU_COUNTRY_CODES = new HashSet<>(
            Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR",
                    "GB", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT",
                    "RO", "SE", "SI", "SK")
    );

    /**
     * Tries ro.miui.region, then the first LocaleList entry on API 24 and up, then the default
     * Locale; an empty property with locale en_US gives "US". It can still return an empty string.
     */
    public static String getRegion() {
        String regionProperty = SystemPropertyUtils.get("ro.miui.region", "");
        if (TextUtils.isEmpty(regionProperty)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = LocaleList.getDefault();
                if (localeList.size() > 0) {
                    regionProperty = localeList.get(0).getCountry();
                }
            }
            if (TextUtils.isEmpty(regionProperty)) {
                regionProperty = Locale.getDefault().getCountry();
            }
        }
        return regionProperty;
    }

    public static String getMccMnc(Context context) {
        if (context == null) {
            return null;
        }
        // Any failure from the telephony service is logged and yields null.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = telephonyManager.getSubscriberId();
            // Takes the first five digits of the subscriber ID, which are the MCC plus a two-digit
            // MNC; "310260123456789" gives "31026".
            if (!TextUtils.isEmpty(imsi) && imsi.length() >= 5) {
                return imsi.substring(0, 5);
            }
        } catch (Exception e) {
            Log.e(ContentValues.TAG, "Get MCC/MNC exception", e);
        }
        return null;
    }

    /**
     * Returns the calling package's versionCode, or -1 for a null context or a package the manager
     * can't find.
     */
    public static int getAppVersionCode(Context context) {
        if (context == null) {
            return -1;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(ContentValues.TAG, "getAppVersion", e);
        }
        return -1;
    }

    public static String getLocaleString() {
        return Locale.getDefault() != null ? Locale.getDefault().toString() : "";
    }

    public static String getCarrierName() {
        String carrier = SystemPropertyUtils.get("ro.carrier.name", "");
        if (!TextUtils.isEmpty(carrier)) {
            return carrier;
        }
        return "default";
    }

    /**
     * On global builds the global package name is returned only when it is installed with
     * application info; otherwise the system package name is the default.
     */
    public static String getMsaPackageName(Context context) {
        if (isGlobalBuild()) {
            PackageInfo info = getPackageInfoOrNull(context, "com.miui.msa.global");
            if (info != null && info.applicationInfo != null) {
                return "com.miui.msa.global";
            }
        }
        return "com.miui.systemAdSolution";
    }

    /**
     * Prefers the application context; a null context, or one whose getApplicationContext is null,
     * is returned unchanged.
     */
    public static Context resolveAppContext(Context context) {
        return (context == null || context.getApplicationContext() == null) ?
                context : context.getApplicationContext();
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getIncrementalVersion() {
        return TextUtils.isEmpty(Build.VERSION.INCREMENTAL) ? "UNKNOWN" : Build.VERSION.INCREMENTAL;
    }

    /**
     * Swallows every exception, including the not-found case and a null context, and returns null.
     */
    private static PackageInfo getPackageInfoOrNull(Context context, String pkgName) {
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false on non-global builds and true when ro.miui.region holds a code outside
     * EU_COUNTRY_CODES; a missing, "unknown" or listed region falls back to the MIUI
     * personalized-ad setting.
     */
    public static boolean isGlobalPersonalizedAdAllowed(Context context) {
        if (!isGlobalBuild()) {
            return false;
        }
        String region = SystemPropertyUtils.get("ro.miui.region", "unknown");
        if (!TextUtils.isEmpty(region) && !TextUtils.equals(region, "unknown")) {
            if (!EU_COUNTRY_CODES.contains(region)) {
                return true;
            }
        }
        return encapMiSettingAdExpt(context);
    }

    /**
     * Calls MiuiSettings.Ad.isPersonalizedAdEnabled by reflection; a missing class or method, a
     * non-Boolean result or any thrown exception, including one from a null context, gives false.
     */
    private static boolean encapMiSettingAdExpt(Context context) {
        try {
            Class c = Class.forName("android.provider.MiuiSettings$Ad");
            Method m = c.getDeclaredMethod("isPersonalizedAdEnabled", new Class[]{ContentResolver.class});
            Object result = m.invoke(null, context.getContentResolver());
            if (result instanceof Boolean) {
                return (Boolean) result;
            }
        } catch (Exception e) {
            ZeusLogger.logException(ContentValues.TAG, "isPersonalizedAdEnabled exception: ", e);
        }
        return false;
    }

    /**
     * Checks alpha before stable before development, so a build reporting more than one flag gets
     * the first match; none gives "UNKNOWN".
     */
    public static String getBuildType() {
        if (isAlphaBuild()) {
            return "A";
        } else if (isStableBuild()) {
            return "S";
        } else if (isDevelopmentBuild()) {
            return "D";
        }

        return "UNKNOWN";
    }

    /**
     * True when mod_device contains "_global"; an unset property reads as empty and gives false.
     */
    public static boolean isGlobalBuild() {
        String device = SystemPropertyUtils.get("ro.product.mod_device", "");
        return device.contains("_global");
    }

    /**
     * Throws when called on the main looper's thread, which guards blocking work.
     */
    public static void checkNotOnMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Should not run on main thread.");
        }
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Global builds decide from mod_device containing "_alpha"; others read
     * miui.os.Build.IS_ALPHA_BUILD, and any reflection failure gives false.
     */
    private static boolean isAlphaBuild() {
        try {
            if (isGlobalBuild()) {
                String device = SystemPropertyUtils.get("ro.product.mod_device", "");
                return device.contains("_alpha");
            }
            Class c = Class.forName("miui.os.Build");
            Field f = c.getField("IS_ALPHA_BUILD");
            Object b = f.get(null);
            if (b instanceof Boolean) {
                return (Boolean) b;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static boolean isDevelopmentBuild() {
        try {
            if (isGlobalBuild()) {
                // Global builds count as development when INCREMENTAL matches the three-number
                // pattern below, optionally ending in -internal.
                return !TextUtils.isEmpty(Build.VERSION.INCREMENTAL)
                        && Build.VERSION.INCREMENTAL.matches("\\d+.\\d+.\\d+(-internal)?");
            }
            Class c = Class.forName("miui.os.Build");
            Field f = c.getField("IS_DEVELOPMENT_VERSION");
            Object b = f.get(null);
            if (b instanceof Boolean) {
                return (Boolean) b;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static boolean isStableBuild() {
        try {
            if (isGlobalBuild()) {
                // A global build counts as stable only when Build.TYPE is "user" and it isn't a
                // development build.
                return "user".equals(Build.TYPE) && !isDevelopmentBuild();
            }
            Class c = Class.forName("miui.os.Build");
            Field f = c.getField("IS_STABLE_VERSION");
            Object b = f.get(null);
            if (b instanceof Boolean) {
                return (Boolean) b;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
