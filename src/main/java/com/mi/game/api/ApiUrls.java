/*
 * Builds the token and game endpoint urls once, at class load, from AppEnv's base url.
 */
package com.mi.game.api;

import com.mi.game.util.AppEnv;

public final class ApiUrls {
  public static final String tokenUrl;
  public static final String gameUrl;

  static {
    tokenUrl = AppEnv.getBaseUrl() + "/xyx_sdk/gw/get_token";
    gameUrl = AppEnv.getBaseUrl() + "/xyx_sdk/gw/get_game";
  }

}
