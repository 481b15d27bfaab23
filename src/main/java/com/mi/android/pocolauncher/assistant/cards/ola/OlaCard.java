/*
 * Looks up a cab trip configuration for a search key and, for the two trip keys it knows, asks
 * LocationEstimator for the device location. When coordinates arrive, the shared result listener
 * notifies observers with the current search key. It then builds a URI that carries the pickup
 * point plus home and school destinations, and passes it to a PriceRequest that runs one estimate
 * per destination. queryItem must run first, because the listener reads locationModel and
 * searchKey at callback time.
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.util.Observable;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabTripConfig;
import com.mi.android.pocolauncher.assistant.cards.ola.receiver.LocationEstimator;

public final class OlaCard extends Observable {

    PriceRequest priceRequest;
    CabTripConfig locationModel;
    String searchKey;
    public Context context;

    public OlaCard(Context context) {
        this.context = context.getApplicationContext();
    }

    public final CabTripConfig queryItem(String key) {
        new StringBuilder("queryItem searchKey = ").append(key);
        locationModel = new CabTripConfig(context,key);
        new StringBuilder("queryItem mLocationModel = ").append(locationModel.productType);

        searchKey = key;
        // Only these two keys start a location request, with mode 3 or 4. Any other key returns
        // the config without a location request, so observers are never notified.
        if ("key_uber_trip".equals(searchKey)) {
            LocationEstimator.requestLocation(context, this.resultListener, 3);
        } else if ("key_ola_trip".equals(searchKey)) {
            LocationEstimator.requestLocation(context, this.resultListener, 4);
        }
        return locationModel;
    }

    String fromLat;
    String fromLng;

    /**
     * A card took the coordinates of the last notification. Prices were already requested with
     * them, so there is nothing more to do.
     */
    public final void onLocationUpdated(CabCardView cardView) {
    }

    /**
     * One listener instance is shared by every queryItem call. It reads whatever locationModel and
     * searchKey hold when the location arrives, so a later queryItem call replaces the config used
     * for an earlier pending request.
     */
    private LocationEstimator.LocationCallback resultListener = new LocationEstimator.LocationCallback() {
        @Override
        public final void onLocation(final String latitude, final String longitude) {
            // If either coordinate is empty, the listener stops here: no fields change, no
            // observers are told and no prices are requested.
            if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                return;
            }
            fromLat = latitude;
            setChanged();
            fromLng = longitude;
            setChanged();
            // Observers are told before the destination check below, so they hear of the new
            // pickup even when no price is requested.
            notifyObservers(searchKey);
            CabTripConfig config = locationModel;
            // A place counts only if both of its coordinates are non-empty. For example, a home
            // latitude with an empty home longitude and a blank school gives false for both, so
            // the listener returns.
            boolean isHome = !TextUtils.isEmpty(config.homePlace.latitude) && !TextUtils.isEmpty(config.homePlace.longitude);
            boolean isCompany = !TextUtils.isEmpty(config.schoolPlace.latitude) && !TextUtils.isEmpty(config.schoolPlace.longitude);
            new StringBuilder("canRequestingPrice = ").append(isCompany || isHome);
            if (!(isCompany || isHome)) {
                return;
            }
            // Pickup and both destinations are passed to the price request as query parameters
            String authorityUri = "content:///miui.home.launcher.assistant.didi"
                    + "?fromlat=" + latitude
                    + "&fromlng=" + longitude
                    + "&tolat=" + CabTripConfig.getLatitude(config.homePlace)
                    + "&tolng=" + CabTripConfig.getLongitude(config.homePlace)
                    + "&toname=" + Uri.encode(CabTripConfig.getNickName(config.homePlace))
                    + "&toaddress=" + Uri.encode(CabTripConfig.getAddress(config.homePlace))
                    + "&tolatCompany=" + CabTripConfig.getLatitude(config.schoolPlace)
                    + "&tolngCompany=" + CabTripConfig.getLongitude(config.schoolPlace)
                    + "&tonameCompany=" + Uri.encode(CabTripConfig.getNickName(config.schoolPlace))
                    + "&toaddressCompany=" + Uri.encode(CabTripConfig.getAddress(config.schoolPlace))
                    + "&biz=" + config.productType;
            "authorityUri = ".concat(String.valueOf(authorityUri));
            // The URI only carries parameters; RideRequest reads fromlat, tolat, tolatCompany, biz
            // and the rest back out of it. Coordinates go in unencoded, while names and addresses
            // are passed through Uri.encode.
            Uri uri = Uri.parse(authorityUri);
            priceRequest = new PriceRequest(context, uri);
            priceRequest.requestHome();
            priceRequest.requestCompany();
        }
    };
}
