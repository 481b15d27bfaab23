package com.miui.launcher.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.WindowConfiguration;
import android.content.Context;
import android.os.Handler;

public final class ActivityUtilsCompat {

    private ActivityUtilsCompat() {
    }

    /**
     * Options with the given enter and exit animations; the handler is where the framework may
     * report the animation's start.
     */
    public static ActivityOptions makeCustomAnimation(Context context, int enterResId, int exitResId, Handler handler) {
        return ActivityOptions.makeCustomAnimation(context, enterResId, exitResId);
    }

    /**
     * True when the activity runs in the home task stack.
     */
    public static boolean inHomeStack(Activity activity) {
        return activity.getResources().getConfiguration().windowConfiguration.getActivityType()
                == WindowConfiguration.ACTIVITY_TYPE_HOME;
    }
}
