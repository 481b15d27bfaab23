/*
 * Turns a feed response into a list of typed items. parseList reads the shared traceId and the
 * docs array, hands each array element as raw JSON text to the subclass's parseItem, and drops the
 * nulls it returns. getString and getLong let subclasses read one field from a nested JSON string
 * without handling exceptions themselves.
 */
package com.mi.android.newsflow.parser;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.mi.android.newsflow.bean.NewsFlowBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDataParser<T extends NewsFlowBase> {

    /**
     * Gets one element of docs as JSON text and returns null to have it skipped.
     */
    abstract T parseItem(String traceId, String jobJson);

    public final List<T> parseList(String jsonData) {
        List<T> list = new ArrayList<T>();

        // A null or empty response yields an empty list rather than an exception.
        if (TextUtils.isEmpty(jsonData)) {
            return list;
        }

        try {
            JSONObject data = new JSONObject(jsonData);
            String traceId = data.optString("traceId");

            // The object constructor and this lookup are the only calls here that throw. A missing
            // or non-array docs field lands in the catch before the loop starts, so the result is
            // empty.
            JSONArray jsonArray = data.getJSONArray("docs");

            for (int i = 0; i < jsonArray.length(); i++) {
                // optString gives an object element back as its JSON text, so parseItem parses it
                // again on its own.
                String jobJson = jsonArray.optString(i);
                T job = parseItem(traceId, jobJson);
                if (job != null) {
                    list.add(job);
                }
            }
        } catch (JSONException e) {
            Log.e("BaseDataParser", e.getMessage());
        }

        return list;
    }


    /**
     * Returns "" when either argument is empty, when json does not parse, or when the key is
     * absent. For example, getString("{\"a\":\"x\"}", "a") gives "x".
     */
    static String getString(String json, String key) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            JSONObject data = new JSONObject(json);
            return data.optString(key);
        } catch (JSONException e) {
            Log.e("BaseDataParser", e.getMessage());
        }
        return "";
    }

    /**
     * Same rules as getString, with 0 as the fallback for every failed case.
     */
    static long getLong(String json, String key) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(key)) {
            return 0;
        }
        try {
            JSONObject data = new JSONObject(json);
            return data.optLong(key);
        } catch (JSONException e) {
            Log.e("BaseDataParser", e.getMessage());
        }
        return 0;
    }
}
