/*
 * Presents the grouped game list: loadGameGroups fetches groups from GameModel and hands them to
 * the view, and gameOpened refreshes the account token before GameLaunchSubscriber opens the
 * tapped game. spanSizes ties each group type to a span count that the launch step looks up.
 */
package com.mi.android.pocolauncher.assistant.cards.game.presenter.impl;

import android.app.Activity;
import android.util.SparseIntArray;

import com.mi.android.globallaunches.commonlib.util.NetworkUtils;
import com.mi.android.globallaunches.commonlib.util.rx.AutoDisposeSubscriber;
import com.mi.android.pocolauncher.assistant.cards.game.presenter.BasePresenter;
import com.mi.android.pocolauncher.assistant.cards.game.model.GameModel;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.GameGroup;
import com.mi.android.pocolauncher.assistant.cards.game.ui.view.GameGroupView;
import com.mi.game.gamedata.GameInfo;

import java.util.List;

public final class GameGroupListPresenter extends BasePresenter<GameGroupView> {
  public GameModel gameModel;
  SparseIntArray spanSizes;

  public GameGroupListPresenter(GameModel gameModel, io.reactivex.disposables.CompositeDisposable disposables) {
    super(disposables);
    this.gameModel = gameModel;
    // Keyed by GameGroup type: hot 2, new 3, catch-all TYPE_MORE 4; a type not listed reads as 0
    // from SparseIntArray.get.
    this.spanSizes = new SparseIntArray();
    this.spanSizes.put(GameGroup.TYPE_HOT, 2);
    this.spanSizes.put(GameGroup.TYPE_NEW, 3);
    this.spanSizes.put(GameGroup.TYPE_MORE, 4);
  }

  public void loadGameGroups() {
    // No null check on view: a view must be attached before calling this.
    if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
      view.showNetworkError();
      return;
    }
    view.showContent();
    gameModel.getGameGroups().subscribe(new AutoDisposeSubscriber(disposables) {
      @Override
      public void onError(Throwable t) {
        super.onError(t);
        view.showLoadFailed();
      }

      @Override
      public void onNext(Object data) {
        List<GameGroup> gameGroups = (List) data;
        super.onNext(gameGroups);
        view.showGroups(gameGroups);
      }
    });
  }

  /**
   * A game opens once the account token is refreshed (GameLaunchSubscriber); groupType is the
   * group the game was tapped in.
   */
  public void gameOpened(Activity activity, GameInfo gameInfo, int groupType) {
    gameModel.accountRepository.refreshToken().observeOn(gameModel.mainScheduler)
        .subscribe(new GameLaunchSubscriber(this, disposables, activity, gameInfo, groupType));
  }

  @Override
  public void detachView() {
    super.detachView();
    // After this, loadGameGroups and gameOpened can't reach the model, so a detached presenter
    // can't be reused unless gameModel is set again.
    gameModel = null;
  }
}
