package com.mi.android.pocolauncher.assistant.cards.ola.bean;

import android.support.annotation.Keep;

/**
 * One of the user's saved places from the cab service's favourites list.
 */
@Keep
public class FavoriteAddress {
    private String name;
    private String address_line1;
    private double lat;
    private double lng;

    public String getName() {
        return name;
    }

    public String getAddress_line1() {
        return address_line1;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
