/*
 * Writes info and error messages under the GlobalGameFeed tag, only when that tag is loggable at
 * the matching level. logError skips null, while logInfo calls toString on its argument directly.
 */
package com.miui.home.gamebooster.prefs;

import android.util.Log;

public final class GameFeedLogger {
    public static void logInfo(Object info) {
        if (Log.isLoggable("GlobalGameFeed", Log.INFO)) {
            Log.i("GlobalGameFeed", info.toString());
        }
    }

    public static void logError(Object error) {
        if (Log.isLoggable("GlobalGameFeed", Log.ERROR) && error != null) {
            Log.e("GlobalGameFeed", error.toString());
        }
    }
}
