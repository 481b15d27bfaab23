/*
 * Parses the log-events config. getAppName finds its text in the combined network result by taking
 * the "app" value of the first array entry whose "ct" is "4". createFromConfigJson reads that
 * text's "logEvents" array into a list of non-empty names. Errors are logged at debug level and
 * swallowed, so callers get an empty string or a response that may hold no events, never an
 * exception.
 */
package com.xiaomi.miglobaladsdk.config;

import android.text.TextUtils;

import com.miui.zeus.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class LogEventsConfigResponse {
    final List<String> logEvents;

    LogEventsConfigResponse() {
        this.logEvents = new ArrayList<>();
    }

    static String getAppName(String result) {
        String appName = "";

        try {
            JSONArray array = new JSONArray(result);

            for (int i = 0; i < array.length(); ++i) {
                JSONObject o = array.getJSONObject(i);
                // The first match wins; a non-object entry or a missing "ct" before it throws, is
                // logged, and leaves the result empty.
                if ("4".equals(o.getString("ct"))) {
                    appName = o.getString("app");
                    break;
                }
            }
        } catch (Exception e) {
            Logger.debug("LogEventsConfigResponse", "LogEventsConfigResponse getConfigString error", e);
        }

        return appName;
    }

    private static void parseLogEvents(List<String> list, JSONArray array) {
        if (list == null) {
            Logger.info("LogEventsConfigResponse", "logEvent is null");
        } else if (array == null) {
            Logger.info("LogEventsConfigResponse", "jsonArray is null");
        } else {
            // Cleared first, so a reparse replaces the events rather than appending to them.
            list.clear();

            try {
                for (int i = 0; i < array.length(); ++i) {
                    String logEvent = array.optString(i);
                    // Empty strings, including non-string slots that optString turns into "", are
                    // skipped.
                    if (!TextUtils.isEmpty(logEvent)) {
                        Logger.debug("LogEventsConfigResponse", "logEvent: " + logEvent);
                        list.add(logEvent);
                    }
                }
            } catch (Exception e) {
                Logger.debug("LogEventsConfigResponse", "LogEventsConfigResponse saveToList error", e);
            }
        }
    }

    static LogEventsConfigResponse createFromConfigJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            LogEventsConfigResponse resp = null;

            try {
                // Created before parsing, so text such as "{}" fails at getJSONArray and still
                // returns a response with no events, which is then published as an empty filter.
                resp = new LogEventsConfigResponse();
                JSONObject root = new JSONObject(json);
                JSONArray array = root.getJSONArray("logEvents");
                parseLogEvents(resp.logEvents, array);
            } catch (Exception e) {
                Logger.debug("LogEventsConfigResponse", "LogEventsConfigResponse createFromConfigJson error", e);
            }

            return resp;
        }
    }
}
