/*
 * Keeps process-wide shared state: the application context, a weak reference to the first Activity
 * seen, a random session id and a handler for the main thread.
 */
package com.miui.zeus.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.common.android.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.UUID;

public final class GlobalHolder2 {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Context appContext;
    private static WeakReference<Activity> activityRef;
    private static String sessionId;

    public static Context getAppContext() {
        // Callers such as PreferenceStore depend on init having run first; otherwise this throws
        // instead of returning null.
        if (appContext == null) {
            throw new IllegalStateException("GlobalHolder should be init before using");
        }

        return appContext;
    }

    /**
     * Each field is set only while still unset, so repeated calls are harmless and the first
     * context passed wins; a later Activity never replaces the stored one.
     */
    public static void init(Context context) {
        if (appContext == null) {
            appContext = AndroidUtils.getAppContext(context);
        }

        if (activityRef == null && context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }

        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }

    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
