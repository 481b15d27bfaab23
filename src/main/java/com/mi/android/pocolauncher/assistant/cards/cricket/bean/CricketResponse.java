/*
 * Pairs a Head with a data string, read and written only through its getters and setters; unlike
 * its neighbours it is not Parcelable.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.bean;

import android.support.annotation.Keep;

@Keep
public class CricketResponse {

    private Head head;
    private String data;

    public Head getHead() {
        return head;
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
