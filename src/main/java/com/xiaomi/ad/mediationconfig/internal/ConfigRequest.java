/*
 * Runs one config fetch for a set of types. fetchConfig counts the request and answers from the
 * preferences cache when a response was recorded within the smallest stored interval and every
 * type is cached. Otherwise it starts buildRequest on a new thread. buildRequest POSTs
 * form-encoded device, app and tracking fields. On HTTP 200 it resets the per-type counters and
 * hands the body to parseResponse, which stores each returned config, its interval and the fetch
 * time. Failure paths hand the listener whatever getCachedConfig returns, and a parsed response
 * ends the same way, so the listener sees the cache and never the raw body.
 */
package com.xiaomi.ad.mediationconfig.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.miui.zeus.common.android.SystemPropertyUtils;
import com.miui.zeus.logger.MLog;
import com.xiaomi.ad.mediationconfig.internal.utils.MiuiDeviceUtils;
import com.xiaomi.ad.mediationconfig.internal.utils.MurmurHash3;
import com.xiaomi.utils.NetworkUtils;
import com.xiaomi.utils.advertising.AdvertisingIdHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConfigRequest {
    CloudConfigFetcher.ConfigCallback listener;
    Context context;
    String[] configTypes;
    String channel;
    /**
     * Set by buildRequest and read by reportStatus, so it still holds 0 if the connection failed
     * before a status arrived.
     */
    int responseCode;
    /**
     * Set on the worker thread when the request starts. reportStatus uses it for the elapsed
     * milliseconds.
     */
    long requestStartTime;
    int sdkVersion;

    ConfigPreferences cache;

    public ConfigRequest(Context context, String[] configTypes, String channel, CloudConfigFetcher.ConfigCallback listener) {
        this.context = context;
        // Sent unchanged as the asv field.
        this.sdkVersion = 120400;
        this.configTypes = configTypes;
        this.channel = channel;
        this.listener = listener;
        this.cache = ConfigPreferences.getInstance(context);
    }


    /**
     * abs means a clock set back by more than the interval also counts as expired. For example,
     * with a 60-minute interval and a last fetch at 10:00, the cache expires after 11:00, or once
     * the clock reads earlier than 9:00.
     */
    private static boolean isExpired(long lastClockTime, long interval) {
        return Math.abs(System.currentTimeMillis() - lastClockTime) > interval;
    }

    private static String encode(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }


    public final void fetchConfig() {
        // Offline requests are answered from the cache right away, on the caller's thread, and the
        // request counters are not touched.
        if (!NetworkUtils.isNetworkConnected(context)) {
            MLog.e("MediationConfigServer", "DspConfig: Network is not accessible !");
            this.listener.onConfigResult(CloudConfigFetcher.getCachedConfig(context, configTypes));
            return;
        }

        // The smallest non-zero stored interval among the types wins. For example, intervals a=30
        // and b missing give 30 minutes.
        int minInterval = Integer.MAX_VALUE;
        boolean necessary = false;

        for (int i = 0; i < configTypes.length; i++) {
            this.cache.incrementRequestCount(configTypes[i]);
            int net = this.cache.getIntValue(configTypes[i]);
            if (minInterval > net) {
                if (net != 0) {
                    minInterval = net;
                }

            }
            String configKey = context.getPackageName() + configTypes[i];
            // necessary is set when any requested type has no cached config, which forces a
            // network fetch whatever the interval.
            if (!this.cache.hasKey(configKey)) {
                necessary = true;
            }
        }

        // Interval is stored in minutes and capped at one day
        int max = 1440;
        // When no type has an interval, minInterval is still Integer.MAX_VALUE, so it becomes 1440
        // minutes.
        if (minInterval > max) {
            minInterval = max;
        }
        // Because of the cap, the int product stays at most 1440*60*1000 = 86,400,000 ms and
        // cannot overflow.
        long configInterval = minInterval * 60 * 1000;

        long lastClockTime = this.cache.getLastClockTime();

        // All three conditions must hold to skip the network. A zero last_clock_time, an expired
        // interval or any missing type sends the request.
        if (lastClockTime != 0 && !isExpired(lastClockTime, configInterval) && !necessary) {
            MLog.i("MediationConfigServer", "DspConfig: has cache, getCache from mediation");
            String cloudConfig = CloudConfigFetcher.getCachedConfig(context, configTypes);
            this.listener.onConfigResult(cloudConfig);
        } else {
            MLog.i("MediationConfigServer", "DspConfig: real to request through mediation");

            // A plain thread is used for the network, so fetchConfig returns before the result
            // arrives.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    requestStartTime = System.currentTimeMillis();
                    buildRequest();
                }
            }).start();

        }
    }


    final void buildRequest() {
        MLog.i("MediationConfigServer", "DspConfig: buildRequest: ");

        HttpURLConnection response = null;
        try {
            // The staging flag picks the base address. A JVM system property of the same name can
            // override either base address, and the same path is appended to both.
            URL url = new URL(CloudConfigFetcher.stagingEnabled
                    ? System.getProperty("server.staging.ads-config.example", "https://staging.ads-config.example") + "/config/v2/getdspconfig"
                    : System.getProperty("server.api.ads-config.example", "https://api.ads-config.example") + "/config/v2/getdspconfig");
            response = (HttpURLConnection) url.openConnection();
            response.setRequestMethod("POST");
            response.setDoInput(true);
            response.setDoOutput(true);
            // 10 seconds to connect and 20 seconds to read. A timeout throws into the catch below,
            // which falls back to the cache.
            response.setReadTimeout(20000);
            response.setConnectTimeout(10000);

            // The body is key=value pairs joined by "&". String values are URL-encoded as UTF-8,
            // while inter, hid and asv are written as plain numbers.
            StringBuffer params = new StringBuffer();

            params.append("d=");
            params.append(encode(Build.DEVICE));
            params.append("&");

            params.append("m=");
            params.append(encode(Build.MODEL));
            params.append("&");

            params.append("r=");
            params.append(encode(MiuiDeviceUtils.getRegion()));
            params.append("&");

            params.append("l=");
            params.append(encode(MiuiDeviceUtils.getLocaleString()));
            params.append("&");

            params.append("c=");
            params.append(encode(MiuiDeviceUtils.getCarrierName()));
            params.append("&");

            params.append("o=");
            params.append(encode(MiuiDeviceUtils.getMccMnc(context)));
            params.append("&");

            params.append("av=");
            params.append(encode(MiuiDeviceUtils.getAndroidVersion()));
            params.append("&");

            params.append("mv=");
            params.append(encode(MiuiDeviceUtils.getIncrementalVersion()));
            params.append("&");

            params.append("mvt=");
            params.append(encode(MiuiDeviceUtils.getBuildType()));
            params.append("&");

            params.append("inter=");
            params.append(MiuiDeviceUtils.isGlobalBuild() ? 1 : 0);
            params.append("&");

            params.append("hid=");
            String d = AdvertisingIdHelper.getInstance().getAdvertisingId();
            // Only a hash of the advertising id, reduced modulo 10000, goes into hid here.
            params.append(MurmurHash3.murmurHash3(d.getBytes(), d.length()) % 10000);
            params.append("&");

            // The raw advertising id is sent only when staging is on and MiuiDeviceUtils allows
            // personalized ads.
            if (CloudConfigFetcher.stagingEnabled && MiuiDeviceUtils.isGlobalPersonalizedAdAllowed(context)) {
                params.append("gaid=");
                String d2 = AdvertisingIdHelper.getInstance().getAdvertisingId();
                params.append(encode(d2));
                params.append("&");
            }

            params.append("asv=");
            params.append(String.valueOf(sdkVersion));
            params.append("&");

            params.append("pn=");
            params.append(encode(context.getPackageName()));
            params.append("&");

            params.append("apv=");
            params.append(encode(MiuiDeviceUtils.getAppVersionCode(context)));
            params.append("&");

            params.append("ch=");
            params.append(encode(channel));
            params.append("&");

            params.append("cfts=");
            params.append(encode(joinConfigTypes()));
            params.append("&");

            params.append("tk=");
            // The package name is the leading field only when no "tk" status has been stored yet.
            params.append(encode(cache.getTrackInfo(context.getPackageName())));
            params.append("&");

            params.append("mod_device=");
            // The last field, so no "&" follows it.
            params.append(encode(SystemPropertyUtils.get("ro.product.mod_device", "")));


            OutputStream out = response.getOutputStream();
            out.write(params.toString().getBytes());
            out.flush();
            out.close();
            MLog.d("MediationConfigServer", "DspConfig: request url = " + response.getURL().toString() + " params = " + params.toString());

            // Reading the status code completes the request. Any other code than 200 is recorded
            // by reportStatus with status -1.
            this.responseCode = response.getResponseCode();
            if (this.responseCode == 200) {
                // On a 200 the counters are cleared before the body is read. They stay cleared
                // even if parsing fails later.
                for (int i = 0; i < this.configTypes.length; i++) {
                    String configType = configTypes[i];
                    if (!TextUtils.isEmpty(configType)) {
                        SharedPreferences.Editor editor = cache.preferences.edit();
                        editor.putInt("ct_return_empty" + configType, 0);
                        editor.putInt("ct_request" + configType, 0);
                        editor.apply();
                    }
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                InputStream in = response.getInputStream();
                byte[] buffer = new byte[2048];
                // Reads in 2 KB chunks until read returns -1, then decodes the whole body as
                // UTF-8.
                while (true) {
                    int len = in.read(buffer);
                    if (len != -1) {
                        bytes.write(buffer, 0, len);
                    } else {
                        in.close();
                        parseResponse(bytes.toString("UTF-8"));
                        return;
                    }
                }
            } else {
                reportStatus(-1);
                this.listener.onConfigResult(CloudConfigFetcher.getCachedConfig(context, configTypes));
            }

        } catch (Exception e) {
            MLog.e("MediationConfigServer", "DspConfig: buildRequest exception: ", e);
            this.listener.onConfigResult(CloudConfigFetcher.getCachedConfig(context, configTypes));


        } finally {
            if (response != null) {
                // In finally, so the connection is released on success, on a non-200 code and on
                // exceptions alike.
                response.disconnect();
            }
        }

    }


    /**
     * Overwrites "tk" with "package,httpCode,status,elapsedMs,". For example,
     * "com.example.app,200,0,412,". The trailing comma lets getTrackInfo append its fields
     * directly.
     */
    final void reportStatus(int status) {
        StringBuffer sb = new StringBuffer();
        sb.append(this.context.getPackageName()).append(",").append(this.responseCode).append(",").append(status).append(",").append(System.currentTimeMillis() - this.requestStartTime).append(",");

        String trackInfo = sb.toString();
        if (!TextUtils.isEmpty(trackInfo)) {
            SharedPreferences.Editor editor = this.cache.preferences.edit();
            editor.putString("tk", trackInfo);
            editor.apply();
        }
    }


    final void parseResponse(String response) {
        MLog.d("MediationConfigServer", "DspConfig: response = " + response);
        try {
            // An empty body records status -1. Returning from inside the try still runs the
            // finally, so the listener gets the cache.
            if (TextUtils.isEmpty(response)) {
                MLog.e("MediationConfigServer", "response is empty!");
                reportStatus(-1);
                return;
            }
            // The fetch time is stored before the JSON is parsed. A nonzero code or malformed JSON
            // still counts as a fresh fetch for the interval check.
            SharedPreferences.Editor editor = this.cache.preferences.edit();
            editor.putLong("last_clock_time", System.currentTimeMillis());
            editor.putInt("ct_cache_empty", 0);
            editor.apply();
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");

            // The server code is stored as the status, and 0 means success.
            reportStatus(code);

            if (code != 0) {
                MLog.i("MediationConfigServer", "code = " + code + " message = " + object.getString("message"));
                return;
            }

            JSONArray data = object.getJSONArray("data");
            if (data != null && !TextUtils.isEmpty(data.toString())) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject configJson = data.getJSONObject(i);
                    // Each element needs "ct" and "interval". A missing field throws JSONException
                    // and stops the loop, but elements stored earlier in the loop stay stored.
                    String configType = configJson.getString("ct");

                    String configKey = this.context.getPackageName() + configType;
                    // The config is cached before its interval is read, so an element without
                    // "interval" still has its config saved.
                    this.cache.putConfig(configKey, configJson.toString());

                    int minite = configJson.getInt("interval");
                    if (!TextUtils.isEmpty(configType)) {
                        SharedPreferences.Editor intervalEditor = this.cache.preferences.edit();
                        // Stored under the bare type name, where fetchConfig reads it back through
                        // getIntValue as minutes.
                        intervalEditor.putInt(configType, minite);
                        intervalEditor.apply();
                    }
                }
            }
        } catch (JSONException e) {
            MLog.e("MediationConfigServer", "parseResponse", e);
        } finally {
            // The listener always receives the cached config once the response is handled
            if (this.listener != null) {
                String cloudConfig = CloudConfigFetcher.getCachedConfig(this.context, this.configTypes);
                this.listener.onConfigResult(cloudConfig);
            }
        }
    }


    /**
     * For example, types ["a","b","c"] give "a,b,c", and a null array gives "".
     */
    final String joinConfigTypes() {
        if (this.configTypes != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < this.configTypes.length; i++) {
                sb.append(this.configTypes[i]);
                if (i != this.configTypes.length - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
        return "";
    }


}
