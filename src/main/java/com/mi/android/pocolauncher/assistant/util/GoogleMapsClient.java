/*
 * Google Maps web-services backend for GeoLocationProvider, built on the google-maps-services
 * client over OkHttp. Place suggestions and geocoding make blocking await calls on RxJava's
 * computation scheduler, and the caller's callback runs on that thread. Directions use the
 * client's async callback and report by broadcast instead of a callback. Every directions outcome,
 * including a request that is never sent, ends with scheduleTimeout posting message 4 to the
 * Handler from setHandler.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.GeocodingApiRequest;
import com.google.maps.OkHttpRequestHandler;
import com.google.maps.PendingResult;
import com.google.maps.PlaceAutocompleteRequest;
import com.google.maps.PlacesApi;
import com.google.maps.model.AutocompletePrediction;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.GeocodingResult;
import com.google.maps.model.LatLng;
import com.mi.android.pocolauncher.assistant.cards.ola.bean.AddressInfo;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

@Deprecated
public final class GoogleMapsClient implements GeoLocationProvider {

    private GeoApiContext apiContext;
    private Handler handler;
    Context context;

    public GoogleMapsClient(Context context) {
        this.context = context;
        // The web services' address is a setting (server.maps.googleapis.com); the key is a
        // placeholder the services must be given (the library refuses requests without one that
        // starts with "AIza").
        String baseUrl = System.getProperty("server.maps.googleapis.com", "https://maps.googleapis.com");
        OkHttpRequestHandler.Builder requests = new OkHttpRequestHandler.Builder();
        // Every outgoing request is rebuilt on baseUrl, keeping only the encoded path and query of
        // the URL the library produced.
        requests.okHttpClientBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(baseUrl + chain.request().url().encodedPath() + "?" + chain.request().url().encodedQuery())
                .build()));
        apiContext = new GeoApiContext.Builder(requests)
                .apiKey("AIzaYOUR_MAPS_API_KEY")
                .build();
    }

    /**
     * Blocking place autocomplete with a new session token per call. Each prediction becomes an
     * AddressInfo holding mainText as name, secondaryText as address, and the place ID. Returns
     * null on a null answer or any exception, and an empty list when there are no predictions.
     */
    public final List<AddressInfo> searchPlaces(String query) {
        PlaceAutocompleteRequest request = PlacesApi.placeAutocomplete(apiContext, query, new PlaceAutocompleteRequest.SessionToken());

        try {
            AutocompletePrediction[] predictions = request.await();
            if (predictions == null) {
                return null;
            }
            List<AddressInfo> results = new ArrayList<>();
            for (int i = 0; i < predictions.length; i++) {
                AddressInfo result = new AddressInfo();
                result.setName(predictions[i].structuredFormatting.mainText);
                result.setAddress(predictions[i].structuredFormatting.secondaryText);
                result.setPlaceID(predictions[i].placeId);
                results.add(result);
            }

            return results;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces any queued message 4 with one ten seconds out, and does nothing before setHandler
     * has been called. GeoLocator treats message 4 as the end of a route request.
     */
    public final void scheduleTimeout() {
        if (handler != null) {
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 10000L);
        }
    }

    @Override
    public final void setHandler(Handler handler) {
        this.handler = handler;
    }


    @Override
    public final void requestAddresses(String param, GeoLocationProvider.AddressesCallback addressCallback) {
        if (addressCallback == null) {
            return;
        }
        final String s = param;
        final GeoLocationProvider.AddressesCallback callback = addressCallback;
        new Observable<Void>() {
            @Override
            public final void subscribeActual(Observer<? super Void> observer) {
                List<AddressInfo> addressInfos = searchPlaces(s);
                if (addressInfos != null && addressInfos.size() > 0) {
                    callback.onAddresses(true, addressInfos);
                } else {
                    callback.onAddresses(false, null);
                }
            }
        }.subscribeOn(Schedulers.computation()).subscribe();
    }

    @Override
    public final void requestCoordinates(final String place, final GeoLocationProvider.CoordinatesCallback callback) {
        new Observable<Void>() {
            @Override
            public final void subscribeActual(Observer<? super Void> observer) {
                double[] coords = geocodePlace(place);
                if (coords != null && coords.length == 2) {
                    callback.onCoordinates(true, coords[0], coords[1]);
                } else {
                    callback.onCoordinates(false, -2.147483648E9, -2.147483648E9);
                }
            }
        }.subscribeOn(Schedulers.computation()).subscribe();
    }

    @Override
    public final void requestDirections(String oLng, String oLat, final String address, String dLng, String dLat, String network, final String type) {
        boolean isLocationMissing = false;
        String[] locations = new String[]{oLng, oLat, dLng, dLat, network};
        for (int i = 0; i < 5; i++) {
            if (TextUtils.isEmpty(locations[i])) {
                isLocationMissing = true;
                break;
            }
        }
        // If any of the four coordinates or network is null or empty, no request is sent, but
        // scheduleTimeout still runs so GeoLocator clears its route bit.
        if (isLocationMissing) {
            scheduleTimeout();
            return;
        }
        // Double.valueOf throws NumberFormatException on text that is not a number, before any
        // request is sent. GeoLocator has already queued message 4 by that point.
        DirectionsApi.newRequest(apiContext)
                .origin(new LatLng(Double.valueOf(oLat), Double.valueOf(oLng)))
                .destination(new LatLng(Double.valueOf(dLat), Double.valueOf(dLng)))
                .setCallback(new PendingResult.Callback<DirectionsResult>() {
                    @Override
                    public void onResult(DirectionsResult result) {
                        // The JSON always carries type, address and pkgName. route is added only
                        // when routes is non-empty, and it is built from the first leg of the
                        // first route. Status 0 carries the JSON and -1 an empty string, and the
                        // finally block re-arms the timeout either way.
                        try {
                            DirectionsRoute[] routes = result.routes;

                            JSONObject resultObj = new JSONObject();
                            resultObj.put("type", type);

                            if (routes.length > 0) {
                                DirectionsRoute route = routes[0];

                                JSONObject routeObj = new JSONObject();
                                routeObj.put("distanceInMeter", route.legs[0].distance.inMeters);
                                routeObj.put("distance", route.legs[0].distance.toString());
                                routeObj.put("durationInSecond", route.legs[0].duration.inSeconds);
                                routeObj.put("duration", route.legs[0].duration);
                                resultObj.put("route", routeObj);
                            }
                            resultObj.put("address", address);
                            resultObj.put("pkgName", "com.google.android.apps.maps");

                            LocationUtils.broadcastEtaInfo(context, 0, resultObj.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                            LocationUtils.broadcastEtaInfo(context, -1, "");
                        } finally {
                            scheduleTimeout();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // A failed request is logged and broadcast with status -1 and an empty
                        // payload.
                        LogUtil.error("GeoLocationManager.GoogleMapUtil", e.toString());
                        LocationUtils.broadcastEtaInfo(context, -1, "");

                        scheduleTimeout();
                    }
                });
    }

    /**
     * Blocking geocode that returns {lat, lng} of the first result. It returns null on a null
     * answer or any exception, including the index error an empty result array causes.
     */
    public final double[] geocodePlace(String address) {
        GeocodingApiRequest request = GeocodingApi.newRequest(apiContext).place(address);
        try {
            GeocodingResult[] results = request.await();
            if (results == null) {
                return null;
            }
            return new double[] {results[0].geometry.location.lat, results[0].geometry.location.lng};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
