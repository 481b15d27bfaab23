/*
 * Gson wrapper whose "game_config" key holds the CmGameSdkInfo that carries the game list.
 */
package com.mi.game.gamedata;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class GameConfigInfo {
  @SerializedName("game_config")
  private CmGameSdkInfo gameConfig;

  public CmGameSdkInfo getGameConfig() {
    return this.gameConfig;
  }

  public void setGameConfig(CmGameSdkInfo gameConfig) {
    this.gameConfig = gameConfig;
  }
}
