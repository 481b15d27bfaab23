package com.mi.android.globallaunches.commonlib.util;

import android.content.Context;
import android.os.Build;

import com.mi.android.globallaunches.commonlib.SystemPropertiesCompat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Region and language of the device. The region comes from the ROM's region property and, where
 * that is absent, from the country of the current locale.
 */
public final class LocaleUtils {
    /**
     * Regions where tracking and remote switches stay off (the European Economic Area, the United
     * Kingdom and Switzerland).
     */
    private static final Set<String> RESTRICTED_REGIONS = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));

    private LocaleUtils() {
    }

    /**
     * The locale of the context's configuration; a null context gives the default locale.
     */
    public static Locale getCurrentLocale(Context context) {
        if (context != null && context.getResources() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return context.getResources().getConfiguration().getLocales().get(0);
            }
            return context.getResources().getConfiguration().locale;
        }
        return Locale.getDefault();
    }

    /**
     * Upper-case region code, e.g. "IN"; "" when neither the property nor the locale has one.
     */
    public static String getRegion(Context context) {
        String region = SystemPropertiesCompat.get("ro.miui.region", "");
        if (region.isEmpty()) {
            region = getCountry(context);
        }
        return region.toUpperCase(Locale.US);
    }

    public static String getLanguage(Context context) {
        return getCurrentLocale(context).getLanguage();
    }

    public static String getCountry(Context context) {
        return getCurrentLocale(context).getCountry();
    }

    /**
     * Language and country as in "en_IN".
     */
    public static String getLocale(Context context) {
        return getCurrentLocale(context).toString();
    }

    public static boolean isRestrictedRegion(Context context) {
        return RESTRICTED_REGIONS.contains(getRegion(context));
    }

    public static boolean isBlockedRegion(Context context) {
        return isRestrictedRegion(context);
    }

    /**
     * True where the region is unknown or restricted: the game feed (its one caller) loads only
     * where this is false.
     */
    public static boolean isSupported(Context context) {
        return getRegion(context).isEmpty() || isRestrictedRegion(context);
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !NetworkUtils.isNetworkAvailable(context);
    }
}
