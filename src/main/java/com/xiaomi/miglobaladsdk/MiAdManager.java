/*
 * Static entry point that initialises the mediation SDK and holds process-wide settings: context,
 * app id, common app name and personalization flag. initSdk sets up logging and validates input.
 * It stops early when personalization is not allowed. Otherwise it starts the crash monitor,
 * advertising id, mediation config, a background config request, the config loader and the debug
 * receiver, in that order. The setters route the app key, default config and default adapter
 * classes into singletons. No call checks that init has run, so the getters return null or the
 * defaults before it does.
 */
package com.xiaomi.miglobaladsdk;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.crash.CrashMonitorProvider;
import com.miui.zeus.logger.MLog;
import com.xiaomi.ad.mediationconfig.MediationConfigSdk;
import com.xiaomi.debug.DebugReceiver;
import com.xiaomi.miglobaladsdk.config.ConfigManager;
import com.xiaomi.miglobaladsdk.blacklist.ConfigLoader;
import com.xiaomi.miglobaladsdk.nativeloader.NativeAdLoaderFactory;
import com.xiaomi.utils.BackgroundExecutor;
import com.xiaomi.utils.DeviceInfoUtils2;
import com.xiaomi.utils.advertising.AdvertisingIdHelper;

public abstract class MiAdManager {
    private static Context appContext;

    private static String appId;
    private static String commonAppName = "miglobaladsdk_commonapp";
    private static String sdkKey;
    private static boolean personalizedAdEnabled;

    public static Context getContext() {
        return appContext;
    }

    /**
     * init sdk
     */
    public static void init(Context context, String appId, String commonAppName) {
        // Same as initSdk with the crash monitor left off.
        initSdk(context, appId, commonAppName, false);
    }

    /**
     * init sdk
     *
     * @param crashMonitorEnabled if enable crash monitor
     */
    public static void initSdk(Context context, String appId, String commonAppName, boolean crashMonitorEnabled) {
        try {
            // The logger is set up first so the version line, and any error caught below, can be
            // logged.
            SdkInfo.initLogger(context);
            MLog.info("MiAdManager", "sdkVersion: " + SdkInfo.sdkVersion.toString());

            // A null context or an empty app id throws. The exception is caught and logged below,
            // so the caller sees no error and no static field changes.
            if (TextUtils.isEmpty(appId) || context == null) {
                throw new IllegalArgumentException("context or AppId cannot be null or empty");
            }

            // The context is stored before the personalization check, so getContext returns it
            // even when init stops early, while appId stays null.
            MiAdManager.appContext = context;
            personalizedAdEnabled = DeviceInfoUtils2.isAdPersonalizationAllowed(context);
            if (!personalizedAdEnabled) {
                MLog.info("MiAdManager", "in eu region and disabled personalized ad");
                return;
            }

            MiAdManager.appId = appId;
            // A null or empty name keeps the default "miglobaladsdk_commonapp".
            if (!TextUtils.isEmpty(commonAppName)) {
                MiAdManager.commonAppName = commonAppName;
            }
            initCrashMonitor(crashMonitorEnabled);
            AdvertisingIdHelper.getInstance().getAdvertisingId();
            MediationConfigSdk.init(context);
            initAdDependencies(context);
            initAdTools(context);
            DebugReceiver.register();
        } catch (Throwable e) {
            // Catches Throwable, so no init failure, including Errors, reaches the caller. Steps
            // completed before the failure stay in effect.
            MLog.error("MiAdManager", "Init sdk error", e);
        }
    }

    public static void setAppKey(String appKey) {
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.appKey = appKey;
        // Marks the key as supplied by the caller.
        configManager.usingDefaultAppKey = false;
    }

    /**
     * The ad-network config used while none was fetched yet (see ConfigManager.defaultConfig).
     */
    public static void setDefaultConfig(String config) {
        ConfigManager.getInstance().defaultConfig = config;
    }

    /**
     * set default ad
     *
     * @param resString  resString
     * @param className default class name
     */
    public static void setDefaultParam(String resString, String className) {
        NativeAdLoaderFactory factory = NativeAdLoaderFactory.getInstance();
        // The first registration for a resString wins, and later calls with a different class name
        // are ignored.
        if (!factory.adapterClasses.containsKey(resString)) {
            factory.adapterClasses.put(resString, className);
        }
    }

    /**
     * Hands the context to the config manager and requests the config in the background.
     */
    private static void initAdDependencies(final Context context) {
        // Posted to the background executor, so initSdk returns before the config request runs.
        // Within the task, the context is assigned before requestConfig is called.
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                ConfigManager.getInstance().context = context;
                ConfigManager.getInstance().requestConfig(false);
            }
        });
    }

    /**
     * init crashMonitor
     */
    private static void initCrashMonitor(boolean initCrashMonitor) {
        MLog.verbose("MiAdManager", "initCrashMonitor: " + initCrashMonitor);
        if (!initCrashMonitor) {
            return;
        }

        // Uses appContext, which initSdk assigns before calling this method, with
        // SdkInfo.adPackagePrefixes as the whitelist.
        CrashMonitorProvider.init(appContext);
        CrashMonitorProvider.getCrashMonitor()
                .setWhitelist(SdkInfo.adPackagePrefixes)
                .build()
                .start(appContext, "MEDIATION");
    }

    public static String getAppId() {
        return appId;
    }

    private static void initAdTools(Context context) {
        ConfigLoader plaLoader = ConfigLoader.getInstance();
        plaLoader.init(context);
        plaLoader.checkConfig();
    }

    public static String getCommonAppName() {
        return commonAppName;
    }

    public static String getSdkKey() {
        return sdkKey;
    }

    public static boolean isPersonalizedAdEnabled() {
        return personalizedAdEnabled;
    }
}
