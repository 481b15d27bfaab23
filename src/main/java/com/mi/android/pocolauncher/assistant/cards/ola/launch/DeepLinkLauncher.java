/*
 * Opens a ride booking for a route. For the KEY_OLA_TRIP type it turns the route into query
 * parameters and opens an app deep link when the booking app is installed, or a web booking page
 * when it is not. For any other trip type it only opens a store listing, and only when the package
 * checked in openInstallPage is missing. launchRide is the only public entry point.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.util.IntentUtils;
import com.mi.android.pocolauncher.assistant.cards.ola.bean.UberRoute;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.util.AppUtil;

import java.util.HashMap;

public final class DeepLinkLauncher {

    private static String buildQuery(String baseUrl, HashMap<String, String> parameters) {
        StringBuffer queryBuffer = null;
        for (String key : parameters.keySet()) {
            String value = parameters.get(key);
            if (queryBuffer == null) {
                queryBuffer = new StringBuffer();
                queryBuffer.append("?");
            } else {
                queryBuffer.append("&");
            }
            queryBuffer.append(key);
            queryBuffer.append("=");
            queryBuffer.append(value);
        }
        StringBuilder builder = new StringBuilder(baseUrl);
        builder.append(queryBuffer.toString());
        return builder.toString();
    }

    private static void openInstallPage(Context context) {
        if (!AppUtil.isPackageInstalled(context, "com.ubercab")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=com.ubercab"));
            IntentUtils.startActivitySafely(context, intent);
        }
    }

    private static void openOlaRide(Context context, UberRoute route) {
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("lat", route.fromLat);
        requestMap.put("lng", route.fromLng);
        requestMap.put("category", route.productType);
        requestMap.put("utm_source", "YOUR_OLA_UTM_SOURCE");
        // The drop-off point is added only when both coordinates are non-empty, so a route with
        // just a pickup still opens the booking flow.
        if (!TextUtils.isEmpty(route.toLat) && !TextUtils.isEmpty(route.toLng)) {
            requestMap.put("drop_lat", route.toLat);
            requestMap.put("drop_lng", route.toLng);
        }
        requestMap.put("landing_page", "bk");
        requestMap.put("bk_act", "rn");
        String uri = null;
        if (AppUtil.isPackageInstalled(context, "com.olacabs.customer")) {
            uri = buildQuery("olacabs://app/launch", requestMap);
            "OLA CAB URL = ".concat(String.valueOf(uri));
        } else {
            uri = buildQuery("https://book.olacabs.com/", requestMap);
            "OLA web URL = ".concat(String.valueOf(uri));
        }
        AppUtil.openUri(context, uri);
    }

    public static void launchRide(Context context, UberRoute uberRoute, String tripType) {
        // The first test is implied by the second, so only KEY_OLA_TRIP reaches openOlaRide; every
        // other value, including null, goes to openInstallPage.
        if (!CabPreference.KEY_UBER_TRIP.equals(tripType) && CabPreference.KEY_OLA_TRIP.equals(tripType)) {
            openOlaRide(context, uberRoute);
            return;
        }
        openInstallPage(context);
    }
}
