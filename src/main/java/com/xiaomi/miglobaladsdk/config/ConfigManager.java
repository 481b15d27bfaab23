/*
 * Process-wide singleton that loads the ad mediation config, keeps each ad position's item list in
 * positionConfigs and hands those lists to callers through ConfigCallback. Config text comes from
 * one network fetch or from copies cached in preferences, is parsed on a background thread, and is
 * published on the main thread, where callbacksReady is set and queued callbacks are flushed.
 * Three configs travel together: the DSP position config, a report config that becomes
 * SelectConfig, and a log-events config that becomes LogEventsFilter; the static is...Selected
 * checks read the last two. context must be assigned before requestConfig or refreshConfigIfNeeded
 * do anything, and a load time stored in preferences drives a two-hour expiry.
 */
package com.xiaomi.miglobaladsdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.xiaomi.ad.mediationconfig.MediationConfigSdk;
import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.utils.BackgroundExecutor;
import com.xiaomi.utils.DeviceInfoUtils2;
import com.xiaomi.utils.PreferenceHelper;
import com.xiaomi.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigManager {
    /**
     * Maps an ad position id to its parsed entry; starts empty and is replaced as a whole on the
     * main thread when a parsed config has positions.
     */
    public Map<String, DspConfigResponse.DspAdPosition> positionConfigs;
    /**
     * Fallback config JSON, taken when useDefaultConfig forces it or, once, when no cached config
     * exists.
     */
    public String defaultConfig = null;
    public String appKey;
    public boolean usingDefaultAppKey = true;
    /**
     * True from the start of a local or network load until the DSP config result is published on
     * the main thread; it turns repeated local loads into no-ops and makes refreshConfigIfNeeded
     * skip.
     */
    private volatile boolean loading;
    /**
     * Set when the first DSP result is published, even a failed one; from then on getConfig
     * answers at once instead of queuing.
     */
    private volatile boolean callbacksReady;
    private SelectConfig selectConfig;
    private LogEventsFilter logEventsFilter;
    /**
     * Two hours in milliseconds; a config loaded longer ago than this counts as expired.
     */
    private static long configExpireMillis = 7200000L;

    public Context context;

    public boolean useDefaultConfig;
    /**
     * True by default, which makes requestConfig return early in any process other than the app's
     * main one.
     */
    private boolean mainProcessOnly;
    /**
     * One preference store, created in the static block, holding the three config caches, the load
     * time and the default-config flag.
     */
    private static PreferenceHelper storage;

    /**
     * Callbacks queued on the main thread before the first publish; the main-thread step of
     * updateConfigToLocal calls each and then clears the list.
     */
    public List<PendingCallback> pendingCallbacks;
    private ConfigManager() {

        this.useDefaultConfig = false;
        this.positionConfigs = new HashMap<>();
        this.mainProcessOnly = true;
        this.pendingCallbacks = new ArrayList<>();
    }

    /**
     * Double-checked locking; the volatile instance field makes a thread that sees it non-null
     * also see the constructed fields.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the instance, like putString, so cache reads and writes from background
     * tasks do not interleave.
     */
    private synchronized String getCachedString(String key, String defaultValue) {
        return storage.getString(key, defaultValue);
    }

    /**
     * False for an empty key or before any report config has been published; otherwise it checks
     * the published selectedLogKeys.
     */
    public static boolean isLogKeySelected(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean selected = false;
        SelectConfig selectConfig = getInstance().selectConfig;
        if (selectConfig != null) {
            selected = !TextUtils.isEmpty(key) &&
                    selectConfig.selectedLogKeys.contains(key);
        }
        return selected;
    }

    private synchronized void putString(String key, String value) {
        storage.putString(key, value);
    }

    /**
     * Same rule as isLogKeySelected, checked against the published DSP names.
     */
    public static boolean isDspSelected(String dspName) {
        if (TextUtils.isEmpty(dspName)) {
            return false;
        }
        boolean selected = false;
        SelectConfig selectConfig = getInstance().selectConfig;
        if (selectConfig != null) {
            selected = !TextUtils.isEmpty(dspName) &&
                    selectConfig.selectedDsps.contains(dspName);
        }
        return selected;
    }

    /**
     * False for an empty event or before a log-events config has been published; otherwise it
     * checks the published event list.
     */
    public static boolean isLogEventSelected(String event) {
        if (TextUtils.isEmpty(event)) {
            return false;
        }
        boolean selected = false;
        LogEventsFilter filter = getInstance().logEventsFilter;
        if (filter != null) {
            selected = !TextUtils.isEmpty(event) &&
                    filter.events.contains(event);
        }
        return selected;
    }

    /**
     * Runs on the main thread, which getConfig ensures. Before the first publish every call also
     * asks for a local load; the loading flag turns those into no-ops while one is in flight, so
     * the callback simply waits in the queue.
     */
    private void addCallback(String adPos, ConfigCallback cb) {
        if (this.callbacksReady) {
            this.notifyCallback(adPos, cb);
        } else {
            this.loadFromLocal();
            Logger.debug("ConfigRequest", "add callback " + adPos);
            this.pendingCallbacks.add(new PendingCallback(adPos, cb));
        }

    }

    /**
     * Passes the position's items, or null when the position is unknown or nothing has loaded yet;
     * a null callback is ignored.
     */
    private void notifyCallback(String adPos, ConfigCallback cb) {
        if (cb != null) {
            DspConfigResponse.DspAdPosition pos = this.positionConfigs.get(adPos);
            Logger.info("ConfigRequest", "getBeansSync=>adPos= " + pos);
            cb.onConfigLoaded(adPos, pos != null ? pos.items : null);
        }

    }

    /**
     * Never requests while the default config is forced. With no stored load time the value is 0,
     * so the delta is the whole current epoch time and a request is made; a config loaded 3 hours
     * ago gives 10800000 >= 7200000, also true.
     */
    final boolean shouldRequestConfig() {
        if (this.useDefaultConfig) {
            return false;
        } else {
            long delta = System.currentTimeMillis() - getConfigLoadedTime();
            boolean shouldRequest = delta >= configExpireMillis;
            Logger.info("ConfigRequest", "DspConfig: should request config: " + shouldRequest);
            return shouldRequest;
        }
    }

    /**
     * Re-parses the three cached configs on a background thread; of the three updates, only the
     * DSP one clears loading.
     */
    private void loadFromLocal() {
        Logger.info("ConfigRequest", "DspConfig: to load from local");
        if (this.loading) {
            Logger.info("ConfigRequest", "DspConfig: loading from local");
        } else {
            this.loading = true;
            BackgroundExecutor.post(new Runnable() {
                public final void run() {
                    // A null argument makes each update method fall back to its cached copy.
                    ConfigManager.this.updateConfigToLocal((String)null);
                    ConfigManager.this.updateReportConfigToLocal((String)null);
                    ConfigManager.this.updateLogEventsConfigToLocal((String)null);
                }
            });
        }
    }

    /**
     * Set the first time the default config is applied; the unforced fallback checks it so the
     * default is taken at most once.
     */
    private static boolean hasUsedDefaultConfig() {
        SharedPreferences preferences = storage.getSharedPreferences2();
        return preferences != null && preferences.getBoolean("miadsdk_default_config", false);
    }

    /**
     * Resolves the DSP config text on the calling background thread, caches and parses it, then
     * publishes on the main thread. The source order is the given text, then the cached text, then
     * the default config under the rule below. Whatever text is chosen is written back to the
     * cache, so an applied default becomes the cached config.
     */
    private void updateConfigToLocal(String config) {
        Logger.info("ConfigRequest", "async update config to local: " + config);
        Logger.info("ConfigRequest", "updateToLocal");
        String configStr = config;
        DspConfigResponse responseConfig;
        if (TextUtils.isEmpty(config)) {
            Logger.info("ConfigRequest", "DspConfigResult: use last local config");
            // 取上次的config
            configStr = this.getCachedString("miadsdk_config_cache", "");
        }

        // The default config is used when forced, or once when nothing is cached
        if (this.useDefaultConfig || TextUtils.isEmpty(configStr) && !TextUtils.isEmpty(this.defaultConfig) && !hasUsedDefaultConfig()) {
            // The flag is written in the forced case too, so after a forced run the unforced
            // fallback no longer offers the default.
            SharedPreferences.Editor editor = storage.getEditor();
            if (editor != null) {
                editor.putBoolean("miadsdk_default_config", true);
                editor.apply();
            }

            Logger.info("ConfigRequest", "DspConfigResult: use default config");
            configStr = this.defaultConfig;
        }

        // Reached when cache and default are both empty, when the default was already used once,
        // or when the forced default is empty; the result stays null.
        if (TextUtils.isEmpty(configStr)) {
            Logger.error("ConfigRequest", "DspConfigResult: request server and default config failed, config is not available");
            responseConfig = null;
        } else {
            Logger.info("ConfigRequest", "DspConfigResult: save config to sp: ");
            // Cached before parsing, so text that fails to parse is still stored and reused on the
            // next local load.
            this.putString("miadsdk_config_cache", configStr);
            responseConfig = DspConfigResponse.createFromConfigJson(configStr);
            Logger.info("ConfigRequest", "DspConfigResult: config response create success: " + (responseConfig != null));
        }

        final DspConfigResponse config2 = responseConfig;
        // Publishing on the main thread, the thread that also queues callbacks, keeps
        // pendingCallbacks and the ready flag consistent without a lock.
        ThreadUtils.runOnMainThread(new Runnable() {
            public final void run() {
                Logger.info("ConfigRequest", "update config is success: " + (config2 != null));
                // A null or position-less result leaves the previously held positions in place.
                if (config2 != null && config2.positions != null) {
                    ConfigManager.this.positionConfigs = config2.positions;
                }

                ConfigManager.this.loading = false;
                // Set even when nothing was parsed so waiting callers are released; they then get
                // whatever positions were already held, possibly none.
                ConfigManager.this.callbacksReady = true;

                for (PendingCallback pendingCallback : ConfigManager.this.pendingCallbacks) {
                    if (pendingCallback.callback != null) {
                        ConfigManager.this.notifyCallback(pendingCallback.adPosition, pendingCallback.callback);
                    }
                }

                // Cleared after the loop, so every callback queued before this step is called
                // exactly once.
                ConfigManager.this.pendingCallbacks.clear();
            }
        });
    }

    /**
     * Fetches all configs in one request for the "overseaSdkAd" table; the listener hands the
     * result to a background task that extracts the three configs and passes each to its update
     * method. loading is set here and cleared only when the DSP update publishes, so
     * refreshConfigIfNeeded skips meanwhile.
     */
    final void loadFromNetwork() {
        Logger.info("ConfigRequest", "DspConfig: to load from network");
        this.loading = true;
        String table = "overseaSdkAd";
        MediationConfigSdk.fetchConfig(this.context, Const.SUPPORTED_TYPES, table, new MediationConfigSdk.ConfigListener() {
            public final void onConfigResult(final String result) {
                BackgroundExecutor.post(new Runnable() {
                    public final void run() {
                        ConfigManager configManager;
                        String configString;
                        // Empty result: each extractor is still called, with null, and every empty
                        // answer makes its update method fall back to the cached copy.
                        if (TextUtils.isEmpty(result)) {
                            Logger.error("ConfigRequest", "DspConfig: to load from network, request all config failed: empty");
                            configString = DspConfigResponse.getDspConfig(null);
                            configManager = ConfigManager.this;
                            if (TextUtils.isEmpty(configString)) {
                                Logger.error("ConfigRequest", "to load from network, getDspConfig failed: empty");
                                configManager.updateConfigToLocal(null);
                            } else if (DspConfigResponse.isValid(configString)) {
                                Logger.info("ConfigRequest", "to load from network, getDspConfig success: " + configString);
                                long time = System.currentTimeMillis();
                                // The load time is stored only for a valid DSP config; an empty or
                                // invalid one leaves the config counted as expired, so the next
                                // check fetches again.
                                storage.putLong("miadksdk_config_loaded_time", time);
                                configManager.updateConfigToLocal(configString);
                            } else {
                                Logger.error("ConfigRequest", "to load from network, getDspConfig failed: invalid");
                                configManager.updateConfigToLocal(null);
                            }

                            // The report config string is pulled from the same result; an empty
                            // string means fall back to the cache.
                            configString = ConfigResponse.getAppName(null);
                            configManager = ConfigManager.this;
                            if (TextUtils.isEmpty(configString)) {
                                Logger.error("ConfigRequest", "to load from network, getReportConfig failed: empty");
                                configManager.updateReportConfigToLocal(null);
                            } else {
                                Logger.info("ConfigRequest", "to load from network, getReportConfig success: " + configString);
                                configManager.updateReportConfigToLocal(configString);
                            }

                            configString = LogEventsConfigResponse.getAppName(null);
                            configManager = ConfigManager.this;
                            if (TextUtils.isEmpty(configString)) {
                                Logger.error("ConfigRequest", "to load from network, getLogEventsConfig failed: empty");
                                configManager.updateLogEventsConfigToLocal(null);
                            } else {
                                Logger.info("ConfigRequest", "to load from network, getLogEventsConfig success: " + configString);
                                configManager.updateLogEventsConfigToLocal(configString);
                            }
                        } else {
                            // Non-empty result: the same three extractions, now reading the
                            // fetched array.
                            Logger.info("ConfigRequest", "DspConfig: to load from network, request all config success: " + result);
                            configString = DspConfigResponse.getDspConfig(result);
                            configManager = ConfigManager.this;
                            if (TextUtils.isEmpty(configString)) {
                                Logger.error("ConfigRequest", "to load from network, getDspConfig failed: empty");
                                configManager.updateConfigToLocal(null);
                            } else if (DspConfigResponse.isValid(configString)) {
                                Logger.info("ConfigRequest", "to load from network, getDspConfig success: " + configString);
                                long time = System.currentTimeMillis();
                                // As above, only a valid DSP config restarts the two-hour expiry.
                                storage.putLong("miadksdk_config_loaded_time", time);
                                configManager.updateConfigToLocal(configString);
                            } else {
                                Logger.error("ConfigRequest", "to load from network, getDspConfig failed: invalid");
                                configManager.updateConfigToLocal(null);
                            }

                            // Report config from the fetched array; empty means no matching entry
                            // or a parse error inside getAppName.
                            configString = ConfigResponse.getAppName(result);
                            configManager = ConfigManager.this;
                            if (TextUtils.isEmpty(configString)) {
                                Logger.error("ConfigRequest", "to load from network, getReportConfig failed: empty");
                                configManager.updateReportConfigToLocal(null);
                            } else {
                                Logger.info("ConfigRequest", "to load from network, getReportConfig success: " + configString);
                                configManager.updateReportConfigToLocal(configString);
                            }

                            // Log-events config from the fetched array, with the same empty-string
                            // fallback.
                            configString = LogEventsConfigResponse.getAppName(result);
                            configManager = ConfigManager.this;
                            if (TextUtils.isEmpty(configString)) {
                                Logger.error("ConfigRequest", "to load from network, getLogEventsConfig failed: empty");
                                configManager.updateLogEventsConfigToLocal(null);
                            } else {
                                Logger.info("ConfigRequest", "to load from network, getLogEventsConfig success: " + configString);
                                configManager.updateLogEventsConfigToLocal(configString);
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Same flow as the DSP update but with no default fallback: the given text, else the cached
     * report text. A parsed result replaces selectConfig on the main thread and a null one keeps
     * the previous selection; loading and callbacks are left alone.
     */
    private void updateReportConfigToLocal(String config) {
        Logger.info("ConfigRequest", "async update report config to local: " + config);
        Logger.info("ConfigRequest", "updateReportConfigToLocal");
        String configStr = config;
        ConfigResponse responseConfig;
        if (TextUtils.isEmpty(config)) {
            Logger.info("ConfigRequest", "use last local report config");
            // 取上次的config
            configStr = this.getCachedString("miadsdk_report_config_cache", "");
        }

        String log;
        boolean success;
        if (TextUtils.isEmpty(configStr)) {
            Logger.error("ConfigRequest", "request server and last report config failed, config is not available");
            responseConfig = null;
        } else {
            Logger.info("ConfigRequest", "save report config to sp: " + configStr);
            // Stored before parsing, as in the DSP update.
            this.putString("miadsdk_report_config_cache", configStr);
            responseConfig = ConfigResponse.createFromConfigJson(configStr);
            log = "ConfigRequest";
            success = responseConfig != null;
            Logger.info(log, "report config response create success: " + success);
        }

        final ConfigResponse config2 = responseConfig;
        ThreadUtils.runOnMainThread(new Runnable() {
            public final void run() {
                Logger.info("ConfigRequest", "update report config is success: " + (config2 != null));
                if (config2 != null) {
                    // SelectConfig copies both lists, so the published selection does not share
                    // them with the parsed response.
                    selectConfig = new SelectConfig(config2.selectedLogKeys, config2.selectedDsps);
                }

            }
        });
    }

    /**
     * 0 when nothing was stored; shouldRequestConfig treats that as expired and requestConfig as
     * no earlier valid load.
     */
    private static long getConfigLoadedTime() {
        return storage.getLong("miadksdk_config_loaded_time", 0L);
    }

    /**
     * Mirrors updateReportConfigToLocal for the log-events config: given text, else the cache; a
     * parsed result replaces logEventsFilter on the main thread and a null one keeps the old
     * filter.
     */
    private void updateLogEventsConfigToLocal(String config) {
        Logger.debug("ConfigRequest", "async update logEvents config to local: " + config);
        Logger.info("ConfigRequest", "updateLogEventsConfigToLocal");
        String configStr = config;
        LogEventsConfigResponse responseConfig;
        if (TextUtils.isEmpty(config)) {
            Logger.info("ConfigRequest", "use last local logEvents config");
            // 取上次的config
            configStr = this.getCachedString("miadsdk_log_events_config_cache", "");
        }

        String log;
        boolean success;
        if (TextUtils.isEmpty(configStr)) {
            Logger.error("ConfigRequest", "request server and last logEvents config failed, config is not available");
            responseConfig = null;
        } else {
            Logger.info("ConfigRequest", "save logEvents config to sp: " + configStr);
            this.putString("miadsdk_log_events_config_cache", configStr);
            responseConfig = LogEventsConfigResponse.createFromConfigJson(configStr);
            log = "ConfigRequest";
            success = responseConfig != null;
            Logger.info(log, "logEvents config response create success: " + success);
        }

        final LogEventsConfigResponse config2 = responseConfig;
        ThreadUtils.runOnMainThread(new Runnable() {
            public final void run() {
                Logger.info("ConfigRequest", "update logEvents config is success: " + (config2 != null));
                if (config2 != null) {
                    // A response with no events yields an empty filter, so isLogEventSelected then
                    // returns false for every event.
                    logEventsFilter = new LogEventsFilter(config2.logEvents);
                }

            }
        });
    }

    /**
     * Callable from any thread: work moves to the main thread so queuing and publishing share one
     * thread. The callback runs at once when a config is already published, otherwise later when
     * the first result is published on the main thread.
     */
    public final void getConfig(final String adPosition, final ConfigCallback cb) {
        if (ThreadUtils.isMainThread()) {
            this.addCallback(adPosition, cb);
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                public final void run() {
                    ConfigManager.this.addCallback(adPosition, cb);
                }
            });
        }

    }

    /**
     * Does nothing until context is set, and nothing outside the main process while
     * mainProcessOnly holds.
     */
    public final void requestConfig(boolean forceRequest) {
        if (this.context == null) {
            return;
        }
        if (!DeviceInfoUtils2.isMainProcess(this.context) && this.mainProcessOnly) {
            Logger.info("ConfigRequest", "this process is not main process");
            return;
        }
        // Loads from the cache first when the default is forced, or when a valid config was loaded
        // in an earlier run but nothing is published yet, so callers can be served while the
        // network fetch runs.
        if (this.useDefaultConfig ||
                getConfigLoadedTime() > 0L && !this.callbacksReady) {
            Logger.info("ConfigRequest", "DspConfig: use default config=" + this.useDefaultConfig);
            loadFromLocal();
        }
        // forceRequest skips the expiry check entirely, so it fetches even while the default
        // config is forced.
        boolean shouldRequest = forceRequest || this.shouldRequestConfig();
        if (shouldRequest) {
            loadFromNetwork();
        }
    }

    /**
     * Skips without context or while a load is in flight; the expiry check runs on a background
     * thread, and unlike requestConfig there is no main-process check.
     */
    public final void refreshConfigIfNeeded() {
        if (this.context != null && !this.loading) {
            BackgroundExecutor.post(new Runnable() {
                public final void run() {
                    if (ConfigManager.this.shouldRequestConfig()) {
                        ConfigManager.this.loadFromNetwork();
                    }

                }
            });
        }
    }

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile ConfigManager instance;

    /**
     * beans is null when the position has no entry or no config has loaded.
     */
    public interface ConfigCallback {
        public void onConfigLoaded(String adPosition, List<ConfigItem> beans);
    }

    /**
     * A position and callback held until the first config is published.
     */
    public static final class PendingCallback {
        ConfigCallback callback;
        public String adPosition;
        PendingCallback(String adPosition, ConfigCallback callback) {
            this.adPosition = adPosition;
            this.callback = callback;
        }
    }
    static {
        // Created when the class loads, so the static helpers can reach preferences without an
        // instance.
        storage = new PreferenceHelper(PreferenceHelper.DEFAULT_PREF_NAME);
    }


}
