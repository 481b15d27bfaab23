/*
 * Reports whether the device has an active network that is both available and connected, returning
 * false when the connectivity service is missing or no network is active.
 */
package com.xiaomi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    public static int bufferSize = 1024;

    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null)
            return false;

        NetworkInfo net = cm.getActiveNetworkInfo();

        return net != null && net.isAvailable() && net.isConnected();

    }
}
