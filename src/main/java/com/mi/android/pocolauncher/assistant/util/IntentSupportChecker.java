package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.content.Intent;

/**
 * Tells whether an intent can be started: some activity on the device resolves it.
 */
public final class IntentSupportChecker {

    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
