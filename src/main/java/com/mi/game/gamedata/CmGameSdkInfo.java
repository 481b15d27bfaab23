/*
 * Pairs the game list read from the "game_lists" key with a flag telling whether that list came
 * from the remote source.
 */
package com.mi.game.gamedata;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class CmGameSdkInfo {
  @SerializedName("game_lists")
  private List<GameInfo> gameList;

  private boolean isFromRemote;

  public CmGameSdkInfo(List<GameInfo> gameList, boolean isFromRemote) {
    this.gameList = gameList;
    this.isFromRemote = isFromRemote;
  }

  public final List<GameInfo> getGameList() {
    return this.gameList;
  }

  public final boolean isFromRemote() {
    return this.isFromRemote;
  }

  public final void setFromRemote(boolean isFromRemote) {
    this.isFromRemote = isFromRemote;
  }

  public final void setGameList(List<GameInfo> gameList) {
    this.gameList = gameList;
  }
}
