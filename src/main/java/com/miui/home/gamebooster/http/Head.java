package com.miui.home.gamebooster.http;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Head of a server answer. Its time, in milliseconds, keys the decryption of the data.
 */
@Keep
public class Head {
    @SerializedName("time")
    private Long time;

    public Long getTime() {
        return time;
    }
}
