/*
 * Turns JSON text into a flat string map or a string list, returning null instead of throwing for
 * empty or unparsable input.
 */
package com.xiaomi.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser2 {

    public static Map<String, String> parseStringMap(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(data);
            if (jsonObj.length() == 0) {
                return null;
            }
            Map<String, String> result = new HashMap<String, String>();
            Iterator<String> iterator = jsonObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // optString gives non-string values as text. Pairs whose key or value is empty are
                // dropped, and a map left empty becomes null.
                String value = jsonObj.optString(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    result.put(key, value);
                }
            }
            return result.isEmpty() ? null : result;
        } catch (JSONException exception) {
            return null;
        }
    }

    public static List<String> parseStringList(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(data);
            if (jsonArray.length() == 0) {
                return null;
            }
            // Every element is kept in array order and converted with optString, so empty strings
            // may appear. Text that is not an array makes the constructor throw, and null is
            // returned.
            List<String> result = new LinkedList<String>();
            for (int index = 0; index < jsonArray.length(); index++) {
                result.add(jsonArray.optString(index));
            }
            return result;
        } catch (Exception exception) {
            return null;
        }
    }
}
