package com.mi.android.globallaunches.commonlib.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public final class IntentUtils {

    /**
     * 确保 Intent 启动 Activity 行为不会crash
     *
     * @param context 上下文
     * @param intent  启动 Intent
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            // NEW_TASK replaces any flags already set and is required to start from the
            // application context. Only ActivityNotFoundException is caught.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
