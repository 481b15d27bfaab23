/*
 * Gson-mapped group from the game.json asset: type, order and game_id_list come from JSON, while
 * gameList starts empty and is filled by GameModel's grouping.
 */
package com.mi.android.pocolauncher.assistant.cards.game.model.entity;

import com.google.gson.annotations.SerializedName;
import com.mi.game.gamedata.GameInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameGroup implements Serializable {
  @SerializedName("type")
  private int type;
  @SerializedName("order")
  private int order;
  @SerializedName("game_id_list")
  private List<String> gameIds;

  private List<GameInfo> gameList = new ArrayList<>();

  public List<String> getGameIds() {
    return gameIds;
  }

  public List<GameInfo> getGameList() {
    return gameList;
  }

  public int getOrder() {
    return order;
  }

  public int getType() {
    return type;
  }

  public void setGameIds(List<String> gameIds) {
    this.gameIds = gameIds;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public void setType(int type) {
    this.type = type;
  }

  public static final int TYPE_HOT = 1;
  public static final int TYPE_NEW = 2;
  /**
   * Marks the catch-all group GameModel appends for ungrouped games; GameGroupListPresenter maps
   * TYPE_HOT, TYPE_NEW and this type to span sizes 2, 3 and 4.
   */
  public static final int TYPE_MORE = Integer.MAX_VALUE;
}
