/*
 * Turns a parameter URI into ride estimate calls for a home and a company destination. The
 * constructor lets RideRequest read the pickup point, both drop points and the category, then
 * renames two category values. Each request method sends an estimate call through OlaApiClient
 * only when that destination has both coordinates. Each reply is broadcast through
 * broadcastResult, tagged "destination_home" or "destination_company", as a rupee price range or
 * "-".
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.pocolauncher.assistant.cards.ola.bean.PojoEstimate;
import com.mi.android.pocolauncher.assistant.cards.ola.request.OlaApiClient;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PriceRequest extends RideRequest {

    private static final String TAG = "com.mi.android.pocolauncher.assistant.cards.ola.b";

    public PriceRequest(Context context, Uri uri) {
        super(context, uri);
        new StringBuilder("URI = ").append(uri.toString());
        // "compact" becomes "mini" and "luxury_sedan" becomes "prime". Any other value passes
        // through unchanged, including null when the URI has no biz parameter.
        if ("compact".equals(category)) {
            category = "mini";
        } else if ("luxury_sedan".equals(category)) {
            category = "prime";
        }
    }

    @Override
    public final void requestHome() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("pickup_lat", pickupLat);
        parameters.put("pickup_lng", pickupLng);
        parameters.put("drop_lat", dropLat);
        parameters.put("drop_lng", dropLng);
        parameters.put("category", category);
        // When a drop coordinate is empty, no call is made and nothing is broadcast for home, so
        // receivers get no result rather than "-".
        if(!TextUtils.isEmpty(dropLat)&&!TextUtils.isEmpty(dropLng))
        this.requestPrice("destination_home", parameters);
    }

    @Override
    public final void requestCompany() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("pickup_lat", pickupLat);
        parameters.put("pickup_lng", pickupLng);
        parameters.put("drop_lat", dropLatCompany);
        parameters.put("drop_lng", dropLngCompany);
        parameters.put("category", category);
        // The same guard applies to the company destination; home and company run independently of
        // each other.
        if(!TextUtils.isEmpty(dropLatCompany)&&!TextUtils.isEmpty(dropLngCompany))
        this.requestPrice("destination_company", parameters);
    }

    @Override
    protected final String getAction() {
        return "miui.home.launcher.assistant.ola.CALLAPI";
    }

    private void requestPrice(final String place, HashMap<String, String> mQueryMap) {
        "request price place = ".concat(String.valueOf(place));
        // With no network the method returns without a broadcast, so receivers keep whatever price
        // they last showed.
        if (LocaleUtils.isNetworkUnavailable(this.context)) {
            return;
        }
        OlaApiClient.getApi().getProductEstimate(mQueryMap).enqueue(new Callback<PojoEstimate>() {
            @Override
            public final void onResponse(Call<PojoEstimate> call, Response<PojoEstimate> response) {
                // A price is shown only when the status is 200, the body is non-null and
                // ride_estimate is non-empty; only the first estimate is used.
                if (response != null && response.body() != null && response.code() == 200 && response.body().ride_estimate != null && !response.body().ride_estimate.isEmpty()) {
                    String minPrice = String.valueOf(response.body().ride_estimate.get(0).amount_min);
                    String maxPrice = String.valueOf(response.body().ride_estimate.get(0).amount_max);
                    new StringBuilder("PRICE = \u20b9").append(minPrice).append("-").append(maxPrice);
                    // A zero range counts as no price and becomes "-". Otherwise, string forms
                    // "120" and "150" give "₹120-150".
                    if ("0".equals(maxPrice) && "0".equals(minPrice)) {
                        broadcastResult(place, "-");
                    } else {
                        broadcastResult(place, "\u20b9" + minPrice + "-" + maxPrice);
                    }
                } else {
                    broadcastResult(place, "-");
                }
            }

            @Override
            public final void onFailure(Call<PojoEstimate> call, Throwable t) {
                // Transport failures and exceptions are reported as "-", just like a bad response.
                broadcastResult(place, "-");
                new StringBuilder("response onFailure =  ").append(t.toString());
            }
        });
    }
}
