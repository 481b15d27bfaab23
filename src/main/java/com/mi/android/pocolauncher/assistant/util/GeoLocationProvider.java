/*
 * Contract for a geocoding and routing backend. Address and coordinate lookups answer through the
 * nested callbacks with a success flag. requestDirections has no callback, and setHandler gives
 * the implementation a Handler to post to.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.os.Handler;

import com.mi.android.pocolauncher.assistant.cards.ola.bean.AddressInfo;

import java.util.List;

public interface GeoLocationProvider {

    void setHandler(Handler handler);

    void requestCoordinates(String address, GeoLocationProvider.CoordinatesCallback callback);

    /**
     * Coordinates are passed as strings, with longitude before latitude for both origin and
     * destination.
     */
    void requestDirections(String oLng, String oLat, String address, String dLng, String dLat, String network, String type);

    void requestAddresses(String address, GeoLocationProvider.AddressesCallback callback);

    public interface AddressesCallback {

        void onAddresses(boolean success, List<AddressInfo> addresses);
    }

    public interface CoordinatesCallback {

        void onCoordinates(boolean success, double lat, double lng);
    }
}
