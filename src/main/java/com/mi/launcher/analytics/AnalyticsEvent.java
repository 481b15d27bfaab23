package com.mi.launcher.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: a name and its values, sent through AnalyticsTracker. The builder names
 * (create/of/newEvent/start, put/putParam/addParam/add, send/report/track/commit) are the same
 * operations.
 */
public final class AnalyticsEvent {
    private final String name;
    private final Map<String, Object> params = new LinkedHashMap<>();

    private AnalyticsEvent(String name) {
        this.name = name;
    }

    public static AnalyticsEvent create(String name) {
        return new AnalyticsEvent(name);
    }

    public static AnalyticsEvent of(String name) {
        return create(name);
    }

    public static AnalyticsEvent newEvent(String name) {
        return create(name);
    }

    public static AnalyticsEvent start(String name) {
        return create(name);
    }

    /**
     * A later value under the same key replaces the earlier one.
     */
    public AnalyticsEvent put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public AnalyticsEvent putParam(String key, Object value) {
        return put(key, value);
    }

    public AnalyticsEvent addParam(String key, Object value) {
        return put(key, value);
    }

    public AnalyticsEvent add(String key, Object value) {
        return put(key, value);
    }

    public void send() {
        AnalyticsTracker.track(name, params);
    }

    public void report() {
        send();
    }

    public void track() {
        send();
    }

    public void commit() {
        send();
    }
}
