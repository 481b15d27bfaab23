/*
 * Gson model of one config item's content: a switch value and an optional time.
 */
package com.mi.globallauncher.config;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class CommercialConfigContent {

    /**
     * The JSON key "switch" is a Java keyword, so it maps to gameSwitch; handleConfigResult
     * compares it against fixed enable strings.
     */
    @Expose
    @SerializedName("switch")
    private String gameSwitch;
    /**
     * Boxed, so an absent key stays null and toString prints "time = null".
     */
    @Expose
    @SerializedName("time")
    private Integer time;

    public String getGameSwitch() {
        return gameSwitch;
    }

    public void setGameSwitch(String gameSwitch) {
        this.gameSwitch = gameSwitch;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String toString() {
        return "switch = " + gameSwitch + " , time = " + time;
    }

}
