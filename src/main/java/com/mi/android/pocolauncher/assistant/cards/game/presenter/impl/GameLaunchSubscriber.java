/*
 * Receives the result of an account token refresh for a tapped game; on success it opens
 * MiddleActivity for that game, records a launch and asks the model to refresh data so listeners
 * are notified. Failures are only logged.
 */
package com.mi.android.pocolauncher.assistant.cards.game.presenter.impl;

import android.content.Context;
import android.util.Log;

import com.mi.android.globallaunches.commonlib.util.rx.AutoDisposeSubscriber;
import com.mi.android.pocolauncher.assistant.cards.game.util.GameTracker;
import com.mi.android.pocolauncher.assistant.cards.game.ui.activity.MiddleActivity;
import com.mi.game.gamedata.GameInfo;

public final class GameLaunchSubscriber extends AutoDisposeSubscriber {
  final Context context;
  final GameGroupListPresenter presenter;
  final GameInfo info;
  /**
   * Holds the groupType passed by gameOpened, used as a spanSizes key.
   */
  final int position;

  public GameLaunchSubscriber(GameGroupListPresenter presenter, io.reactivex.disposables.CompositeDisposable container, Context context, GameInfo info, int position) {
    super(container);
    this.presenter = presenter;
    this.context = context;
    this.info = info;
    this.position = position;
  }

  @Override
  public void onError(Throwable throwable) {
    super.onError(throwable);
    Log.i("GameGroupListPresenter", "login failed:" + throwable.getMessage());
  }

  @Override
  public void onNext(Object observable) {
    // The refresh result must be a Boolean; false ends here with nothing opened.
    boolean authSuccess = (boolean) observable;
    if (authSuccess) {
      MiddleActivity.start(context, info);
      info.getGameId();
      presenter.spanSizes.get(position);
      GameTracker.trackLaunch();
      presenter.gameModel.observeDataChanges().subscribe(new AutoDisposeSubscriber(presenter.disposables));
    }
  }
}
