/*
 * Two checks of the active network through ConnectivityManager: one asks NetworkInfo.isAvailable,
 * the other asks isConnected. Both return false for a null context, for no active network, or when
 * the lookup throws.
 */
package com.mi.game.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
  public static boolean isNetworkAvailable(Context paramContext) {
    if (paramContext == null) {
      return false;
    }

    ConnectivityManager cm = (ConnectivityManager) paramContext
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null manager skips the lookup and falls through to false.
    if (cm != null) {
      try {
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable()) {
          return true;
        }
      } catch (Exception e) {
        return false;
      }
    }
    return false;
  }

  public static boolean isNetworkConnected(Context context) {
    if (context == null) {
      return false;
    }

    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = null;
    try {
      // A null manager throws here and is caught, which leaves activeNetwork null and the result
      // false.
      activeNetwork = cm.getActiveNetworkInfo();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return activeNetwork != null && activeNetwork.isConnected();
  }
}
