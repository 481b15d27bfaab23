package com.xiaomi.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's action: one event's named values.
 */
public class Action {
    final Map<String, Object> params = new LinkedHashMap<>();

    public Action addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public Action addParam(String name, int value) {
        params.put(name, value);
        return this;
    }

    public Action addParam(String name, long value) {
        params.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
