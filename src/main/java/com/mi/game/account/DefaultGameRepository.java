/*
 * Supplies the game list from two sources. getRemoteGames posts the common request parameters to
 * the game URL and parses a GameConfigInfo, while getCachedGames reads the last list that a
 * successful remote fetch saved as JSON through SpHelper. Token refresh is handed straight to
 * AccountRepository.
 */
package com.mi.game.account;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mi.game.api.ApiUrls;
import com.mi.game.gamedata.GameConfigInfo;
import com.mi.game.gamedata.GameInfo;
import com.mi.game.net.CommonParams;
import com.mi.game.net.GameRequest;
import com.mi.game.net.ResponseCallback;
import com.mi.game.util.AppEnv;
import com.mi.game.util.SpHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Games from the game gateway, saved after each fetch; the token goes through {@link AccountRepository}.
 */
public final class DefaultGameRepository implements GameRepository {
  private static final String KEY_GAME_LIST_CACHE = "key_game_list_cache";

  private final AccountRepository accountRepository = new AccountRepository();
  private final Gson gson = new Gson();

  /**
   * Sets up the game environment, so it must run before anything reads {@code ApiUrls}.
   */
  public DefaultGameRepository(Application application) {
    // The server address comes from the system property server.game.sdk.example, with a built-in
    // fallback when it is unset.
    AppEnv.init(application, "",
        System.getProperty("server.game.sdk.example", "https://game.sdk.example"), "oversea");
  }

  @Override
  public Observable<Boolean> refreshToken() {
    return accountRepository.refreshToken();
  }

  @Override
  public Observable<List<GameInfo>> getRemoteGames() {
    // Nothing is sent until the Observable is subscribed, and each subscription sends a new
    // request.
    return Observable.create(emitter -> {
      CommonParams params = GameRequest.createParams();
      Request request = new Request.Builder()
          .url(ApiUrls.gameUrl)
          .post(RequestBody.create(MediaType.parse("application/octet-stream"), params.params))
          .build();
      GameRequest.send(request, new ResponseCallback<GameConfigInfo>(GameConfigInfo.class) {
        @Override
        public void onSuccess(GameConfigInfo data) {
          List<GameInfo> games = data.getGameConfig().getGameList();
          // The list is saved before onNext, so a subscriber that reads getCachedGames in response
          // already sees it.
          SpHelper.putString(KEY_GAME_LIST_CACHE, gson.toJson(games));
          emitter.onNext(games);
          emitter.onComplete();
        }

        @Override
        public void onFailure(int errorCode, Exception e) {
          // A failure emits the exception as an error and keeps the previously saved list.
          emitter.onError(e);
        }
      });
    });
  }

  @Override
  public Observable<List<GameInfo>> getCachedGames() {
    return Observable.fromCallable(() -> {
      List<GameInfo> games = gson.fromJson(SpHelper.getString(KEY_GAME_LIST_CACHE, ""),
          new TypeToken<List<GameInfo>>() {
          }.getType());
      // When nothing has been saved the parse can yield null, and subscribers get an empty list
      // instead.
      return games == null ? new ArrayList<>() : games;
    });
  }
}
