/*
 * Builds a snapshot of the saved home and school places and picks a product type for one card
 * type, reading everything from CabPreference and PrefsUtil once, in the constructor. An existing
 * instance does not see later preference changes, so a new one must be built to pick them up. The
 * static accessors read fields of a SavedPlace.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.data;

import android.content.Context;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

public class CabTripConfig {

    public static String TAG = "a";
    public final String productType;
    public SavedPlace homePlace;
    public SavedPlace schoolPlace;
    private final String cardType;
    private Context context;

    /**
     * Fills both places before choosing the product type; a card type that is neither
     * KEY_UBER_TRIP nor KEY_OLA_TRIP leaves productType as an empty string.
     */
    public CabTripConfig(Context context, String cardType) {
        this.context = context;
        homePlace = new SavedPlace();
        homePlace.nickName = CabPreference.getPickedWordHome(this.context);
        homePlace.latitude = CabPreference.getHomeAddressLat(this.context);
        homePlace.longitude = CabPreference.getHomeAddressLng(this.context);
        homePlace.address = CabPreference.getHomeAddress(this.context);
        schoolPlace = new SavedPlace();
        schoolPlace.nickName = CabPreference.getPickedWordSchool(this.context);
        schoolPlace.latitude = CabPreference.getSchoolAddressLat(this.context);
        schoolPlace.longitude = CabPreference.getSchoolAddressLng(this.context);
        schoolPlace.address = CabPreference.getSchoolAddress(this.context);
        this.cardType = cardType;
        String productType = "";
        "cardType = ".concat(String.valueOf(cardType));
        if (CabPreference.KEY_UBER_TRIP.equals(this.cardType)) {
            // Maps the stored integer to a product name, reading 1 when the key is unset: a stored
            // 2 gives "GO", while an unset key or an out-of-range value such as 7 gives the same
            // name as 1.
            switch (PrefsUtil.getInt("uber_biz_key", 1)) {
                case 1:
                    productType = "uberPOOL";
                    break;
                case 2:
                    productType = "GO";
                    break;
                case 3:
                    productType = "uberX";
                    break;
                default:
                    productType = "uberPOOL";
            }
            "productType = ".concat(String.valueOf(productType));
        } else if (CabPreference.KEY_OLA_TRIP.equals(cardType)) {
            String cabtype = CabPreference.getOlaCabType(this.context);
            // getOlaCabType falls back to "micro" only for a missing key, so this check also turns
            // a saved empty string into "micro".
            productType = TextUtils.isEmpty(cabtype) ? "micro" : cabtype;
            "productType = ".concat(String.valueOf(productType));
        }
        this.productType = productType;
    }

    public static String getLatitude(SavedPlace place) {
        return place.latitude;
    }

    public static String getLongitude(SavedPlace place) {
        return place.longitude;
    }

    public static String getNickName(SavedPlace place) {
        return place.nickName;
    }

    public static String getAddress(SavedPlace place) {
        return place.address;
    }

    /**
     * Mutable holder for one saved place; nickName and address are package-private, so code
     * outside this package reads them through getNickName and getAddress.
     */
    public static final class SavedPlace {
        public String latitude;

        public String longitude;

        String nickName;
        String address;

        @Override
        public final String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append(
                    "latitude = " + this.latitude).append(", ").
                    append("longitude = " + this.longitude).append(", ").
                    append("nickName = " + this.nickName).append(", ").
                    append("address = " + this.address).append(", ");
            return sb.toString();
        }
    }
}
