/*
 * Helpers around the stored last location and the two broadcasts the assistant sends. Each
 * broadcast reaches only receivers that hold AppConstants.BROADCAST_PERMISSION.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.constant.AppConstants;

public final class LocationUtils {

    /**
     * Rebuilds a Location from the stored strings. Returns null when either coordinate is missing,
     * empty or fails to parse. Accuracy falls back to Float.MAX_VALUE when none was saved, and the
     * provider is reported as network whatever produced the fix.
     */
    public static Location getLastLocation(Context context) {
        String latitude = SecurePrefsUtil.getSecureString(context,
                "pref_last_latitude", "", "key_encrypt_assi");
        String longitude = SecurePrefsUtil.getSecureString(context, "pref_last_longitude", "", "key_encrypt_assi");
        float accuracy = PrefsUtil.getPrefs().getFloat("last_location_accuracy", Float.MAX_VALUE);
        Location location = null;

        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            try {
                location = new Location("network");
                location.setAccuracy(accuracy);
                location.setLatitude(Double.valueOf(latitude));
                location.setLongitude(Double.valueOf(longitude));
            } catch (Exception e) {
                LogUtil.error("LocationUtil", "Exception " + e.getMessage());
                location = null;
            }
        }

        return location;
    }

    /**
     * status is 0 with the ETA JSON or -1 with an empty string, as GoogleMapsClient sends it.
     */
    public static void broadcastEtaInfo(Context context, int status, String etaInfo) {
        Intent i = new Intent("com.mi.android.pocolauncher.assistant.getetalineinfo");
        i.putExtra("etaInfo", etaInfo);
        i.putExtra("status", status);
        context.sendBroadcast(i, AppConstants.BROADCAST_PERMISSION);
    }

    /**
     * A null location sends nothing. Both coordinates pass through CoordinateUtil and are put in
     * the intent as strings, always with status 0.
     */
    public static void broadcastLocation(Context context, Location location) {
        if (location == null) {
            return;
        }
        String latitude = Double.toString(CoordinateUtil.transformLat(location.getLatitude(), location.getLongitude()));
        String longitude = Double.toString(CoordinateUtil.transformLng(location.getLatitude(), location.getLongitude()));
        Intent i = new Intent("com.mi.android.pocolauncher.assistant.getcurrentlocation");
        i.putExtra("latitude", latitude);
        i.putExtra("longitude", longitude);
        i.putExtra("status", 0);
        context.sendBroadcast(i, AppConstants.BROADCAST_PERMISSION);
    }

    public static LocationManager getLocationManager(Context context) {
        // "location" is the value of Context.LOCATION_SERVICE.
        return (LocationManager) context.getSystemService("location");
    }

    /**
     * Payload of message 2. packageName selects the backend, and only Google Maps is served. args
     * holds the seven requestDirections arguments in order.
     */
    public static final class RouteRequest {
        String packageName;
        String[] args;
    }
}
