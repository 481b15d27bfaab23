/*
 * Shares one location lookup among several callers, each waiting under an integer type key in a
 * static map. requestLocation records the callback and starts a lookup unless one is already in
 * flight and under 20 s old. The lookup then reuses the last known location, asks GeoLocator for a
 * fresh fix, or broadcasts a failure when there is no network. locationReceiver moves the
 * resulting broadcast onto AssistTaskManager and, under the same lock, delivers it to the
 * callbacks for types 2, 3 and 4, removing each one it calls. register must have run for any
 * result to arrive.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.cards.ola.launch.CabEvents;
import com.mi.android.pocolauncher.assistant.constant.AppConstants;
import com.mi.android.pocolauncher.assistant.manager.AssistTaskManager;
import com.mi.android.pocolauncher.assistant.util.GeoLocator;
import com.mi.android.pocolauncher.assistant.util.LocationUtils;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.android.globallaunches.commonlib.util.NetworkUtils;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

import java.util.Map;
import java.util.WeakHashMap;

public final class LocationEstimator {
    /**
     * Callbacks keyed by request type; both requestLocation and the receiver synchronize on this
     * map. A second request of the same type replaces the earlier callback.
     */
    private static Map<Integer, LocationCallback> listeners = new WeakHashMap<>();
    /**
     * Together with requestInFlight this throttles lookups: while a lookup is in flight and under
     * 20000 ms old, new callers only queue their callback.
     */
    private static long lastRequestTime;
    private static boolean requestInFlight;
    static BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            CabEvents.onLocationBroadcast();
            // A receiver registered with a null handler runs onReceive on the main thread, so the
            // work is posted to AssistTaskManager and only CabEvents.onLocationBroadcast runs
            // inline.
            final Runnable runnable = () -> handleLocationResult(intent);
            AssistTaskManager.getInstance().execute(runnable);
        }

        // Runs on the task manager and hands the result to the waiting callbacks.
        private void handleLocationResult(Intent intent) {
            try {
                String action = intent.getAction();
                Bundle bundle = intent.getExtras();
                // An intent without extras leaves bundle null, so this line throws and the catch
                // below logs the exception instead of letting it escape the task.
                int status = bundle.getInt("status");
                synchronized (LocationEstimator.listeners) {
                    if ("com.mi.android.pocolauncher.assistant.getcurrentlocation".equals(action)) {
                        // Any current-location result ends the in-flight lookup, so the next
                        // requestLocation call starts a new one even within 20 s.
                        LocationEstimator.requestInFlight = false;
                        // A non-zero status, such as the 2 sent when there is no network, fails
                        // types 2, 3 and 4 with empty strings and removes them so they are not
                        // called twice.
                        if (status != 0) {
                            if (LocationEstimator.listeners.containsKey(2)) {
                                LocationEstimator.listeners.get(2).onLocation("", "");
                                LocationEstimator.listeners.remove(Integer.valueOf(2));
                            }
                            if (LocationEstimator.listeners.containsKey(3)) {
                                LocationEstimator.listeners.get(3).onLocation("", "");
                                LocationEstimator.listeners.remove(Integer.valueOf(3));
                            }
                            if (LocationEstimator.listeners.containsKey(4)) {
                                LocationEstimator.listeners.get(4).onLocation("", "");
                                LocationEstimator.listeners.remove(Integer.valueOf(4));
                            }
                        } else {
                            String latitude = bundle.getString("latitude");
                            String longitude = bundle.getString("longitude");
                            // With status 0 but a missing coordinate, no callback is called or
                            // removed; they keep waiting for a later broadcast.
                            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                                if (LocationEstimator.listeners.containsKey(2)) {
                                    LocationEstimator.listeners.get(2).onLocation(latitude, longitude);
                                    LocationEstimator.listeners.remove(2);
                                }
                                if (LocationEstimator.listeners.containsKey(3)) {
                                    LocationEstimator.listeners.get(3).onLocation(latitude, longitude);
                                    LocationEstimator.listeners.remove(3);
                                }
                                if (LocationEstimator.listeners.containsKey(4)) {
                                    LocationEstimator.listeners.get(4).onLocation(latitude, longitude);
                                    LocationEstimator.listeners.remove(4);
                                }
                            }
                        }
                    } else {
                        if ("com.mi.android.pocolauncher.assistant.getetalineinfo".equals(action)) {
                            if (LocationEstimator.listeners.containsKey(1)) {
                                if (status != 0) {
                                    LocationEstimator.listeners.get(1);
                                } else {
                                    String str = bundle.getString("etaInfo");
                                    if (!TextUtils.isEmpty(str)) {
                                        LocationEstimator.listeners.get(1);
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
            } catch (Exception e) {
                LogUtil.error("LocationReceiver", "onReceive LocationCallback " + e.getMessage());
            }
        }
    };

    /**
     * Only senders holding AppConstants.RECEIVER_PERMISSION can deliver to this receiver; a
     * SecurityException is logged rather than thrown, which leaves the receiver unregistered.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mi.android.pocolauncher.assistant.getcurrentlocation");
        filter.addAction("com.mi.android.pocolauncher.assistant.getetalineinfo");
        try {
            context.registerReceiver(locationReceiver, filter, AppConstants.RECEIVER_PERMISSION, null);
        } catch (SecurityException e) {
            LogUtil.error("LocationReceiver", "SecurityException", e);
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that was never
     * registered.
     */
    public static void unregister(Context context) {
        context.unregisterReceiver(locationReceiver);
    }

    /**
     * Drops every waiting callback but leaves requestInFlight and lastRequestTime unchanged, so an
     * in-flight lookup still holds off new ones for up to 20 s.
     */
    public static void clearListeners() {
        synchronized (LocationEstimator.listeners) {
            LocationEstimator.listeners.clear();
        }
    }

    public static void requestLocation(Context context, LocationCallback callback, int type) {
        synchronized (LocationEstimator.listeners) {
            LocationEstimator.listeners.put(type, callback);
            // Example: if a lookup started 8 s ago is still in flight, this caller just waits for
            // its result; if it started 25 s ago, a new lookup starts.
            if ((LocationEstimator.requestInFlight) && (System.currentTimeMillis() - LocationEstimator.lastRequestTime < 20000)) {
                return;
            }
            LocationEstimator.requestInFlight = true;
            LocationEstimator.lastRequestTime = System.currentTimeMillis();
        }

        GeoLocator geoLocator = GeoLocator.getInstance(context);
        boolean shouldForceUpdate;
        // Forces a fresh fix when the last saved update is more than 120000 ms away in either
        // direction; an unsaved time reads as 0, so the first request forces one.
        if (Math.abs(System.currentTimeMillis() - PrefsUtil.getLongWithDefault("pref_last_location_update_time", 0)) > 120000) {
            shouldForceUpdate = true;
        } else {
            shouldForceUpdate = false;
        }

        Location localtion;
        if (!shouldForceUpdate) {
            localtion = LocationUtils.getLastLocation(geoLocator.appContext);
        } else {
            localtion = null;
        }

        if (shouldForceUpdate) {
            if (!NetworkUtils.isNetworkAvailable(geoLocator.appContext)) {
                // No network: report status 2 with empty coordinates right away
                Context appContext = geoLocator.appContext;
                // This broadcast reaches locationReceiver, whose non-zero-status branch fails the
                // waiting callbacks.
                Intent intent = new Intent("com.mi.android.pocolauncher.assistant.getcurrentlocation");
                intent.putExtra("latitude", "");
                intent.putExtra("longitude", "");
                intent.putExtra("status", 2);
                intent.putExtra("location_detail", "");
                appContext.sendBroadcast(intent, AppConstants.RECEIVER_PERMISSION);
            } else {
                geoLocator.startThread();
                if (geoLocator.handler != null) {
                    // If message 3 is already pending, nothing new is queued; otherwise message 3
                    // is delayed by 5000 ms and message 1 carries localtion, which is null on this
                    // forced path.
                    if (!geoLocator.handler.hasMessages(3)) {
                        geoLocator.handler.sendEmptyMessageDelayed(3, 5000L);
                        geoLocator.activeRequests |= 1;
                        if (geoLocator.handler != null) {
                            geoLocator.handler.removeMessages(5);
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = localtion;
                            geoLocator.handler.sendMessage(msg);
                        }
                    }
                }
            }
        }

        // Reached on every path, including the no-network one, with localtion null whenever an
        // update was forced.
        LocationUtils.broadcastLocation(context, localtion);
    }

    public interface LocationCallback {

        void onLocation(String latitude, String longitude);

    }
}
