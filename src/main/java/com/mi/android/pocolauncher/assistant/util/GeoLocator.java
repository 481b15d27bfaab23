/*
 * Process-wide singleton that runs single location fixes and Google Maps route lookups on one
 * background HandlerThread, driven by messages to its Handler. activeRequests is a bitmask of
 * outstanding work, and bits are cleared as each request ends or times out. Every ending schedules
 * message 5 three seconds later, and stopThread tears the thread down only once no bit remains.
 * startThread must run before any message can be posted, since handler stays null until then.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

public final class GeoLocator {

    private static GeoLocator instance;

    /**
     * Bit 1 marks a pending location fix and bit 2 a pending route lookup; code here only clears
     * bits. It is read under the class lock in stopThread but changed without that lock elsewhere.
     */
    public volatile int activeRequests;
    HandlerThread thread;
    public GeoLocationProvider provider;
    public Handler handler;

    /**
     * Used when requestLocation gets no caller listener; it stores the fix and broadcasts it.
     */
    LocationListener defaultListener;
    /**
     * Wrapper around the latest caller-supplied listener, kept so the location timeout can
     * unregister it.
     */
    private LocationListener pendingListener;
    public Context appContext;

    /**
     * Keeps the application context, so the singleton does not hold on to whatever Context was
     * passed in.
     */
    private GeoLocator(final Context context) {
        activeRequests = 0;
        defaultListener = new ForwardingLocationListener(null);
        appContext = context.getApplicationContext();
    }

    /**
     * Lazily creates the single instance. Only the first call's Context is used; later contexts
     * are ignored.
     */
    public synchronized static GeoLocator getInstance(final Context context) {
        if (instance == null) {
            instance = new GeoLocator(context);
        }
        return instance;
    }

    /**
     * Runs as message 5 on the handler thread. It does nothing while any request bit is set.
     * Otherwise it drops the provider, quits the looper with quitSafely, and clears thread and
     * handler so that startThread builds fresh ones.
     */
    final synchronized void stopThread() {
        if (activeRequests != 0) {
            return;
        }
        if (thread != null) {
            provider = null;
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    /**
     * Runs on the caller's thread and reuses the current provider only if it is a
     * GoogleMapsClient. The lookup itself answers through addressCallback. Unlike requestRoute,
     * this method neither takes the lock nor touches activeRequests.
     */
    public final void searchAddress(String param, GeoLocationProvider.AddressesCallback addressCallback) {
        GeoLocationProvider current = this.provider;
        if ((current == null) || (!(current instanceof GoogleMapsClient))) {
            current = new GoogleMapsClient(this.appContext);
            this.provider = current;
        }

        current.requestAddresses(param, addressCallback);
    }


    /**
     * Starts a worker only when there is none or the old one has died, so repeated calls keep the
     * same thread and handler.
     */
    public final synchronized void startThread() {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("Assist.GeoLocationManager");
            thread.start();

            // Bound to the worker's looper, so the cases below and the location callbacks
            // registered with that looper all run on one thread. Exceptions are logged instead of
            // escaping to the looper.
            handler = new Handler(thread.getLooper()) {
                // 1: request location, 2: request route, 3: location timeout, 4: route timeout, 5: stop thread
                @Override
                public final void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            case 1:
                                GeoLocator.this.requestLocation(msg.obj);
                                break;
                            case 2:
                                GeoLocator.this.requestRoute(msg.obj);
                                break;
                            case 3:
                                GeoLocator.this.handleLocationTimeout();
                                break;
                            case 4:
                                // Route finished or timed out: clears bit 2 and lets the idle
                                // check decide whether the thread can stop.
                                GeoLocator.this.activeRequests &= ~2;
                                GeoLocator.this.scheduleIdleCheck();
                                break;
                            case 5:
                                GeoLocator.this.stopThread();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        LogUtil.error("Assist.GeoLocationManager", "handleMessage " + e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * Handles message 1 and asks for exactly one fix. It uses the network provider if that is
     * enabled, otherwise the best enabled provider for fine accuracy and low power (the Criteria
     * constants with value 1). It returns quietly, without scheduling an idle check, when no
     * provider fits or neither location permission is granted.
     */
    private void requestLocation(Object listener) {
        try {
            LocationManager manager = LocationUtils.getLocationManager(appContext);
            LocationManager providerManager = LocationUtils.getLocationManager(appContext);
            String bestProvider;
            if (providerManager.isProviderEnabled("network")) {
                bestProvider = "network";
            } else {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(1);
                criteria.setPowerRequirement(1);
                bestProvider = providerManager.getBestProvider(criteria, true);
            }
            if (bestProvider != null) {
                // 0 is PackageManager.PERMISSION_GRANTED, so either the fine or the coarse
                // permission is enough.
                if (ActivityCompat.checkSelfPermission(appContext,
                        "android.permission.ACCESS_FINE_LOCATION") != 0
                        && ActivityCompat.checkSelfPermission(appContext,
                        "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                    return;
                }
                // A caller listener is wrapped so the fix is still stored and the bookkeeping
                // still runs before the fix is forwarded.
                if (listener != null && listener instanceof LocationListener) {
                    pendingListener = new ForwardingLocationListener((LocationListener) listener);
                    manager.requestSingleUpdate(bestProvider, pendingListener,
                            thread.getLooper());
                    return;
                }
                manager.requestSingleUpdate(bestProvider, defaultListener, thread.getLooper());
            }
        } catch (Exception e) {
            LogUtil.error("Assist.GeoLocationManager", "requestLocation " + e.getMessage());
        }
    }

    /**
     * Handles message 2. Any pending route timeout is dropped first. Only a RouteRequest for the
     * Google Maps package is served, and a fresh 10-second message 4 is posted before the provider
     * is called, so bit 2 is cleared even if the call throws or never answers. Anything else
     * schedules the idle check straight away.
     */
    private void requestRoute(Object routeRequest) {
        if (handler.hasMessages(4)) {
            handler.removeMessages(4);
        }
        if (routeRequest instanceof LocationUtils.RouteRequest) {
            LocationUtils.RouteRequest request = (LocationUtils.RouteRequest) routeRequest;
            if ("com.google.android.apps.maps".equals(request.packageName)) {
                handler.sendEmptyMessageDelayed(4, 10000L);
                if (provider == null || !(provider instanceof GoogleMapsClient)) {
                    provider = new GoogleMapsClient(appContext);
                }
                // The provider gets this handler so that its own scheduleTimeout can re-post
                // message 4 when the directions call ends.
                provider.setHandler(handler);
                // args holds seven strings in requestDirections' parameter order: oLng, oLat,
                // address, dLng, dLat, network, type. A shorter array throws here, and
                // handleMessage catches the exception.
                provider.requestDirections(request.args[0], request.args[1], request.args[2], request.args[3],
                        request.args[4], request.args[5], request.args[6]);
                return;
            }
            scheduleIdleCheck();
            return;
        }
        scheduleIdleCheck();
    }

    /**
     * Handles message 3. It clears bit 1 and unregisters both listeners so that no late fix is
     * delivered. It then broadcasts the last stored location instead; nothing is sent when none is
     * stored.
     */
    private void handleLocationTimeout() {
        activeRequests &= ~1;
        try {
            LocationUtils.getLocationManager(appContext).removeUpdates(defaultListener);
            if (pendingListener != null) {
                LocationUtils.getLocationManager(appContext).removeUpdates(pendingListener);
                pendingListener = null;
            }
            Context context = appContext;
            LocationUtils.broadcastLocation(context, LocationUtils.getLastLocation(context));
        } catch (Exception e) {
            // ignored, the idle check below still runs
        }
        scheduleIdleCheck();
    }

    /**
     * Keeps at most one message 5 queued, three seconds out. A later call while one is queued does
     * not push it back.
     */
    final void scheduleIdleCheck() {
        if (this.handler != null && !this.handler.hasMessages(5)) {
            this.handler.sendEmptyMessageDelayed(5, 3000);
        }
    }

    /**
     * Wraps an optional delegate. On a fix it persists the location, then either forwards it or
     * broadcasts it, and finally clears bit 1, cancels message 3 and schedules the idle check.
     * Provider status callbacks are only forwarded.
     */
    final class ForwardingLocationListener implements LocationListener {
        private LocationListener delegate;

        public ForwardingLocationListener(LocationListener listener) {
            this.delegate = listener;
        }

        @Override
        public final void onLocationChanged(Location location) {
            "onLocationChanged : location:".concat(String.valueOf(location));
            try {
                if (location != null) {
                    // A latitude or longitude of exactly 0.0 counts as no fix. The method returns
                    // before the bookkeeping below, so bit 1 stays set and message 3 is not
                    // removed.
                    if (location.getLatitude() == 0.0D) {
                        return;
                    }
                    if (location.getLongitude() == 0.0D) {
                        return;
                    }
                    Context context = GeoLocator.this.appContext;
                    String lastLatitude = "";
                    String lastLongitude = "";
                    float lastAccuracy = 0.0F;
                    if (location != null) {
                        lastLatitude = String.valueOf(location.getLatitude());
                        lastLongitude = String.valueOf(location.getLongitude());
                        lastAccuracy = location.getAccuracy();
                    }
                    // Accuracy goes to plain preferences and the coordinates to encrypted strings;
                    // getLastLocation reads the same keys back.
                    SharedPreferences.Editor editor = PrefsUtil.getPrefs().edit();
                    editor.putFloat("last_location_accuracy", lastAccuracy);
                    editor.apply();
                    SecurePrefsUtil.putSecureString(context, "pref_last_latitude", lastLatitude, "key_encrypt_assi");
                    SecurePrefsUtil.putSecureString(context, "pref_last_longitude", lastLongitude, "key_encrypt_assi");
                    PrefsUtil.putLong("pref_last_location_update_time", System.currentTimeMillis());
                    new StringBuilder("setCurrentLocation1 ").append(System.currentTimeMillis());
                    // With a delegate, the caller receives the fix and nothing is broadcast;
                    // without one, the fix goes out as a broadcast.
                    if (this.delegate != null) {
                        this.delegate.onLocationChanged(location);
                    } else {
                        LocationUtils.broadcastLocation(GeoLocator.this.appContext, location);
                    }

                }

                // Also reached for a null location, so a null callback still ends the request. The
                // null check skips this step once stopThread has cleared handler.
                if (GeoLocator.this.handler != null) {
                    GeoLocator.this.activeRequests &= ~1;
                    GeoLocator.this.handler.removeMessages(3);
                    GeoLocator.this.scheduleIdleCheck();
                    return;
                }
            } catch (Exception e) {
                LogUtil.error("Assist.GeoLocationManager", " onLocationChanged " + e.getMessage());
            }
        }

        @Override
        public final void onProviderDisabled(String provider) {
            "onProviderDisabled : provider:".concat(String.valueOf(provider));
            if (this.delegate != null) {
                this.delegate.onProviderDisabled(provider);
                return;
            }
            return;
        }

        @Override
        public final void onProviderEnabled(String provider) {
            "onProviderEnabled : provider:".concat(String.valueOf(provider));
            if (this.delegate != null) {
                this.delegate.onProviderEnabled(provider);
                return;
            }
            return;
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle bundle) {
            "onStatusChanged : provider:".concat(String.valueOf(provider));
            if (this.delegate != null) {
                this.delegate.onStatusChanged(provider, status, bundle);
                return;
            }
            return;
        }
    }
}
