/*
 * Picks where a config request is served from and caches what comes back. The staging flag sends
 * the request straight to ConfigRequest after clearing the stored fetch time, so a network fetch
 * is forced. Otherwise, if an installed service answers RemoteConfigManager's intent, the config
 * is read over Binder on a pooled thread. If no service answers, ConfigRequest is used as well.
 * Every path reports through a ConfigCallback that reposts the result to the main thread.
 * getCachedConfig rebuilds a result from the shared preferences and is the fallback on each
 * failure.
 */
package com.xiaomi.ad.mediationconfig.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.ad.mediationconfig.MediationConfigSdk.ConfigListener;
import com.xiaomi.ad.mediationconfig.internal.utils.MiuiDeviceUtils;
import com.xiaomi.ad.mediationconfig.internal.utils.RemoteInvokeTask;
import com.xiaomi.ad.mediationconfig.internal.utils.RemoteMethodInvoker2;
import com.xiaomi.ad.mediationconfig.internal.utils.ThreadPools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudConfigFetcher {
    /**
     * Bound to the main looper, so results produced on worker threads reach the caller's listener
     * on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Written by MediationConfigSdk. It is read here, in ConfigRequest to choose the server and
     * the gaid field, and in RemoteConfigManager's constructor.
     */
    public static boolean stagingEnabled;


    public static void requestConfig(Context context, final String[] configTypes, String channel, final ConfigListener configListener) {
        // Wraps the caller's listener so that both the remote path and ConfigRequest can call back
        // from any thread.
        final ConfigCallback callback = new ConfigCallback() {
            @Override
            public final void onConfigResult(final String config) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        configListener.onConfigResult(config);
                    }
                });
            }
        };
        if (stagingEnabled) {
            MLog.d("MediationConfig", "DspConfig: StagingOn, getCloudConfigStaging");
            ConfigRequest request = new ConfigRequest(context, configTypes, channel, callback);
            // Setting last_clock_time to 0 makes ConfigRequest.fetchConfig skip its cache check,
            // so staging requests always go to the network when one is connected.
            SharedPreferences.Editor editor = request.cache.preferences.edit();
            editor.putLong("last_clock_time", 0);
            editor.putInt("ct_cache_empty", 0);
            editor.apply();
            request.fetchConfig();
            return;
        }
        Intent serviceIntent = RemoteConfigManager.getInstance(context).createServiceIntent();
        // The service path is taken only when the package manager resolves at least one service
        // for the intent. A null or empty list falls through to the direct HTTP request.
        List<ResolveInfo> resolve = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (resolve != null && !resolve.isEmpty()) {
            MLog.d("MediationConfig", "DspConfig: StagingOff, msa service exist.");
            final RemoteConfigManager manager = RemoteConfigManager.getInstance(context);
            // The anonymous invoker binds to the service and passes the bound interface to
            // invokeRemote, which does the actual read.
            RemoteMethodInvoker2 invoker = new RemoteMethodInvoker2(manager.appContext, IMediationConfigProxy.class) {
                private String requestCloudConfig(IMediationConfigProxy proxy) {
                    try {
                        manager.appContext.getPackageName();
                        MiuiDeviceUtils.getAppVersionCode(manager.appContext);
                        String config = proxy.getConfig();
                        // A null reply, which the Proxy returns on a RemoteException, and an empty
                        // reply both fall back to the cached config.
                        if (TextUtils.isEmpty(config)) {
                            MLog.d("MediationConfigRemote", "DspConfig: MediationConfigRemote requestCloudConfig: config is empty");
                            callback.onConfigResult(getCachedConfig(manager.appContext, configTypes));
                        } else {
                            MLog.d("MediationConfigRemote", "DspConfig: MediationConfigRemote requestCloudConfig: config is " + config);
                            // The listener gets the raw service string before anything is cached.
                            callback.onConfigResult(config);
                            // Cache each returned config under "<package name><config type>"
                            JSONArray configArray = new JSONArray(config);
                            for (int i = 0; i < configArray.length(); i++) {
                                JSONObject configJson = configArray.getJSONObject(i);
                                // Each array element must be a JSON object with a "ct" field.
                                // Otherwise a JSONException goes to the catch below, which
                                // delivers the cached config.
                                String configType = configJson.getString("ct");
                                String configKey = manager.appContext.getPackageName() + configType;
                                ConfigPreferences.getInstance(manager.appContext).putConfig(configKey, configJson.toString());
                            }
                        }
                    } catch (Exception e) {
                        MLog.e("MediationConfigRemote", "requestCloudConfig", e);
                        callback.onConfigResult(getCachedConfig(manager.appContext, configTypes));
                    }
                    // The callback carries the result, so the invoker's return value is not used
                    // here.
                    return null;
                }

                @Override
                public final Object invokeRemote(IInterface service) {
                    return requestCloudConfig((IMediationConfigProxy) service);
                }
            };
            Intent intent = manager.createServiceIntent();
            // Recorded just before the task is queued.
            invoker.startTime = System.currentTimeMillis();
            RemoteInvokeTask task = new RemoteInvokeTask(invoker, "RemoteMethodInvoker", "invokeAsync exception", intent);
            // Runs off the caller's thread, so requestConfig returns before any result is
            // delivered.
            ThreadPools.CACHED_THREAD_POOL.execute(task);
            return;
        }
        MLog.d("MediationConfig", "DspConfig: StagingOff, msa service not exist!");
        // With no service available, this behaves like the staging path but keeps last_clock_time,
        // so a fresh cache can still answer without the network.
        new ConfigRequest(context, configTypes, channel, callback).fetchConfig();
    }

    /**
     * Returns a JSON array string holding the cached object for each requested type that has one,
     * or null when none do or when a stored entry fails to parse. For example, with types
     * ["a","b"] and only "a" cached, the result is "[{...a...}]" and the ct_return_empty counter
     * for "b" goes up by 1.
     */
    public static String getCachedConfig(Context context, String[] configTypes) {
        String config = null;
        ConfigPreferences cache = ConfigPreferences.getInstance(context);
        try {
            JSONArray configJson = new JSONArray();
            for (int i = 0; i < configTypes.length; i++) {
                // Same key format as the writers: package name plus config type, for example
                // "com.example.appbanner".
                String key = context.getPackageName() + configTypes[i];
                String string = "";
                if (!TextUtils.isEmpty(key)) {
                    string = cache.preferences.getString(key, "");
                }
                // Each miss is counted per type. ConfigPreferences.getTrackInfo later reports the
                // counts, and a 200 response resets them.
                if (TextUtils.isEmpty(string)) {
                    String ct = configTypes[i];
                    if (!TextUtils.isEmpty(ct)) {
                        String emptyKey = "ct_return_empty" + ct;
                        int count = cache.preferences.getInt(emptyKey, 0);
                        SharedPreferences.Editor editor = cache.preferences.edit();
                        editor.putInt(emptyKey, count + 1);
                        editor.apply();
                    }
                } else {
                    // A stored value that is not a JSON object throws. That abandons the whole
                    // loop and returns null even if other types were cached.
                    configJson.put(new JSONObject(string));
                }

            }

            if (configJson.length() != 0) {
                config = configJson.toString();
            }

        } catch (JSONException e) {
            MLog.e("MediationConfig", "getCloudConfig", e);

        }
        return config;

    }

    /**
     * Implemented only by the wrapper in requestConfig. It may be called from a pool thread or a
     * plain worker thread.
     */
    public interface ConfigCallback {
        void onConfigResult(String message);
    }
}
