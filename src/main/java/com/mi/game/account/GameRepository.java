/*
 * Contract for refreshing the token and for loading game lists, either remotely or from cache, as
 * Rx streams.
 */
package com.mi.game.account;

import com.mi.game.gamedata.GameInfo;

import io.reactivex.Observable;

import java.util.List;

public interface GameRepository {
  Observable<Boolean> refreshToken();
  Observable<List<GameInfo>> getRemoteGames();
  Observable<List<GameInfo>> getCachedGames();
}
