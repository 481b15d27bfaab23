/*
 * Serializable pair of ad delay settings read by Gson. firstinteractiondelay defaults to 2 and
 * dailydelay to 1, which is what GameInfo gets when it creates a default config.
 */
package com.mi.game.gamedata;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class H5GameADConfig implements Serializable {
  @SerializedName("firstinteractiondelay")
  private int firstinteractiondelay = 2;

  @SerializedName("dailydelay")
  private int dailydelay = 1;

  public final int getDailydelay() {
    return this.dailydelay;
  }

  public final int getFirstinteractiondelay() {
    return this.firstinteractiondelay;
  }

  public final void setDailydelay(int dailydelay) {
    this.dailydelay = dailydelay;
  }

  public final void setFirstinteractiondelay(int firstinteractiondelay) {

    this.firstinteractiondelay = firstinteractiondelay;
  }
}
