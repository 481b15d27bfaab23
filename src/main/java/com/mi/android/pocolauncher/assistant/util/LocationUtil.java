/*
 * Reports whether the network location provider is enabled, reading the secure system settings
 * through the given context's ContentResolver.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * 定位util
 */

public final class LocationUtil {

    public static boolean isNetworkLocationEnabled(Context context) {
        return Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.NETWORK_PROVIDER);
    }


}
