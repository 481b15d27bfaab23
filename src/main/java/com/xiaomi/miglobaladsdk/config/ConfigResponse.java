/*
 * Parses the report config, which selects log keys and DSP names. getAppName pulls that config's
 * text out of the combined network result, a JSON array, by taking the "app" value of the first
 * entry whose "ct" is "3". createFromConfigJson then reads the text as an object with
 * "selectLogKey" and "selectDsp" arrays. Errors are swallowed: getAppName returns an empty string,
 * and createFromConfigJson returns whatever it filled in before the failure.
 */
package com.xiaomi.miglobaladsdk.config;

import android.text.TextUtils;

import com.miui.zeus.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ConfigResponse {
    final List<String> selectedLogKeys;
    final List<String> selectedDsps;
    ConfigResponse() {
        this.selectedLogKeys = new ArrayList<String>();
        this.selectedDsps = new ArrayList<String>();
    }

    static String getAppName(String result) {
        String appName = "";

        try {
            JSONArray array = new JSONArray(result);

            // The first match ends the search; an entry that is not an object or has no "ct"
            // before a match throws and ends it with an empty result.
            for(int i = 0; i < array.length(); ++i) {
                JSONObject item = array.getJSONObject(i);
                if ("3".equals(item.getString("ct"))) {
                    appName = item.getString("app");
                    break;
                }
            }
        } catch (Exception ignored) {
        }

        return appName;
    }

    private static void parseList(List<String> list, JSONArray array) {
        if (list == null) {
            return;
        } else if (array == null) {
            return;
        } else {
            // Cleared first, so the list holds only this parse's non-empty strings.
            list.clear();

            try {
                for(int i = 0; i < array.length(); ++i) {
                    String value = array.optString(i);
                    if (!TextUtils.isEmpty(value)) {
                         list.add(value);
                    }
                }
            } catch (Exception ignored) {
            }

        }
    }

    static ConfigResponse createFromConfigJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            ConfigResponse resp = null;

            try {
                // Created before parsing, so invalid JSON still returns an object, not null: with
                // "selectDsp" missing, the throw comes before either parseList call, and both
                // lists stay empty.
                resp = new ConfigResponse();
                JSONObject root = new JSONObject(json);
                JSONArray logArray = root.getJSONArray("selectLogKey");
                JSONArray dspArray = root.getJSONArray("selectDsp");
                parseList(resp.selectedLogKeys, logArray);
                parseList(resp.selectedDsps, dspArray);
            } catch (Exception e) {
                Logger.debug("ConfigResponse", "ConfigResponse create error", e);
            }

            return resp;
        }
    }

}
