/*
 * Wraps the private "game_sdk" SharedPreferences file in one static instance, which AppEnv.init
 * creates. Writes use apply, so the value is in memory at once and reaches disk asynchronously; a
 * read right after a put sees it.
 */
package com.mi.game.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
  private SharedPreferences preferences;

  /**
   * Package-private, so SpHelper in the same package can reach it. It stays null until init runs.
   */
  static Prefs instance;

  static void init(Context context) {
    Prefs prefs = new Prefs();
    prefs.preferences = context.getSharedPreferences("game_sdk", Context.MODE_PRIVATE);
    instance = prefs;
  }

  public final long getLong(String key, long defaultValue) {
    return this.preferences.getLong(key, defaultValue);
  }

  public final String getString(String key, String defaultValue) {
    return this.preferences.getString(key, defaultValue);
  }

  public final void putBoolean(String key, boolean value) {
    this.preferences.edit().putBoolean(key, value).apply();
  }

  public final void putLong(String key, long value) {
    this.preferences.edit().putLong(key, value).apply();
  }

  public final void putString(String key, String value) {
    this.preferences.edit().putString(key, value).apply();
  }
}
