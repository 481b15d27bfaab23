/*
 * Reads and writes the shortcut card's user data, config data and config version through PrefsUtil
 * under three fixed keys. Every accessor is static and synchronized on the class, so calls from
 * different threads run one at a time.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut;

import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

public final class ShortcutPrefs {
  private static final String USER_DATA_KEY = "ms_shorcut_user_data";
  private static final String CONFIG_VERSION_KEY = "ms_shorcut_config_version";
  private static final String CONFIG_DATA_KEY = "ms_shorcut_config_data";

  public static synchronized String getUserData() {
    return PrefsUtil.getString(USER_DATA_KEY, "");
  }

  public static synchronized void setConfigVersion(int version) {
    PrefsUtil.putInt(CONFIG_VERSION_KEY, version);
  }

  public static synchronized void setUserData(String data) {
    PrefsUtil.putString(USER_DATA_KEY, data);
  }

  public static synchronized String getConfigData() {
    return PrefsUtil.getString(CONFIG_DATA_KEY, "");
  }

  public static synchronized void setConfigData(String data) {
    PrefsUtil.putString(CONFIG_DATA_KEY, data);
  }

  /**
   * The stored version defaults to 0, so any positive version counts as newer until
   * setConfigVersion records one.
   */
  public static synchronized boolean isConfigNewer(int version) {
    return version > getConfigVersion();
  }

  private static synchronized int getConfigVersion() {
    return PrefsUtil.getInt(CONFIG_VERSION_KEY, 0);
  }
}
