/*
 * Serializable H5 launch data for one game: page url and version, package root url and version,
 * channel id, back position and a reward video id. Values come from the constructor, the setters
 * or Gson. Only getH5_game_url computes anything: it rewrites the stored url's region to AppEnv's
 * region, then appends platform and app id.
 */
package com.mi.game.gamedata;

import android.support.annotation.Keep;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.mi.game.GameApiConfig;
import com.mi.game.util.AppEnv;

import java.io.Serializable;

@Keep
public class H5Game implements Serializable {
  @SerializedName("h5_game_url")
  private String h5_game_url = "";

  @SerializedName("h5_game_ver")
  private String h5_game_ver = "";

  @SerializedName("pkg_root_url")
  private String pkg_root_url = "";

  @SerializedName("pkg_ver")
  private String pkg_ver = "";

  @SerializedName("game_channel_id")
  private String game_channel_id = "";

  /**
   * Defaults to 1.
   */
  @SerializedName("back_position")
  private int back_position = 1;

  @SerializedName("rewardvideoid")
  private String rewardvideoid = "";

  public H5Game(
      String h5_game_url,
      String h5_game_ver,
      String pkg_root_url,
      String pkg_ver,
      String game_channel_id,
      int back_position,
      String rewardvideoid) {
    this.h5_game_url = h5_game_url;
    this.h5_game_ver = h5_game_ver;
    this.pkg_root_url = pkg_root_url;
    this.pkg_ver = pkg_ver;
    this.game_channel_id = game_channel_id;
    this.back_position = back_position;
    this.rewardvideoid = rewardvideoid;
  }

  public final int getBack_position() {
    return this.back_position;
  }

  public final String getGame_channel_id() {
    return this.game_channel_id;
  }

  public final String getH5_game_url() {
    // Appended in every branch below, after the region.
    String urlParam = "&platform=" + GameApiConfig.getApiName() + "&appid=" + AppEnv.getAppId();

    String regionParam = "region=" + AppEnv.getRegion();
    // replaceFirst changes only the first match of each of the two known region values; any other
    // region value is kept unchanged.
    String url = h5_game_url.replaceFirst("region=oversea", regionParam);
    url = url.replaceFirst("region=cn", regionParam);
    String ret;
    // E.g. with region "eu", "h?region=cn" becomes "h?region=eu&platform=…". "h?x=1" gains
    // "&region=eu…", and "h" gains "?region=eu…".
    if (url.contains("region=")) {
      Log.d("CmGameSdk", "game url : " + url);
      ret = url + urlParam;
    } else if (url.contains("?")) {
      ret = url + "&" + regionParam + urlParam;
    } else {
      ret = url + "?" + regionParam + urlParam;
    }

    return ret;
  }

  public final String getH5_game_ver() {
    return this.h5_game_ver;
  }

  public final String getPkg_root_url() {
    return this.pkg_root_url;
  }

  public final String getPkg_ver() {
    return this.pkg_ver;
  }

  public final String getRewardvideoid() {
    return this.rewardvideoid;
  }

  public final void setBack_position(int back_position) {
    this.back_position = back_position;
  }

  public final void setGame_channel_id(String game_channel_id) {

    this.game_channel_id = game_channel_id;
  }

  public final void setH5_game_url(String h5_game_url) {
    this.h5_game_url = h5_game_url;
  }

  public final void setH5_game_ver(String h5_game_ver) {
    this.h5_game_ver = h5_game_ver;
  }

  public final void setPkg_root_url(String pkg_root_url) {

    this.pkg_root_url = pkg_root_url;
  }

  public final void setPkg_ver(String pkg_ver) {
    this.pkg_ver = pkg_ver;
  }

  public final void setRewardvideoid(String rewardvideoid) {

    this.rewardvideoid = rewardvideoid;
  }
}
