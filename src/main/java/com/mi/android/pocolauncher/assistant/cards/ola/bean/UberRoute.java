package com.mi.android.pocolauncher.assistant.cards.ola.bean;

/**
 * A ride from the current location (from) to a saved place (to), with the product type of the
 * card. Coordinates are strings as the location and preferences give them; empty or null when
 * unknown.
 */
public class UberRoute {
    public String fromLat;
    public String fromLng;
    public String toLat;
    public String toLng;
    public String toNickName;
    public String toAddress;
    public String productType;
}
