/*
 * Singleton that fetches the blacklist keyword list over HTTP and gives callers the stored copy.
 * init must run first: it keeps the context, creates the BlacklistConfigUpdater and registers a
 * connectivity receiver that calls checkConfig. checkConfig gates each request on the loading
 * flag, a minimum interval, connectivity and cache expiry. requestConfig then queries the server,
 * and postResponse hands the reply to handleResponse, which either schedules a retry or passes the
 * decoded map to the updater. loadConfig reads the stored values and keyword file into a
 * ConfigData.
 */
package com.xiaomi.miglobaladsdk.blacklist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.utils.Base64Util;
import com.xiaomi.utils.BackgroundExecutor;
import com.xiaomi.utils.FileUtils2;
import com.xiaomi.utils.HttpRequestUtil;
import com.xiaomi.utils.JsonParser2;
import com.xiaomi.utils.NetworkUtils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigLoader {
    private static volatile ConfigLoader instance;

    /**
     * Set once by init under lock, so later init calls return early.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    public final Object lock = new Object();
    /**
     * Set when checkConfig starts a request and cleared by postResponse before the reply is
     * handled. While it is true, shouldRequest refuses new requests.
     */
    boolean loading;
    private long lastRequestTime;
    public BlacklistConfigUpdater configUpdater;
    private Placeholder placeholder;
    private Context context;
    /**
     * Number of retries in the current window and the time of the latest retry, both read and
     * updated by the delayed retry task in handleResponse.
     */
    int retryCount;
    long lastRetryTime;
    /**
     * A failed or empty reply schedules a retry after retryIntervalMillis. After maxRetries
     * retries, further ones are skipped until retryWindowMillis (1800000 ms, the 30 minutes in the
     * log text) has passed since the last retry.
     */
    static long retryIntervalMillis = 60000L;
    static long retryWindowMillis = 1800000L;
    static int maxRetries = 3;

    /**
     * Minimum gap between two requests started by checkConfig.
     */
    private static long minIntervalMillis = 10000L;
    static final Long noVersion = -1L;

    private ConfigLoader() {
    }

    /**
     * Double-checked locking. The field is volatile, so a thread passing the first check sees a
     * fully built instance.
     */
    public static ConfigLoader getInstance() {
        if (instance == null) {
            synchronized (ConfigLoader.class) {
                if (instance == null) {
                    instance = new ConfigLoader();
                }
            }
        }

        return instance;
    }

    /**
     * Both the success and failure callbacks come through here, so loading is cleared before the
     * reply is handled.
     */
    private void postResponse(final String response) {
        BackgroundExecutor.post(new Runnable() {
            public final void run() {
                loading = false;
                handleResponse(response);
            }
        });
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the map's iteration order. For example,
     * {version=3} gives version=3, and an empty map gives an empty string.
     */
    static String buildQuery(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        try {
            for(Map.Entry<String, String> entry : map.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    sb.append('&');
                }

                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("Encoding not supported: " + sb, ex);
        }

        return sb.toString();
    }

    /**
     * A null or empty reply schedules one delayed retry. A non-empty reply resets the retry count,
     * is parsed into a string map with keywords decoded, and goes to updateConfig if the map has
     * entries.
     */
    private void handleResponse(String response) {
        MLog.d("MiAdBlacklistConfig","handleResponse");
        if (TextUtils.isEmpty(response)) {
            try {
                // Schedule a retry; at most maxRetries attempts per retry window
                (new Handler(Looper.myLooper())).postDelayed(new Runnable() {
                    public final void run() {
                        // Example: after three retries, an attempt 10 minutes after the last one
                        // returns without a request, while one 40 minutes after resets the count
                        // to 0 and proceeds.
                        if (retryCount >= maxRetries) {
                            if (lastRetryTime + retryWindowMillis > System.currentTimeMillis()) {
                                MLog.d("MiAdBlacklistConfig", "request retry : can't retry more than 3 times in 30 minutes!");
                                return;
                            }
                            retryCount = 0;
                            MLog.d("MiAdBlacklistConfig", "request retry : timeout reset times");
                        }
                        // checkConfig still goes through shouldRequest, so a retry can be dropped
                        // by the interval, network or cache checks and still count toward
                        // maxRetries.
                        checkConfig();
                        retryCount = retryCount + 1;
                        lastRetryTime = System.currentTimeMillis();
                        MLog.d("MiAdBlacklistConfig", "request retry : " + retryCount);
                    }
                }, retryIntervalMillis);
            } catch (Exception ex) {
                MLog.d("MiAdBlacklistConfig", "request retry exception " + ex.getMessage());
            }
            return;
        }

        MLog.d("MiAdBlacklistConfig", "request retry : success reset times");
        retryCount = 0;

        Map<String, String> params = null;
        if (!TextUtils.isEmpty(response)) {
            params = JsonParser2.parseStringMap(response);
            if (params != null && !params.isEmpty()) {
                // Keywords arrive Base64-encoded and are stored decoded, so the keyword file holds
                // plain text.
                if (params.containsKey("keywords")) {
                    params.put("keywords", Base64Util.decodeBase64(params.get("keywords")));
                }
            } else {
                params = null;
            }
        }

        if (params != null && !params.isEmpty()) {
            MLog.d("MiAdBlacklistConfig", "response parsed success");
            configUpdater.updateConfig(params);
        }
    }

    /**
     * A request needs all four conditions: none in flight, no earlier request or more than
     * minIntervalMillis since it, a connected network, and a missing or expired cache. Example:
     * with the last request at t and now at t+5000 ms, it is refused.
     */
    private boolean shouldRequest() {
        boolean shallowRequest;
        if (loading) {
            MLog.d("MiAdBlacklistConfig", "last http url is loading");
        }

        shallowRequest = (lastRequestTime == 0L) || (lastRequestTime + minIntervalMillis < System.currentTimeMillis());
        if (!shallowRequest) {
            MLog.d("MiAdBlacklistConfig", "must be out of interval");
        }

        return !loading &&
                shallowRequest &&
                NetworkUtils.isNetworkConnected(context) &&
                shouldRefreshConfig();
    }

    // True when no config was fetched yet or the cached one has expired
    private static boolean shouldRefreshConfig() {
        boolean flag = false;
        long l = ConfigStorage.getLastModified();
        long l1 = ConfigStorage.getCacheTime();
        // Example: lastModified 1000 with cacheTime 500 triggers a refresh from time 1500 on.
        if (l == -1L || l1 == -1L || l + l1 <= System.currentTimeMillis()) {
            flag = true;
        }
        return flag;
    }

    /**
     * A negative stored version is sent as noVersion, so the server receives -1 whenever no
     * version is stored.
     */
    private static Map buildDefaultParams() {
        Map map = new HashMap();
        long version = ConfigStorage.getVersion();
        map.put("clientInfo", "alpha");
        map.put("appKey", "YOUR_APP_KEY");
        map.put("version", String.valueOf((version < 0L ? noVersion : Long.valueOf(version)).longValue()));
        return map;
    }

    private void requestConfig() {
        // A JVM system property can replace the base address. The query is rebuilt from the stored
        // version each time the posted task runs.
        final String builder = System.getProperty("server.globalapi.ad.example", "https://globalapi.ad.example") + "/filter/text";
        BackgroundExecutor.post(new Runnable() {
            public final void run() {
                MLog.d("MiAdBlacklistConfig", "start to request url");
                HttpRequestUtil.request(builder + "?" + buildQuery(buildDefaultParams()), new HttpRequestUtil.ResponseCallback() {
                    @Override
                    public final void onSuccess(InputStream inputStream, String contentType) {
                        String response = HttpRequestUtil.readString(inputStream, contentType);
                        postResponse(response);
                    }

                    @Override
                    public final void onFailure() {
                        postResponse(null);
                    }
                });
            }
        });
    }

    /**
     * Watches connectivity changes, so a request can start once the network comes back.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        NetworkReceiver networkReceiver = new NetworkReceiver();
        context.registerReceiver(networkReceiver, filter);
    }

    /**
     * Only the first call takes effect. The kept context serves the network check, receiver
     * registration and the updater's file path.
     */
    public final void init(Context context) {
        synchronized (lock) {
            MLog.d("MiAdBlacklistConfig", "MiConfigLoader init");
            if (initialized.get()) {
                MLog.d("MiAdBlacklistConfig", "MiConfigLoader has been inited");
                return;
            }

            this.context = context;
            configUpdater = new BlacklistConfigUpdater(this.context);
            placeholder = new Placeholder();

            registerNetworkReceiver();
            initialized.set(true);
        }
    }

    /**
     * Requires init, since it reads configUpdater. content stays null when the keyword file reads
     * as empty, and the callback runs from the posted task.
     */
    public final void loadConfig(final ConfigCallback configCallback) {
        BackgroundExecutor.post(new Runnable() {
            public final void run() {
                MLog.d("MiAdBlacklistConfig", "asyncLoadConfig");
                BlacklistConfigUpdater updater = configUpdater;
                ConfigData configData = new ConfigData();
                configData.version = ConfigStorage.getVersion();
                configData.lastModified = ConfigStorage.getLastModified();
                configData.cacheTime = ConfigStorage.getCacheTime();
                ConfigStorage storage = updater.storage;
                String content = FileUtils2.readFileToString(new File(storage.getFilePath()));
                if (!TextUtils.isEmpty(content)) {
                    configData.content = content;
                }
                MLog.d("MiAdBlacklistConfig", "syncLoadConfig");
                if (configCallback != null) {
                    MLog.d("MiAdBlacklistConfig", "onCallback success");
                    configCallback.onConfigLoaded(configData);
                }
            }
        });
    }

    /**
     * loading and lastRequestTime are set before requestConfig, so a second checkConfig arriving
     * before the reply is refused by shouldRequest.
     */
    public final void checkConfig() {
        BackgroundExecutor.post(new Runnable() {
            public final void run() {
                MLog.d("MiAdBlacklistConfig", "check config!");
                if (!shouldRequest()) {
                    return;
                }

                loading = true;
                lastRequestTime = System.currentTimeMillis();
                requestConfig();
            }
        });
    }

    /**
     * Every connectivity change, connect or disconnect, calls checkConfig, and shouldRequest drops
     * the attempt while the network is down.
     */
    final class NetworkReceiver extends BroadcastReceiver {
        private NetworkReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String str = intent.getAction();
            if (!"android.net.conn.CONNECTIVITY_CHANGE".equals(str)) {
                return;
            }

            MLog.d("MiAdBlacklistConfig", "MiConfigLoader network status change");
            checkConfig();
        }
    }
}
