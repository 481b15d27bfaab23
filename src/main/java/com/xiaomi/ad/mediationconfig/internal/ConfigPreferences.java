/*
 * A single instance holds the "msa_mediation_config" preferences file that the whole package
 * shares. The file keeps cached configs under package name plus type, and each type's refresh
 * interval in minutes under the bare type name. It also keeps the per-type counters ct_request and
 * ct_return_empty, last_clock_time, ct_cache_empty, and the "tk" status string. ConfigRequest and
 * CloudConfigFetcher also read and write the preferences field directly, so these keys make up a
 * shared format. getTrackInfo combines the stored status and counters into the tracking string
 * sent with each HTTP request.
 */
package com.xiaomi.ad.mediationconfig.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;

import java.util.Map;

class ConfigPreferences {
    /**
     * Volatile, for the double-checked locking in getInstance.
     */
    private static volatile ConfigPreferences instance;
    SharedPreferences preferences;

    private ConfigPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences("msa_mediation_config", 0);
    }


    /**
     * A null context gives null. Once the instance exists, the context passed to later calls is
     * ignored.
     */
    public static ConfigPreferences getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            synchronized (ConfigPreferences.class) {
                if (instance == null) {
                    instance = new ConfigPreferences(context);
                }
            }
        }
        return instance;
    }


    /**
     * 0 means no response has been recorded yet, or the staging path cleared it. getTrackInfo
     * reports this as a first launch.
     */
    public final long getLastClockTime() {
        return preferences.getLong("last_clock_time", 0);
    }


    public final void putConfig(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }


    /**
     * ConfigRequest uses this to tell whether any requested type has no cached config yet.
     */
    public final boolean hasKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return preferences.contains(key);

    }


    /**
     * A missing interval reads as 0, which ConfigRequest.fetchConfig skips when it looks for the
     * smallest interval.
     */
    public final int getIntValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        return preferences.getInt(key, 0);
    }


    // Builds "<last status>,<first launch flag>,<request counts>,<empty result counts>"
    public final String getTrackInfo(String configType) {
        // For example, a "tk" of "com.example.app,200,0,412," with counters ct_requesta=3 and
        // ct_return_emptyb=1 gives "com.example.app,200,0,412,0,a:3,b:1". The pairs follow the map
        // order of getAll and are not sorted.
        try {
            String origplanText = preferences.getString("tk", "");

            if (TextUtils.isEmpty(origplanText)) {
                // Before reportStatus has ever stored "tk", the string starts with the given value
                // followed by blank status fields, so the layout is unchanged.
                origplanText = configType + ", , , ,";
            }

            Map<String, ?> allEntries = preferences.getAll();

            StringBuffer requestBuffer = new StringBuffer();
            StringBuffer returnEmptyBuffer = new StringBuffer();

            if (allEntries != null) {
                for (String key : allEntries.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        if (key.startsWith("ct_request")) {
                            int count = preferences.getInt(key, 0);
                            // The substring removes the 10-character "ct_request" prefix, and the
                            // one below removes the 15-character "ct_return_empty" prefix, leaving
                            // only the config type.
                            requestBuffer.append(key.substring(10));
                            requestBuffer.append(":");
                            requestBuffer.append(count);
                            requestBuffer.append(";");
                        } else if (key.startsWith("ct_return_empty")) {
                            int count = preferences.getInt(key, 0);
                            returnEmptyBuffer.append(key.substring(15));
                            returnEmptyBuffer.append(":");
                            returnEmptyBuffer.append(count);
                            returnEmptyBuffer.append(";");

                        }
                    }
                }
            }
            StringBuffer resultPlanText = new StringBuffer(origplanText);

            String requestPlanText = "";
            if (!TextUtils.isEmpty(requestBuffer.toString())) {
                // Drops the trailing ";" of the last pair. An empty buffer is left as "".
                requestPlanText = requestBuffer.substring(0, requestBuffer.length() - 1);
            }

            String returnEmptyPlanText = "";
            if (!TextUtils.isEmpty(returnEmptyBuffer.toString())) {
                returnEmptyPlanText = returnEmptyBuffer.substring(0, returnEmptyBuffer.length() - 1);
            }
            long lastTime = getLastClockTime();

            // 1 when no successful response has set last_clock_time, else 0.
            int isLaunch = lastTime == 0 ? 1 : 0;


            resultPlanText.append(isLaunch);
            resultPlanText.append(",");
            resultPlanText.append(requestPlanText);
            resultPlanText.append(",");
            resultPlanText.append(returnEmptyPlanText);
            return resultPlanText.toString();

        } catch (Exception e) {
            // Any failure yields "", which ConfigRequest still encodes and sends as the tk field.
            MLog.e("MediationConfig", "getTracknifo", e);
        }

        return "";
    }


    /**
     * Called for every requested type on each fetchConfig, even when the cache answers. The count
     * returns to 0 only after an HTTP 200.
     */
    public final void incrementRequestCount(String configType) {
        if (TextUtils.isEmpty(configType)) {
            return;
        }
        String key = "ct_request" + configType;

        int count = preferences.getInt(key, 0);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, count + 1);
        editor.apply();
    }
}
