package com.mi.android.pocolauncher.assistant.cards.game.presenter;

import com.mi.android.pocolauncher.assistant.cards.game.ui.view.GameCardView;

/**
 * Holds at most one view at a time. detachView clears it, then clears the container passed
 * in.
 */
public class BasePresenter<V extends GameCardView> {
    public io.reactivex.disposables.CompositeDisposable disposables;
    public V view;

    public BasePresenter(io.reactivex.disposables.CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
        disposables.clear();
    }
}
