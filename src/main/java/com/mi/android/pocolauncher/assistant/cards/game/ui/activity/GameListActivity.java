/*
 * Shows the game groups as a vertical list and acts as the view of a GameGroupListPresenter.
 * onCreate wires the views, builds the presenter over the GameModel singleton and a
 * CompositeDisposable shared with it, attaches this view, and then requests the first load. The
 * presenter answers through showContent, showGroups, showLoadFailed or showNetworkError. A tap on
 * a game travels from the adapter's itemClickListener to openGame, which hands the game and its
 * group type to the presenter. onDestroy disposes the shared subscriptions and then detaches the
 * view.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.util.DisplayUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseActivity;
import com.mi.android.pocolauncher.assistant.cards.game.model.GameModel;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.GameGroup;
import com.mi.android.pocolauncher.assistant.cards.game.presenter.impl.GameGroupListPresenter;
import com.mi.android.pocolauncher.assistant.cards.game.ui.adapter.GameGroupAdapter;
import com.mi.android.pocolauncher.assistant.cards.game.ui.view.GameGroupView;
import com.mi.android.pocolauncher.assistant.cards.game.util.ButtonBackground;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.mi.game.gamedata.GameInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class GameListActivity extends BaseActivity implements GameGroupView {


    public static void start(Context context) {
        context.startActivity(new Intent(context, GameListActivity.class));
    }

    private RecyclerView recyclerView;
    private ProgressBar loadingProgress;
    private View errorView;
    private TextView errorTipView;
    private GameGroupAdapter gameGroupAdapter;

    /**
     * Shared with the presenter; this activity owns disposing it in onDestroy.
     */
    private CompositeDisposable disposables;
    private GameGroupListPresenter presenter;

    @SensorsDataInstrumented
    private void onBackClicked(View backBtn) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(backBtn);
    }

    /**
     * Its signature matches OnGameItemClickListener, so it is installed as a method reference in
     * onCreate.
     */
    private void openGame(GameInfo gameInfo, int groupType) {
        presenter.gameOpened(this, gameInfo, groupType);
    }

    @Override
    public void showGroups(List<GameGroup> gameGroups) {
        // Replaces the adapter's contents wholesale: clear, add all, then a full notify. An empty
        // list shows an empty, visible list rather than the error panel.
        loadingProgress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        gameGroupAdapter.groups.clear();
        gameGroupAdapter.groups.addAll(gameGroups);
        gameGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadFailed() {
        showError(getResources().getString(R.string.ms_game_load_failed_tip));
    }

    @Override
    public void showNetworkError() {
        showError(getResources().getString(R.string.ms_network_unavaliable));
    }

    @Override
    public void showContent() {
        // Shows the spinner and hides the error panel; the list keeps its current visibility, so
        // after an error it stays hidden until showGroups runs.
        loadingProgress.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than this activity.
        return getApplicationContext();
    }

    private void showError(String errorTip) {
        loadingProgress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorTipView.setText(errorTip);
    }

    @SensorsDataInstrumented
    private void onRetryClicked(View retryBtn) {
        // Re-requests the groups; the presenter decides which show method follows.
        presenter.loadGameGroups();
        SensorsDataAutoTrackHelper.trackViewOnClick(retryBtn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.ms_background);
        setContentView(R.layout.ms_activity_game_list);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.ms_game_list_page_bg));
        recyclerView = findViewById(R.id.recycler_view);
        loadingProgress = findViewById(R.id.loading_progress);
        final boolean isDarkTheme = SystemUtil.isLauncherInDarkMode();
        // Tints the spinner white in dark mode and alpha60black otherwise.
        loadingProgress.getIndeterminateDrawable().setColorFilter(isDarkTheme ? getResources().getColor(R.color.white) : getResources().getColor(R.color.alpha60black), PorterDuff.Mode.MULTIPLY);
        errorView = findViewById(R.id.error_view);
        errorTipView = findViewById(R.id.txt_error_tip);
        View retryBtn = findViewById(R.id.btn_retry);
        retryBtn.setOnClickListener(this::onRetryClicked);
        CustomActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.ms_game);
        actionBar.setOnBackPressListener(this::onBackClicked);
        gameGroupAdapter = new GameGroupAdapter(this);
        // Must be set before any row holder is created, because GameGroupAdapter copies this
        // listener into each holder in onCreateViewHolder.
        gameGroupAdapter.itemClickListener = this::openGame;
        recyclerView.setAdapter(gameGroupAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        disposables = new CompositeDisposable();
        presenter = new GameGroupListPresenter(GameModel.GameModelHolder.getInstance(), disposables);
        // attachView comes before loadGameGroups so results have a view to be delivered to.
        presenter.attachView(this);
        presenter.loadGameGroups();
        retryBtn.setBackground(ButtonBackground.createButtonBackground(this, DisplayUtils.dpToPx(this, 21)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against a second dispose; detachView follows whether or not disposal ran.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        presenter.detachView();
    }

    @Override
    public boolean needRequestPermission() {
        return false;
    }
}
