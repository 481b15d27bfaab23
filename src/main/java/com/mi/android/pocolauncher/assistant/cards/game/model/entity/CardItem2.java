/*
 * View-type tags for the game card's list: a row is a game holding a GameInfo, or a footer or
 * header with no game; TYPE_GAME has no initializer, so it is 0.
 */
package com.mi.android.pocolauncher.assistant.cards.game.model.entity;

import com.mi.game.gamedata.GameInfo;

public final class CardItem2 {
  public static int TYPE_GAME;
  public static int TYPE_FOOTER = 1;
  public static int TYPE_HEADER = 2;

  public GameInfo gameInfo;
  public int viewType;

  public CardItem2(int viewType) {
    this.viewType = viewType;
  }

  public CardItem2(int viewType, GameInfo info) {
    this.viewType = viewType;
    this.gameInfo = info;
  }
}
