/*
 * Static wrappers over one shared Gson instance: they parse JSON from a reader or a string into a
 * class or a generic Type, and serialize an object back to JSON.
 */
package com.miui.home.launcher.util;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Type;

public final class JsonUtils {
    private static Gson gson = new Gson();

    public static <T> T fromJson(Reader reader, Class<T> cls) {
        if (gson != null) {
            return gson.fromJson(reader, cls);
        }
        return null;
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        if (gson != null) {
            return gson.fromJson(json, cls);
        }
        return null;
    }

    /**
     * Taking a Type lets generic targets, such as a list of some class, keep their element type.
     */
    public static <T> T fromJson(String json, Type type) {
        if (gson != null) {
            return gson.fromJson(json, type);
        }
        return null;
    }

    public static String toJson(Object value) {
        if (gson != null) {
            return gson.toJson(value);
        }
        return null;
    }
}
