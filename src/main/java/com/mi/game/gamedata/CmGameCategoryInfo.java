/*
 * Gson-mapped category record holding an id, a name, a list of game names and a maximum show
 * count, read from the JSON keys named by @SerializedName.
 */
package com.mi.game.gamedata;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class CmGameCategoryInfo {
  @SerializedName("game_names")
  private List<String> gameNames;

  @SerializedName("id")
  private String id;

  /**
   * Stays 0 when the JSON omits it; it is the only field with a setter.
   */
  @SerializedName("max_show_number")
  private int maxShowNumber;

  @SerializedName("name")
  private String name;

  public List<String> getGameNames() {
    return this.gameNames;
  }

  public String getId() {
    return this.id;
  }

  public int getMaxShowNumber() {
    return this.maxShowNumber;
  }

  public String getName() {
    return this.name;
  }

  public void setMaxShowNumber(int maxShowNumber) {
    this.maxShowNumber = maxShowNumber;
  }
}
