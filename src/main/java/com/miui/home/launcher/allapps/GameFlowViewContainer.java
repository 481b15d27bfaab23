/*
 * Views are looked up and the presenter is built in onFinishInflate, so the other methods rely on
 * inflation having finished. The presenter reports back through the GameCenterView callbacks,
 * which switch between the card list, the loading view and the error text. The no-network and
 * load-failed states share one text view and differ only in the string shown. As a drawer page it
 * offers the list as its scrollable view and no grid, and several page hooks do nothing.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.CardAdapter;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.CardItem;
import com.miui.home.gamebooster.presenter.BannerCardPresenter;
import com.miui.home.gamebooster.presenter.CardTheme;
import com.miui.home.gamebooster.ui.GameCenterView;
import com.miui.home.gamebooster.widget.CustomListView;

import java.util.List;

/**
 * The game feed: a list of banner cards with a loading and an error state. It starts loading when
 * inflated; it is the drawer's game-flow page and the Game Center screen.
 */
public class GameFlowViewContainer extends FrameLayout implements GameCenterView, AllAppsPageCallback {
    public CustomListView listView;
    public CardAdapter adapter;
    public BannerCardPresenter presenter;
    private View loadingView;
    private TextView errorView;

    public GameFlowViewContainer(Context context) {
        this(context, null);
    }

    public GameFlowViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = findViewById(R.id.game_flow_list);
        loadingView = findViewById(R.id.game_flow_loading);
        errorView = findViewById(R.id.game_flow_error);
        // The adapter is attached before the presenter exists and the first load starts, so the
        // first results have somewhere to go.
        adapter = new CardAdapter(getContext());
        listView.setAdapter(adapter);
        presenter = new BannerCardPresenter(getContext(), this);
        // a tap on the error text tries again
        errorView.setOnClickListener(v -> presenter.bannerPresenter.load());
        // Loading begins as soon as the layout is inflated, not when the page is shown.
        presenter.bannerPresenter.load();
    }

    public void setStyleProvider(CardTheme cardTheme) {
        // Notifying after the swap rebinds the existing cards in the new style; the error text
        // takes the theme's hint colour.
        adapter.styleProvider = cardTheme;
        errorView.setTextColor(cardTheme.getHintColor(getContext()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showBanners(List<BannerCardBean> data) {
        // Each call replaces the list, so only the given banners are shown and an empty list
        // empties the feed.
        adapter.mItems.clear();
        for (BannerCardBean bean : data) {
            adapter.mItems.add(new CardItem(bean));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        // The error text is hidden while loading, so a retry from the error state never shows
        // both.
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // The error text is left as it is, so an error shown before this call stays visible.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        showMessage(R.string.gbg_no_network);
    }

    @Override
    public void showLoadFailed() {
        showMessage(R.string.gbg_load_failed);
    }

    private void showMessage(int textId) {
        // The message takes the loading view's place.
        loadingView.setVisibility(View.GONE);
        errorView.setText(textId);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * The feed holds no categories.
     */
    @Override
    public void resetCategories() {
    }

    /**
     * The feed is a list, not a grid of apps.
     */
    @Override
    public AllAppsRecyclerView getCurrentRecyclerView() {
        return null;
    }

    @Override
    public ScrollableView getCurrentScrollableView() {
        // The card list stands for this page wherever a scrollable view is asked for.
        return listView;
    }

    @Override
    public void onEditModeChanged(boolean editMode) {
    }

    @Override
    public void onAllAppsHidden() {
    }

    /**
     * The drawer's background changed: the cards follow it.
     */
    @Override
    public void refreshAppsLayout() {
        // A new CardTheme is built on each call and applied through setStyleProvider, which
        // rebinds every card and recolours the error text.
        setStyleProvider(CardTheme.create());
    }
}
