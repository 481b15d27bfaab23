/*
 * Turns SDK debugging and the staging config on and off at runtime through four broadcast actions.
 * register installs one shared static receiver on the SDK's stored context, at most once per
 * process, and only senders holding the DUMP permission can deliver to it. Debug actions flip the
 * SDK debug flag, logging and crash monitoring together. Staging actions switch the config source,
 * then refetch the config on a background executor.
 */
package com.xiaomi.debug;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.miui.zeus.crash.CrashMonitorProvider;
import com.miui.zeus.logging.Logger;
import com.xiaomi.ad.mediationconfig.MediationConfigSdk;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.SdkInfo;
import com.xiaomi.miglobaladsdk.config.ConfigManager;
import com.xiaomi.utils.BackgroundExecutor;

/**
 * Debugger
 */

public final class DebugReceiver {
    /**
     * Checked and set inside the synchronized register, so repeat calls return without registering
     * a second time.
     */
    private static volatile boolean registered;
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public final void onReceive(final Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Any Throwable, errors included, is swallowed, so a failing action never propagates
            // out of onReceive.
            try {
                String action = intent.getAction();
                Logger.d("Debugger", "action = " + action);
                if ("com.xiaomi.ad.intent.DEBUG_ON".equals(action)) {
                    SdkInfo.sdkDebug = true;
                    Logger.enable();
                    CrashMonitorProvider.getCrashMonitor().setEnabled(true);
                } else if ("com.xiaomi.ad.intent.DEBUG_OFF".equals(action)) {
                    SdkInfo.sdkDebug = false;
                    Logger.disable();
                    CrashMonitorProvider.getCrashMonitor().setEnabled(false);
                } else if ("com.xiaomi.ad.intent.STAGING_ON".equals(action)) {
                    MediationConfigSdk.enableStaging();
                    // The refetch runs on the background executor rather than in onReceive; the
                    // receiver's context is handed to the config manager before requesting.
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public final void run() {
                            ConfigManager.getInstance().context = context;
                            ConfigManager.getInstance().requestConfig(true);
                        }
                    });
                } else if ("com.xiaomi.ad.intent.STAGING_OFF".equals(action)) {
                    MediationConfigSdk.disableStaging();
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public final void run() {
                            ConfigManager.getInstance().context = context;
                            ConfigManager.getInstance().requestConfig(true);
                        }
                    });
                } else {
                    Log.w("Debugger", "Unknown action: " + action);
                }
            } catch (Throwable t) {
            }
        }
    };

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.ad.intent.DEBUG_ON");
        filter.addAction("com.xiaomi.ad.intent.DEBUG_OFF");
        filter.addAction("com.xiaomi.ad.intent.STAGING_ON");
        filter.addAction("com.xiaomi.ad.intent.STAGING_OFF");
        // The SDK context must already be set when register runs; the DUMP permission limits
        // senders to those holding it.
        MiAdManager.getContext().registerReceiver(DebugReceiver.receiver, filter, Manifest.permission.DUMP, null);
    }
}
