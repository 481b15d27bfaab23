/*
 * Turns the text of a banner ad reply into a response entity. The private constructor, reached
 * only through deserialize, parses the JSON once, and the getters only read what it set. A status
 * of 0 keeps the parsed JSON and the ads that have a non-empty landing page URL and template. Any
 * other status drops the JSON, leaves an empty ad list and keeps the server's message.
 */
package com.miui.zeus.columbus.ad.bannerad;

import android.text.TextUtils;

import com.miui.zeus.columbus.ad.enity.BannerAdInfo;
import com.miui.zeus.columbus.ad.enity.IResponseEntity;
import com.miui.zeus.columbus.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerAdResponse implements IResponseEntity {
  private static final double GSON_CONTENT_VERSION = 1.0D;
  
  private static final String KEY_AD_INFOS = "adInfos";
  
  private static final String KEY_ERR_MSG = "message";
  
  private static final String KEY_STATUS = "status";
  
  private static final String TAG = "BannerAdResponse";
  
  private List<BannerAdInfo> adInfos;
  
  private JSONObject json;
  
  private String errorMessage;
  
  /**
   * Starts at -1, so a reply that fails before the status is read never counts as successful.
   */
  private int status = -1;
  
  /**
   * A status of 0 means success, and a missing status reads as -1. If the text is not valid JSON,
   * or a status 0 answer has a missing or malformed ad array, the exception is logged and status
   * is -1, so the response is not successful.
   */
  private BannerAdResponse(String response) {
    try {
      this.json = new JSONObject(response);
      JSONObject jsonObject = this.json;
      this.status = jsonObject.optInt("status", -1);
      if (this.status == 0) {
        JSONArray jSONArray = jsonObject.getJSONArray("adInfos");
        this.adInfos = new ArrayList<>(jSONArray.length());
        for (int index = 0; index < jSONArray.length(); index++) {
          BannerAdInfo bannerAdInfo = BannerAdInfo.deserialize(jSONArray.getJSONObject(index));
          // checkInfoInvalid returns true when the ad is usable. Entries that fail to deserialize
          // or lack a landing page URL or template are logged and skipped without failing the
          // whole reply, so an array of three with one bad entry yields two ads.
          if (bannerAdInfo != null && checkInfoInvalid(bannerAdInfo)) {
            this.adInfos.add(bannerAdInfo);
          } else {
            Logger2.error("BannerAdResponse", "invalid or empty ad !");
          } 
        } 
      } else {
        // With the JSON cleared, serialize and toString return the text "null" for a failed fetch.
        this.json = null;
        this.adInfos = Collections.emptyList();
        this.errorMessage = jsonObject.optString("message", null);
        if (!TextUtils.isEmpty(this.errorMessage)) {
          Logger2.error("BannerAdResponse", "Fetch ad failure: " + this.errorMessage);
        } else {
          Logger2.error("BannerAdResponse", "Fetch ad failure, no error message.");
        } 
      } 
    } catch (Exception exception) {
      this.status = -1;
      Logger2.error("BannerAdResponse", "BannerAdResponse e : ", exception);
    } 
  }
  
  /**
   * True only when both the landing page URL and the template are non-empty; true means the ad is
   * kept.
   */
  private boolean checkInfoInvalid(BannerAdInfo info) {
    return !TextUtils.isEmpty(info.getLandingPageUrl()) && !TextUtils.isEmpty(
        info.getTemplate());
  }
  
  public static final BannerAdResponse deserialize(String response) { return new BannerAdResponse(response); }
  
  /**
   * Empty for a non-zero status. Null when the text was not JSON or a status 0 reply had no ad
   * array. For status 0 it holds only the ads that passed checkInfoInvalid.
   */
  public List<BannerAdInfo> getAdData() { return this.adInfos; }
  
  /**
   * Set only for a non-zero status. It is null when the status was 0 or the server sent no
   * message.
   */
  @Override
  public String getErrorMessage() { return this.errorMessage; }
  
  @Override
  public int getStatus() { return this.status; }
  
  protected String getTag() { return "BannerAdResponse"; }
  
  @Override
  public boolean isSuccessful() {
    boolean bool;
    if (this.status == 0) {
      bool = true;
    } else {
      bool = false;
    } 
    return bool;
  }
  
  @Override
  public String serialize() { return String.valueOf(this.json); }
  
  @Override
  public JSONObject toJson() { return this.json; }
  
  @Override
  public String toString() { return serialize(); }
}
