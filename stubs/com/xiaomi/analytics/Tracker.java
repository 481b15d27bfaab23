package com.xiaomi.analytics;

/**
 * Stand-in for the analytics SDK's tracker of one app id: each tracked action goes to
 * Analytics.events.
 */
public class Tracker {
    private final String trackerId;

    Tracker(String trackerId) {
        this.trackerId = trackerId;
    }

    public void track(String configKey, Action action) {
        Analytics.record(trackerId + " " + configKey + ": " + action);
    }

    public void track(String configKey, Action action, LogEvent.IdType idType) {
        Analytics.record(trackerId + " " + configKey + " (" + idType + "): " + action);
    }
}
