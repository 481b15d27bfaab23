/*
 * Shows a launcher card with a four-column grid of games, driven by GameCardPresenter, which is
 * attached in onEnter and detached in onClear. onFinishInflate builds everything: one
 * CompositeDisposable handed to the presenter, the adapter with its click handler, the grid and
 * the error view with its retry button. refresh, retry and loadData all end in
 * presenter.loadGames, and results come back through showGames, showContent, showLoadFailed and
 * showNetworkError. Tapping a game opens MiddleActivity and schedules a refresh subscriber 200 ms
 * later, while the footer item opens the full game list.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.game.util.GameTracker;
import com.mi.android.pocolauncher.assistant.cards.game.model.GameModel;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.CardItem2;
import com.mi.android.pocolauncher.assistant.cards.game.presenter.impl.GameCardPresenter;
import com.mi.android.pocolauncher.assistant.cards.game.presenter.impl.GameCardRefreshSubscriber;
import com.mi.android.pocolauncher.assistant.cards.game.ui.activity.GameListActivity;
import com.mi.android.pocolauncher.assistant.cards.game.ui.activity.MiddleActivity;
import com.mi.android.pocolauncher.assistant.cards.game.ui.adapter.GameItemAdapter;
import com.mi.android.pocolauncher.assistant.manager.ThreadDispatcher;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GameCard extends BaseView implements GameListView {
    private CompositeDisposable disposables;
    private View errorView;
    private GameItemAdapter adapter;
    private GameCardPresenter presenter;
    private RecyclerView gameList;
    private TextView errorText;

    public GameCard(Context context) {
        super(context);
    }

    public GameCard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public GameCard(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Retry handler for the error view: reloads through the presenter, then reports the click to
     * the Sensors Data SDK.
     */
    @SensorsDataInstrumented
    private void onHeaderClick(View view) {
        presenter.loadGames();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onGameClick(CardItem2 cardItem) {
        // Only footer and game items react; header items, used as placeholders in showContent,
        // fall through and do nothing.
        if (cardItem.viewType == CardItem2.TYPE_FOOTER) {
            int from = GameTracker.FROM_CARD;
            GameTracker.trackGameListOpen();
            GameListActivity.start(getContext());
        } else if (cardItem.viewType == CardItem2.TYPE_GAME) {
            Context context = getContext();
            cardItem.gameInfo.getGameId();
            GameTracker.trackGameClick();
            // The timer Disposable is not kept here; the subscriber receives the presenter, its
            // disposables and the tapped item, and acts 200 ms after the tap.
            Observable.timer(200L, TimeUnit.MILLISECONDS).subscribe(new GameCardRefreshSubscriber(presenter, presenter.disposables, cardItem));
            MiddleActivity.start(context, cardItem.gameInfo);
        }
    }

    /**
     * Clearing the adapter means the next showContent finds it empty and refills it with
     * placeholders.
     */
    private void showError(String message) {
        adapter.clear();
        this.errorView.setVisibility(View.VISIBLE);
        this.gameList.setVisibility(View.GONE);
        this.errorText.setText(message);
    }

    @Override
    public final void onDataLoaded(Object data) {
    }

    @Override
    public final void showGames(List<CardItem2> list) {
        this.adapter.setItems(list);
    }

    @Override
    public final void onEnter() {
        this.presenter.attachView(this);
    }

    private void loadDataInBackground() {
        this.presenter.loadGames();
    }

    @Override
    public final void showContent() {
        this.gameList.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
        // An empty adapter gets four header items, exactly one row of the four-column grid, so the
        // card is not blank before games arrive.
        if (this.adapter.getItemCount() == 0) {
            GameItemAdapter gameItemAdapter = this.adapter;
            ArrayList<CardItem2> arrayList = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                arrayList.add(new CardItem2(CardItem2.TYPE_HEADER));
            }
            gameItemAdapter.setItems(arrayList);
        }
    }

    @Override
    public final Object loadData() {
        // loadGames is queued on the main thread, so this returns null before loading starts. (A
        // View.post from this background thread is lost when it meets the card's attaching.)
        ThreadDispatcher.Instance.runOnMainThread(() -> loadDataInBackground());
        return null;
    }

    @Override
    public final void showNetworkError() {
        showError(getResources().getString(R.string.ms_network_unavaliable));
    }

    @Override
    public View getContentView() {
        // The grid is the part of the card treated as its collapsible content.
        return this.gameList;
    }

    @Override
    public final boolean isExpandedByDefault() {
        return false;
    }

    @Override
    public final void showLoadFailed() {
        showError(getResources().getString(R.string.ms_game_load_failed_tip));
    }

    @Override
    public final void onClear() {
        super.onClear();
        this.presenter.detachView();
    }

    @Override
    public final void onSettingAction() {
        int from = GameTracker.FROM_SETTING;
        GameTracker.trackGameListOpen();
        GameListActivity.start(getContext());
    }

    @Override
    public final void refresh() {
        this.presenter.loadGames();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The disposable container must exist before the presenter, which receives it in its
        // constructor.
        this.disposables = new CompositeDisposable();
        this.presenter = new GameCardPresenter(GameModel.GameModelHolder.getInstance(), this.disposables);
        this.adapter = new GameItemAdapter(getContext());
        // The adapter passes back an untyped item, so it is cast to CardItem2 before dispatch.
        this.adapter.onItemClickListener = cardItem -> onGameClick((CardItem2) cardItem);
        this.gameList = (RecyclerView) findViewById(R.id.game_list);
        // The span count of 4 matches the four placeholder items added in showContent.
        this.gameList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        this.gameList.setAdapter(this.adapter);
        this.errorView = findViewById(R.id.error_view);
        this.errorView.findViewById(R.id.btn_retry).setOnClickListener(view -> onHeaderClick(view));
        this.errorText = (TextView) findViewById(R.id.error_text);
    }

    @Override
    public final void onIndexChanged(int visiblePercent) {
        super.onIndexChanged(visiblePercent);
        Log.i("GameCard", "game card visible:" + visiblePercent);
        // Fires on every index change that reaches 60 percent or more, so one card can be reported
        // as shown several times.
        if (visiblePercent >= 60) {
            GameTracker.trackCardShow();
        }
    }
}
