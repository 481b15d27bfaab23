/*
 * Thin Gson wrappers. One shared Gson instance maps single objects to and from JSON, and
 * fromJsonList decodes each element of a JSON array into the given class.
 */
package com.mi.android.globallaunches.commonlib.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public final class JsonUtils {

    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson != null ? gson.fromJson(json, classOfT) : null;
    }

    public static String toJson(Object src) {
        return gson != null ? gson.toJson(src) : null;
    }

    /**
     * from json array
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        Gson gson = new Gson();
        List<T> arrayList = new ArrayList<>();
        // The JSON must be an array, or getAsJsonArray throws IllegalStateException. Malformed
        // text throws from parse.
        JsonArray arry = new JsonParser().parse(json).getAsJsonArray();
        for (JsonElement jsonElement : arry) {
            arrayList.add(gson.fromJson(jsonElement, clazz));
        }
        return arrayList;
    }
}
