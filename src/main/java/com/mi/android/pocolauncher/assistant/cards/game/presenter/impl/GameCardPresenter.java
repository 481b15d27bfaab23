/*
 * Drives the game card: attaching a view registers the presenter as a GameModel change listener,
 * and loadGames checks the network and asks the model for recommended games, which become card
 * items ending in one footer. A data change reported by the model makes the attached view refresh;
 * detachView clears the subscriptions and unregisters.
 */
package com.mi.android.pocolauncher.assistant.cards.game.presenter.impl;

import android.util.Log;

import com.mi.android.globallaunches.commonlib.util.NetworkUtils;
import com.mi.android.globallaunches.commonlib.util.rx.AutoDisposeSubscriber;
import com.mi.android.pocolauncher.assistant.cards.game.presenter.BasePresenter;
import com.mi.android.pocolauncher.assistant.cards.game.model.GameModel;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.CardItem2;
import com.mi.android.pocolauncher.assistant.cards.game.ui.view.GameListView;
import com.mi.game.gamedata.GameInfo;

import java.util.ArrayList;
import java.util.List;

public final class GameCardPresenter extends BasePresenter<GameListView> implements GameModel.OnChangeListener {
  GameModel gameModel;

  public GameCardPresenter(GameModel gameModel, io.reactivex.disposables.CompositeDisposable disposables) {
    super(disposables);
    this.gameModel = gameModel;
  }

  @Override
  public void attachView(GameListView view) {
    super.attachView(view);
    Log.i("GameCardPresenter", " game card onAttach");
    gameModel.listeners.add(this);
  }

  @Override
  public void detachView() {
    super.detachView();
    Log.i("GameCardPresenter", " game card onDettach");
    gameModel.listeners.remove(this);
  }

  public void loadGames() {
    if (view == null) {
      return;
    }
    // No request is made offline; the view shows the network error instead.
    if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
      view.showNetworkError();
      return;
    }
    // Content is shown before the request starts; a failure later switches the view to the
    // load-failed state.
    view.showContent();
    gameModel.getRecommendedGames().subscribe(new AutoDisposeSubscriber(disposables) {
      @Override
      public void onStart() {
        super.onStart();
      }

      @Override
      public void onComplete() {
        super.onComplete();
      }

      @Override
      public void onError(Throwable t) {
        super.onError(t);
        view.showLoadFailed();
      }

      @Override
      public void onNext(Object data) {
        List<GameInfo> gameModels = (List) data;
        super.onNext(gameModels);
        List<CardItem2> result = new ArrayList<CardItem2>();

        // The loop variable shadows the gameModel field inside this method.
        for (GameInfo gameModel : gameModels) {
          result.add(new CardItem2(CardItem2.TYPE_GAME, gameModel));
        }
        // Exactly one footer follows the games, even when the list is empty.
        result.add(new CardItem2(CardItem2.TYPE_FOOTER));
        view.showGames(result);
      }


    });
  }

  @Override
  public void onChange() {
    // Called from GameModel.notifyListeners, which runs before the model's stream switches to the
    // main thread.
    view.refresh();
  }
}
