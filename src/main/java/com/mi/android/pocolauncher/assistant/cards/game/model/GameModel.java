/*
 * Supplies the game cards with data: a singleton wraps the game module's repositories and turns
 * their streams into lists for presenters. getRecommendedGames zips remote and cached games and
 * keeps three; getGameGroups zips cached games with groups parsed from the game.json asset and
 * sorts the games into them. observeDataChanges refreshes the token and, on success, calls each
 * registered OnChangeListener. Public streams subscribe on the IO scheduler and deliver on the
 * Android main thread.
 */
package com.mi.android.pocolauncher.assistant.cards.game.model;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mi.android.globallaunches.commonlib.util.IoUtils;
import com.mi.android.globallaunches.commonlib.util.rx.AutoDisposeSubscriber;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.GameGroup;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.game.account.AccountRepository;
import com.mi.game.account.DefaultGameRepository;
import com.mi.game.account.GameRepository;
import com.mi.game.gamedata.GameInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GameModel {

  public AccountRepository accountRepository;
  private GameRepository gameRepository;
  private Context context;
  private Gson gson = new Gson();

  public CompositeDisposable disposables = new CompositeDisposable();
  private Scheduler ioScheduler = Schedulers.io();
  public Scheduler mainScheduler = AndroidSchedulers.mainThread();
  /**
   * Copy-on-write, so presenters can register or unregister in attachView and detachView while
   * notifyListeners iterates; each loop walks a snapshot.
   */
  public List<OnChangeListener> listeners = new CopyOnWriteArrayList<>();
  public AutoDisposeSubscriber subscriber;

  /**
   * The repositories are the game module's; the context is the assistant's application context,
   * which the assistant screen sets before any card is made.
   */
  private GameModel() {
    context = AssistHolderController.getInstance().context;
    // The cast requires an Application instance; any other context throws ClassCastException here.
    gameRepository = new DefaultGameRepository((Application) context);
    accountRepository = new AccountRepository();
  }

  /**
   * Map step for refresh results: passes the flag through unchanged and calls onChange on each
   * listener only when it is true.
   */
  private Boolean notifyListeners(Boolean aBoolean) {
    if (aBoolean) {
      for (OnChangeListener listener : listeners) {
        listener.onChange();
      }
    }
    return aBoolean;
  }

  /**
   * Returns count games. If cachedGames holds more than count, the first count are taken.
   * Otherwise cachedGames itself is extended with a random sample of remoteGames and then cut to
   * count. For example, 1 cached plus 5 remote gives up to 3. If fewer games are gathered, all of
   * them are returned.
   */
  private List pickGames(int count, List<GameInfo> cachedGames, List<GameInfo> remoteGames) {
    List<GameInfo> result = new ArrayList<>();

    if (cachedGames.size() > count) {
      result.addAll(cachedGames.subList(0, count));
    } else {
      // This grows the caller's list in place; from getRecommendedGames that is the remote list,
      // because the lambda passes (remote, local).
      cachedGames.addAll(sampleGames(remoteGames, remoteGames.size()));
      result.addAll(cachedGames);
      result = result.subList(0, Math.min(count, result.size()));
    }
    return result;
  }

  /**
   * Draws count random indexes with replacement and keeps each game once, so 5 games with draws 2,
   * 0, 2, 4, 0 yield three games; an empty list with count 0 draws nothing.
   */
  private static List<GameInfo> sampleGames(List<GameInfo> games, int count) {
    List<GameInfo> result = new ArrayList<>();
    int gameSize = games.size();
    Random random = new Random();
    GameInfo model;

    for (int i = 0; i < count; i++) {
      model = games.get(random.nextInt(gameSize));
      if (!result.contains(model)) {
        result.add(model);
      }
    }

    return result;
  }

  /**
   * A game whose id is in several groups' game_id_list joins each of them, in the order of games.
   * Unmatched games are removed from the caller's list and go into a new TYPE_MORE group appended
   * last.
   */
  private static List groupGames(List<GameInfo> games, List<GameGroup> list) {
    List<GameInfo> groupedGames = new ArrayList<>();

    for (GameGroup group : list) {
      for (GameInfo model : games) {
        if (group.getGameIds().contains(model.getGameId())) {
          group.getGameList().add(model);
          if (!groupedGames.contains(model)) {
            groupedGames.add(model);
          }
        }
      }
    }

    games.removeAll(groupedGames);
    GameGroup more = new GameGroup();
    more.setType(GameGroup.TYPE_MORE);
    more.getGameList().addAll(games);
    list.add(more);

    return list;
  }

  public Observable<List<GameInfo>> getRecommendedGames() {
    // zipWith pairs lists from the two sources in emission order and emits only once both have
    // delivered one.
    return gameRepository.getRemoteGames().<List<GameInfo>, List<GameInfo>>zipWith(gameRepository.getCachedGames(), (remote, local)-> {
      return pickGames(3, remote, local);
    }).subscribeOn(ioScheduler).observeOn(mainScheduler);
  }

  public Observable<List<GameGroup>> getGameGroups() {
      // Reading the asset inside Observable.create turns an exception from opening or parsing into
      // onError for subscribers.
      return gameRepository.getCachedGames().<List<GameGroup>, List<GameGroup>>zipWith(Observable.create(this::loadGamesFromAssets).subscribeOn(ioScheduler).observeOn(mainScheduler), GameModel::groupGames)
          .subscribeOn(ioScheduler).observeOn(mainScheduler);
  }

  private void loadGamesFromAssets(ObservableEmitter<List<GameGroup>> emitter) throws IOException {
    AssetManager am = context.getAssets();
    InputStream is = am.open("game.json");
    String text = IoUtils.toText(is);
    Type groupsType = new TypeToken<List<GameGroup>>() {
    }.getType();
    List<GameGroup> list = gson.fromJson(text, groupsType);
    emitter.onNext(list);
    emitter.onComplete();
  }

  public Observable<Boolean> observeDataChanges() {
    // map runs before observeOn, so listeners are called on the thread the refresh result arrives
    // on, not the main thread.
    return gameRepository.refreshToken().map(this::notifyListeners).subscribeOn(ioScheduler).observeOn(mainScheduler);
  }

  public interface OnChangeListener {
    void onChange();
  }

  /**
   * INSTANCE is created on the first getInstance call, so the assistant's context must be set by
   * then.
   */
  public static final class GameModelHolder {
    private static final GameModel INSTANCE = new GameModel();

    public static GameModel getInstance() {
      return INSTANCE;
    }
  }
}
