/*
 * Base for ride price requests. The constructor copies pickup, home and company drop coordinates
 * and the biz category out of the query parameters of a URI. Subclasses supply the two request
 * methods and the broadcast action, and report each outcome through broadcastResult.
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

public abstract class RideRequest {

    protected Context context;

    protected String category;
    protected String pickupLat;
    protected String pickupLng;
    protected String dropLat;
    protected String dropLng;
    protected String dropLatCompany;
    protected String dropLngCompany;

    /**
     * getQueryParameter returns decoded values and null for missing keys, so any of these fields
     * may be null.
     */
    protected RideRequest(Context context, Uri uri) {
        this.context = context;
        pickupLat = uri.getQueryParameter("fromlat");
        pickupLng = uri.getQueryParameter("fromlng");
        dropLat = uri.getQueryParameter("tolat");
        dropLng = uri.getQueryParameter("tolng");
        dropLatCompany = uri.getQueryParameter("tolatCompany");
        dropLngCompany = uri.getQueryParameter("tolngCompany");
        // Subclass constructors run after this line and may rewrite category, as PriceRequest
        // does.
        category = uri.getQueryParameter("biz");
    }

    public abstract void requestHome();

    public abstract void requestCompany();

    /**
     * destinationType is the destination key and estimatePrice the price text. Receivers match on getAction(), and the
     * local broadcast stays inside this app's process.
     */
    protected final void broadcastResult(String destinationType, String estimatePrice) {
        Intent intent = new Intent();
        intent.setAction(getAction());
        intent.putExtra("destination_type", destinationType);
        intent.putExtra("estimate_price", estimatePrice);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    protected abstract String getAction();
}
