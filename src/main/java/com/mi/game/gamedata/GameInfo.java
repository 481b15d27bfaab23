/*
 * Serializable record of one game, filled by Gson: ids, name, icon urls, type, raw category
 * config, H5 launch data, ad delay settings and a set-state flag. It also holds three local flags:
 * last played, new and recommend. String fields default to empty, type to 1 and h5GameADConfig to
 * a new config, so these values stay when the JSON omits the keys. equals and hashCode treat two
 * records as the same game when their id, name and both icon urls match.
 */
package com.mi.game.gamedata;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class GameInfo implements Serializable {
  @SerializedName("game_id")
  private String gameId = "";

  @SerializedName("game_id_server")
  private int gameIdServer = 0;

  @SerializedName("game_name")
  private String name = "";

  @SerializedName("game_icon_url")
  private String iconUrl = "";

  @SerializedName("game_icon_url_square")
  private String gameIconUrl = "";

  /**
   * Defaults to 1 when the JSON has no "type" key.
   */
  @SerializedName("type")
  private int type = 1;

  @SerializedName("game_type")
  private String gameType = "";

  /**
   * Kept as a raw JsonObject; it is null when the key is absent.
   */
  @SerializedName("cat_cfg")
  private JsonObject catCfg;

  /**
   * Has no default, so it is null unless the JSON or setH5Game supplies it.
   */
  @SerializedName("h5Game")
  private H5Game h5Game;

  @SerializedName("h5GameADConfig")
  private H5GameADConfig h5GameADConfig = new H5GameADConfig();

  @SerializedName("isBQGame")
  private boolean isBQGame;

  /**
   * Boxed, so it has three states: null when never set, then true or false.
   */
  @SerializedName("haveSetState")
  private Boolean haveSetState;

  private boolean isLastPlayed;

  private boolean isNew;

  private boolean isRecommend;

  /**
   * Compares only gameId, name, iconUrl and gameIconUrl. Server id, type, H5 data and flags are
   * ignored, so records that differ only in those fields are equal.
   */
  @Override
  public boolean equals(Object obj) {
    GameInfo parcelGameInfo;
    if (!(obj instanceof GameInfo)) {
      return false;
    }

    parcelGameInfo = (GameInfo) obj;
    return gameId.equals(parcelGameInfo.gameId)
        && name.equals(parcelGameInfo.name)
        && iconUrl.equals(parcelGameInfo.iconUrl)
        && gameIconUrl.equals(parcelGameInfo.gameIconUrl);
  }

  public final JsonObject getCatCfg() {
    return this.catCfg;
  }

  public String getGameIconUrl() {
    return this.gameIconUrl;
  }

  public final String getGameId() {
    return this.gameId;
  }

  public final int getGameIdServer() {
    return this.gameIdServer;
  }

  public final String getGameType() {
    return this.gameType;
  }

  public final H5Game getH5Game() {
    return this.h5Game;
  }

  public final H5GameADConfig getH5GameADConfig() {
    return this.h5GameADConfig;
  }

  public final Boolean getHaveSetState() {
    return this.haveSetState;
  }

  public final String getIconUrl() {
    return this.iconUrl;
  }

  public final String getName() {
    return this.name;
  }

  public final int getType() {
    return this.type;
  }

  @Override
  public int hashCode() {
    // Uses name and gameId, both of which equals compares, so equal objects hash the same. E.g.
    // name "a" (97) and id "b" (98) give (97 + 620) * 31 + 98 = 22325.
    return (this.name.hashCode() + 620) * 31 + this.gameId.hashCode();
  }

  public final boolean isBQGame() {
    return this.isBQGame;
  }

  public final boolean isLastPlayed() {
    return this.isLastPlayed;
  }

  public final boolean isNew() {
    return this.isNew;
  }

  public final boolean isRecommend() {
    return this.isRecommend;
  }

  public final void setBQGame(boolean isBQGame) {
    this.isBQGame = isBQGame;
  }

  public final void setCatCfg(JsonObject catCfg) {
    this.catCfg = catCfg;
  }

  public void setGameIconUrl(String gameIconUrl) {
    this.gameIconUrl = gameIconUrl;
  }

  public final void setGameId(String gameId) {
    this.gameId = gameId;
  }

  public final void setGameIdServer(int gameIdServer) {
    this.gameIdServer = gameIdServer;
  }

  public final void setGameType(String gameType) {
    this.gameType = gameType;
  }

  public final void setH5Game(H5Game h5Game) {
    this.h5Game = h5Game;
  }

  public final void setH5GameADConfig(H5GameADConfig h5GameADConfig) {
    this.h5GameADConfig = h5GameADConfig;
  }

  public final void setHaveSetState(Boolean haveSetState) {
    this.haveSetState = haveSetState;
  }

  public final void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public final void setLastPlayed(boolean lastPlayed) {
    this.isLastPlayed = lastPlayed;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final void setNew(boolean isNew) {
    this.isNew = isNew;
  }

  public final void setRecommend(boolean recommend) {
    this.isRecommend = recommend;
  }

  public final void setType(int type) {
    this.type = type;
  }
}
