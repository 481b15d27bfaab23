/*
 * Subscriber that, on each item it receives, starts a token refresh through the presenter's model;
 * a successful refresh notifies the model's listeners, so an attached GameCardPresenter refreshes
 * its view.
 */
package com.mi.android.pocolauncher.assistant.cards.game.presenter.impl;

import com.mi.android.globallaunches.commonlib.util.rx.AutoDisposeSubscriber;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.CardItem2;

public final class GameCardRefreshSubscriber extends AutoDisposeSubscriber {
  final GameCardPresenter presenter;
  final CardItem2 item;

  public GameCardRefreshSubscriber(GameCardPresenter presenter, io.reactivex.disposables.CompositeDisposable disposable, CardItem2 item) {
    super(disposable);
    this.presenter = presenter;
    this.item = item;
  }

  @Override
  public void onNext(Object object) {
    // The inner subscriber joins the presenter's disposables, which detachView clears.
    presenter.gameModel.observeDataChanges().subscribe(new AutoDisposeSubscriber(presenter.disposables));
  }
}
