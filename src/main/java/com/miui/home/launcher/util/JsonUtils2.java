/*
 * Reads a JSON string value without throwing: a missing key, a null object or any other failure is
 * logged as a warning and yields an empty string.
 */
package com.miui.home.launcher.util;

import android.util.Log;

import org.json.JSONObject;

public final class JsonUtils2 {
    private static final String TAG = "JsonUtils";

    public static String getStringSafe(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return "";
    }

}
