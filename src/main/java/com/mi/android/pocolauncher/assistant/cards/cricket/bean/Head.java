package com.mi.android.pocolauncher.assistant.cards.cricket.bean;

import android.support.annotation.Keep;

/**
 * Header of a feed answer; its time is the IV seed that DecryptResponse pads to 16 characters.
 */
@Keep
public class Head {

    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
