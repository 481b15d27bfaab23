/*
 * Public entry point for requesting mediation configs. init stores an application context and sets
 * a static flag that the other public calls check first. Until init has run with a non-null
 * context, enableStaging, disableStaging and fetchConfig only log an error and return. The staging
 * calls flip a static flag in CloudConfigFetcher that later picks the server and request fields.
 * fetchConfig hands its arguments to CloudConfigFetcher.requestConfig, which reports back through
 * ConfigListener.
 */
package com.xiaomi.ad.mediationconfig;

import android.content.Context;

import com.miui.zeus.logger.MLog;
import com.xiaomi.ad.mediationconfig.internal.CloudConfigFetcher;
import com.xiaomi.ad.mediationconfig.internal.utils.AppContextHolder;
import com.xiaomi.ad.mediationconfig.internal.utils.MiuiDeviceUtils;

public final class MediationConfigSdk {
    /**
     * Volatile so a flag set by init on one thread is seen by calls made on other threads.
     */
    private static volatile boolean initialized = false;

    public static void init(Context context) {
        if (context == null) {
            MLog.e("MediationConfigProxySdk", "context can not be null !");
            return;
        }
        initialized = true;
        AppContextHolder.setAppContext(MiuiDeviceUtils.resolveAppContext(context));
    }

    public static void enableStaging() {
        if (isInitialized()) {
            CloudConfigFetcher.stagingEnabled = true;
        }
    }

    public static void disableStaging() {
        if (isInitialized()) {
            CloudConfigFetcher.stagingEnabled = false;
        }
    }

    private static boolean isInitialized() {
        if (initialized) {
            return true;
        }
        MLog.e("MediationConfigProxySdk", "You must init MediationConfigSdk before use it !");
        return false;
    }

    public static void fetchConfig(Context context, String[] configTypes, String channel, ConfigListener configListener) {
        if (isInitialized()) {
            // Only context and configTypes are checked here. On bad input the call returns after
            // logging, and the listener is never called.
            if (context == null || configTypes == null || configTypes.length == 0) {
                MLog.e("MediationConfig", "The params of context, mediationSdkVersion, configTypes, configListener cannot be null or 0!");
                return;
            }
            CloudConfigFetcher.requestConfig(context, configTypes, channel, configListener);
        }
    }

    /**
     * Results arrive on the main thread, because CloudConfigFetcher posts every result through a
     * main-looper handler.
     */
    public interface ConfigListener {
        /**
         * config is usually a JSON array string of config objects. It may be null when nothing for
         * the requested types is cached.
         */
        void onConfigResult(String config);
    }
}
