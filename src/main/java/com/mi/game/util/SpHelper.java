/*
 * Static front for Prefs.instance, used by AccountRepository and AppEnv to read and write cached
 * session values. Each call throws NullPointerException if AppEnv.init has not yet created the
 * instance.
 */
package com.mi.game.util;

public final class SpHelper {
  public static void putLong(String key, long value) {
    Prefs.instance.putLong(key, value);
  }

  public static void putBoolean(String key, boolean value) {
    Prefs.instance.putBoolean(key, value);
  }

  public static void putString(String key, String value) {
    Prefs.instance.putString(key, value);
  }

  public static String getString(String key, String defaultValue) {
    return Prefs.instance.getString(key, defaultValue);
  }

  public static long getLong(String key, long defaultValue) {
    return Prefs.instance.getLong(key, defaultValue);
  }
}
