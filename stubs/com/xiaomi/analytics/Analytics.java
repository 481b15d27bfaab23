package com.xiaomi.analytics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics SDK (on the phone it hands events to a system app): the events
 * tracked are kept in memory (events) and logged. Nothing is sent.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static Analytics instance;
    private static volatile boolean debugOn;

    /**
     * "tracker configKey: event {values}" for each event tracked in this process, oldest first.
     */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private Analytics() {
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * In debug, events are logged at info level instead of debug.
     */
    public void setDebugOn(boolean on) {
        debugOn = on;
    }

    public Tracker getTracker(String trackerId) {
        return new Tracker(trackerId);
    }

    static void record(String event) {
        events.add(event);
        if (debugOn) {
            Log.i(TAG, event);
        } else {
            Log.d(TAG, event);
        }
    }
}
