/*
 * Stores the app key, secret and SDK flag, and keeps the DEBUG and USE_STAGING switches, which
 * persist across restarts. initialize restores the last saved switch values from private shared
 * preferences, then registers a broadcast receiver that flips them at runtime and saves each
 * command so the next initialize can restore it.
 */
package com.miui.zeus.columbus.common;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.miui.zeus.columbus.util.AppUtils;
import com.miui.zeus.columbus.util.Logger2;
import com.xiaomi.utils.Version;

public class SdkConfig {

    public static String APP_KEY = null;
    public static String APP_SECRET = null;
    public static boolean IS_SDK = false;

    /**
     * ad sdk version
     */
    public static final Version SDK_VERSION = new Version(1, 2, 8, 1);

    public static final int API_LEVEL = 1;

    public static boolean DEBUG = false;
    public static boolean USE_STAGING = false;

    private static final String DEBUGGER_MODE_FILE = "debugger_mode_file";
    private static final String DEBUGGER_MODE_KEY = "debugger_mode";
    private static final String DEBUGGER_STAGE_KEY = "debugger_stage";
    private static final String TAG = "SdkConfig";
    /**
     * Guards registration so repeated initialize calls register the receiver only once; later
     * calls still overwrite the key, secret and flag and reread the saved modes.
     */
    private static volatile boolean sIsRegistered = false;
    private static Context sContext = null;

    private static String getSavedDebuggerMode(Context context, String key) {
        return context.getSharedPreferences(DEBUGGER_MODE_FILE, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    /**
     * The order matters: the context must be stored before setInitDebugMode reads preferences
     * through sContext, and GlobalHolder must hold it before registerDebugReceiver fetches the
     * context from there.
     */
    public static void initialize(Context context, String appKey, String appSecret, boolean isSdk) {
        APP_SECRET = appSecret;
        APP_KEY = appKey;
        IS_SDK = isSdk;
        sContext = AppUtils.requireContext(context);
        GlobalHolder.setApplicationContext(sContext);
        setInitDebugMode();
        registerDebugReceiver();
    }

    private static void registerDebugReceiver() {
        if (sIsRegistered) {
            return;
        }
        sIsRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.ad.intent.DEBUG_ON");
        filter.addAction("com.xiaomi.ad.intent.DEBUG_OFF");
        filter.addAction("com.xiaomi.ad.intent.STAGING_ON");
        filter.addAction("com.xiaomi.ad.intent.STAGING_OFF");
        // Only senders holding the DUMP permission can deliver these actions, and onReceive runs
        // on the shared background handler instead of the main thread.
        GlobalHolder.getApplicationContext().registerReceiver(RECEIVER, filter, Manifest.permission.DUMP,
                GlobalHolder.getBackgroundHandler());
    }

    private static final BroadcastReceiver RECEIVER = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String command = intent.getAction();
                Logger2.debug(TAG, "command = " + command);
                // The action string itself is stored as the value, under one key for debug and
                // another for staging, so the two settings are kept independently.
                if ("com.xiaomi.ad.intent.DEBUG_ON".equals(command)) {
                    saveDebuggerMode(context, DEBUGGER_MODE_KEY, command);
                    DEBUG = true;
                    Logger2.enableDebug();
                } else if ("com.xiaomi.ad.intent.DEBUG_OFF".equals(command)) {
                    saveDebuggerMode(context, DEBUGGER_MODE_KEY, command);
                    DEBUG = false;
                    Logger2.disableDebug();
                } else if ("com.xiaomi.ad.intent.STAGING_ON".equals(command)) {
                    saveDebuggerMode(context, DEBUGGER_STAGE_KEY, command);
                    USE_STAGING = true;
                } else if ("com.xiaomi.ad.intent.STAGING_OFF".equals(command)) {
                    saveDebuggerMode(context, DEBUGGER_STAGE_KEY, command);
                    USE_STAGING = false;
                }
            } catch (Exception e) {
                Logger2.error(TAG, "DebugReceiver e : ", e);
            }
        }
    };

    /**
     * apply writes to disk asynchronously, but a later getSavedDebuggerMode in the same process
     * already sees the new value.
     */
    static void saveDebuggerMode(Context context, String key, String mode) {
        context.getSharedPreferences(DEBUGGER_MODE_FILE, Context.MODE_PRIVATE).edit().putString(key, mode).apply();
    }

    private static void setInitDebugMode() {
        // Nothing saved yields an empty string, which matches neither branch, so DEBUG and
        // USE_STAGING keep their current values; for example a saved DEBUG_ON with no staging
        // entry turns debug on and leaves staging unchanged.
        String currentModeDebug = getSavedDebuggerMode(sContext, DEBUGGER_MODE_KEY);
        String currentModeStaging = getSavedDebuggerMode(sContext, DEBUGGER_STAGE_KEY);
        if ("com.xiaomi.ad.intent.DEBUG_ON".equals(currentModeDebug)) {
            DEBUG = true;
            Logger2.enableDebug();
        } else if ("com.xiaomi.ad.intent.DEBUG_OFF".equals(currentModeDebug)) {
            DEBUG = false;
            Logger2.disableDebug();
        }

        if ("com.xiaomi.ad.intent.STAGING_ON".equals(currentModeStaging)) {
            USE_STAGING = true;
        } else if ("com.xiaomi.ad.intent.STAGING_OFF".equals(currentModeStaging)) {
            USE_STAGING = false;
        }
        Logger2.info(TAG, "local" + currentModeDebug + currentModeStaging);
    }
}
