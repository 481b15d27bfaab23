/*
 * Checks connectivity using the application context held by NewsEnv. It reports true only when an
 * active network exists and is connected or connecting.
 */
package com.mi.android.newsflow.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mi.android.newsflow.env.NewsEnv;

public final class NetworkUtil {

    public static boolean isNetworkAvailable() {
        Context context = NewsEnv.getInstance().getContext();
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission, and the annotation only
        // silences the lint check for it.
        @SuppressLint("MissingPermission")
        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
        // A network still connecting counts as available. No active network gives null and so
        // false.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

}
