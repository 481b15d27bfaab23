/*
 * Process-wide static holder for the application, its context, the app id, base url and region,
 * all set together by init. Getters read the static fields directly, so they return null before
 * init. getBizToken and getUserId read the token and user id that AccountRepository caches through
 * SpHelper.
 */
package com.mi.game.util;

import android.app.Application;
import android.content.Context;

public final class AppEnv {

  private static String appId;

  private static String appKey = "";
  private static String appSecret = "";

  private static Context context;
  private static Application application;

  private static String baseUrl;
  private static String region;


  /**
   * Sets the environment once, before {@code ApiUrls} is loaded: it builds its urls from the base url.
   */
  public static void init(Application app, String id, String host, String gameRegion) {
    application = app;
    // Keeps the application context, which lives as long as the process.
    context = app.getApplicationContext();
    appId = id;
    baseUrl = host;
    region = gameRegion;
    // Must run before any SpHelper call, because each one dereferences Prefs.instance.
    Prefs.init(context);
  }

  public static Context getContext() {
    return context;
  }


  public static String getAppId() {
    return appId;
  }

  public static String getBaseUrl() {
    return baseUrl;
  }

  public static String getRegion() {
    return region;
  }

  public static String getBizToken() {
    return SpHelper.getString("key_biz_token_cache", "");
  }

  public static long getUserId() {
    return SpHelper.getLong("key_user_id_cache", 0L);
  }
}
