package com.mi.android.pocolauncher.assistant.cards.ola.bean;

/**
 * A place found by the place search: its name, address and place id.
 */
public class AddressInfo {
    private String name;
    private String address;
    private String placeID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceID() {
        return placeID;
    }

    public void setPlaceID(String placeID) {
        this.placeID = placeID;
    }
}
