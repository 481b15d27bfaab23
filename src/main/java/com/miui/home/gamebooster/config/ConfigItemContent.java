/*
 * Payload of a config item: the switch string under the JSON key switch and an optional time.
 */
package com.miui.home.gamebooster.config;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class ConfigItemContent {

    @SerializedName("switch")
    @Expose
    private String gameSwitch;
    /**
     * Boxed Integer so a missing time stays null, which CloudConfigJobService checks before
     * copying it into its int cache.
     */
    @SerializedName("time")
    @Expose
    private Integer time;

    public String getGameSwitch() {
        return gameSwitch;
    }

    public Integer getTime() {
        return time;
    }

    public void setGameSwitch(String gameSwitch) {
        this.gameSwitch = gameSwitch;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return  "switch = " +  gameSwitch + " , time = " + time ;

    }
}
