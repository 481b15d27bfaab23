/*
 * Answers connectivity questions from the active network that ConnectivityManager reports; both
 * public methods go through getActiveNetworkInfo, so a missing service or no active network counts
 * as offline.
 */
package com.miui.zeus.columbus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network that is still connecting is not counted as available.
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", "ethernet" or "other"; "none" when offline.
     */
    public static String getConnectionType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Types other than Wi-Fi, mobile and Ethernet, such as Bluetooth or VPN, fall to "other".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
