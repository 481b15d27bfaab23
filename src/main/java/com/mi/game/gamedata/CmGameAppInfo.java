/*
 * Mutable holder for app-level settings: app id, host, region, names of the game list and
 * classify-tab files, a default-game-list flag and a GameSession. Fields start as empty strings,
 * true and a new GameSession, so getters return non-null values unless a setter was given null.
 * @Keep retains the members under code shrinking.
 */
package com.mi.game.gamedata;

import android.support.annotation.Keep;

import com.mi.game.b.session.GameSession;

@Keep
public class CmGameAppInfo {
  private String appId = "";
  /**
   * Starts true, so a fresh object asks for the default game list until setDefaultGameList(false)
   * is called.
   */
  private boolean defaultGameList = true;
  private String host = "";
  private String region = "";
  private String gameListFile = "";
  private String gameClassifyTabsFile = "";
  private GameSession admobInfo = new GameSession();

  public GameSession getAdmobInfo() {
    return this.admobInfo;
  }

  public final String getAppId() {
    return this.appId;
  }

  public final boolean getDefaultGameList() {
    return this.defaultGameList;
  }

  public String getGameClassifyTabsFile() {
    return this.gameClassifyTabsFile;
  }

  public String getGameListFile() {
    return this.gameListFile;
  }

  public String getHost() {
    return this.host;
  }

  public String getRegion() {
    return this.region;
  }

  /**
   * Replaces the whole session object; the getter returns the same instance, not a copy.
   */
  public void setAdmobInfo(GameSession session) {
    this.admobInfo = session;
  }

  public final void setAppId(String appId) {
    this.appId = appId;
  }

  public final void setDefaultGameList(boolean defaultGameList) {
    this.defaultGameList = defaultGameList;
  }

  public void setGameClassifyTabsFile(String gameClassifyTabsFile) {
    this.gameClassifyTabsFile = gameClassifyTabsFile;
  }

  public void setGameListFile(String gameListFile) {
    this.gameListFile = gameListFile;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setRegion(String region) {
    this.region = region;
  }
}
