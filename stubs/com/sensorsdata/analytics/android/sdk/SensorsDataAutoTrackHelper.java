package com.sensorsdata.analytics.android.sdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the SensorsData auto-track analytics SDK: each tracked click, dialog or menu
 * choice, list tap and fragment change becomes one event text, kept in memory (events) and logged.
 * Nothing is sent.
 */
public class SensorsDataAutoTrackHelper {
    private static final String TAG = "SensorsDataAutoTrack";

    /**
     * The events tracked in this process, oldest first.
     */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Every call records an event here. The real SDK first checks whether auto-tracking and that
     * event type are enabled, and drops the event when they are not.
     */
    private static void track(String event) {
        events.add(event);
        Log.d(TAG, event);
    }

    private static String describe(View view) {
        if (view == null) {
            return "null";
        }
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                return name + "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException noName) {
                return name + "#" + view.getId();
            }
        }
        return name;
    }

    private static String name(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }

    public static void trackViewOnClick(View view) {
        track("click " + describe(view));
    }

    public static void trackDialog(DialogInterface dialog, int which) {
        track("dialog " + name(dialog) + " button " + which);
    }

    public static void trackListView(AdapterView<?> parent, View view, int position) {
        track("list " + describe(parent) + " item " + position);
    }

    public static void trackMenuItem(Object owner, MenuItem item) {
        track("menu " + name(owner) + " item " + (item != null ? item.getItemId() : -1));
    }

    public static void onFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState) {
        track("fragment view " + name(fragment));
    }

    public static void trackFragmentResume(Object fragment) {
        track("fragment resume " + name(fragment));
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        track("fragment " + name(fragment) + " visible " + isVisibleToUser);
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        track("fragment " + name(fragment) + " hidden " + hidden);
    }
}
