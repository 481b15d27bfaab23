package com.mi.launcher.analytics;

import android.content.Context;
import android.os.Build;

import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands the launcher's events to the analytics SDK. Nothing is sent before init, nor while
 * tracking or upload is switched off; user properties also need the Firebase switch.
 */
public final class AnalyticsTracker {
    private static final Map<String, String> commonParams = new LinkedHashMap<>();
    private static Tracker tracker;
    private static volatile boolean trackingEnabled = true;
    private static volatile boolean uploadEnabled = true;
    private static volatile boolean firebaseEnabled = true;

    private AnalyticsTracker() {
    }

    /**
     * Starts tracking; every event then carries the region, device and user id given here.
     */
    public static synchronized void init(Context context, String region, String model, String version, String uuid) {
        commonParams.clear();
        commonParams.put("region", region);
        commonParams.put("model", model);
        commonParams.put("version", version);
        commonParams.put("uuid", uuid);
        tracker = Analytics.getInstance(context).getTracker(context.getPackageName());
    }

    /**
     * As above for the launcher flavours: the global launcher or the ROM's own.
     */
    public static synchronized void init(Context context, String region, boolean pocoLauncher, boolean miuiLauncher, String uuid) {
        init(context, region, Build.MODEL, Build.VERSION.INCREMENTAL, uuid);
        commonParams.put("launcher", pocoLauncher ? "poco" : miuiLauncher ? "miui" : "other");
    }

    public static void setTrackingEnabled(boolean enabled) {
        trackingEnabled = enabled;
    }

    public static void setEnabled(boolean enabled) {
        setTrackingEnabled(enabled);
    }

    public static void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
    }

    public static void setFirebaseEnabled(boolean enabled) {
        firebaseEnabled = enabled;
    }

    public static boolean isEnabled() {
        return tracker != null && trackingEnabled && uploadEnabled;
    }

    public static void setUserProperty(String name, String value) {
        if (firebaseEnabled) {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("name", name);
            params.put("value", value);
            track("user_property", params);
        }
    }

    /**
     * Sends one event with its values and the common ones; dropped while tracking is off.
     */
    static synchronized void track(String event, Map<String, Object> params) {
        if (!isEnabled()) {
            return;
        }
        Action action = Actions.newCustomAction();
        for (Map.Entry<String, String> entry : commonParams.entrySet()) {
            action.addParam(entry.getKey(), String.valueOf(entry.getValue()));
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                action.addParam(entry.getKey(), ((Number) value).intValue());
            } else if (value instanceof Long) {
                action.addParam(entry.getKey(), (long) (Long) value);
            } else {
                action.addParam(entry.getKey(), String.valueOf(value));
            }
        }
        tracker.track(event, action);
    }
}
