/*
 * Reports whether the active network is connected or connecting, looking it up through the
 * application context.
 */
package com.mi.android.globallaunches.commonlib.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        // A null context reports no network. An Activity is swapped for its Application before the
        // connectivity service is fetched.
        if (context == null) {
            return false;
        }

        Context applicationContext = context;

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            applicationContext = activity.getApplication();
        }

        ConnectivityManager mgr = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
