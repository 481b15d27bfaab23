package com.miui.home.gamebooster.http;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * A server answer: a head and the data, encrypted as ResponseParser.decrypt reads it.
 */
@Keep
public class Result {
    @SerializedName("head")
    private Head head;
    @SerializedName("data")
    private String data;

    public Head getHead() {
        return head;
    }

    public String getData() {
        return data;
    }
}
