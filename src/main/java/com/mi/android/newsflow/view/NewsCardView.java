/*
 * Hosts a news card made of a header with a refresh button and a NewsCardContentView, driven by a
 * NewsFlowPresenter over a slide-mode NewsLoader. The presenter calls back through the view
 * interfaces. showLoading spins the header's refresh button and, while no content is shown,
 * switches the empty view to loading. showMoreData fills the card, and showError puts a network or
 * server message in the empty view. showEnd, the switch and language callbacks, and the empty
 * view's try-again button all lead back to presenter.loadData.
 */
package com.mi.android.newsflow.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.mi.android.globallaunches.commonlib.util.TimeUtils2;
import com.mi.android.newsflow.R;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.env.NewsPrefs;
import com.mi.android.newsflow.exceptions.NetworkError;
import com.mi.android.newsflow.loader.NewsLoader;
import com.mi.android.newsflow.loader.NewsLoaderImpl;
import com.mi.android.newsflow.presenter.NewsFlowPresenter;
import com.mi.android.newsflow.presenter.NewsFlowView2;
import com.mi.android.newsflow.presenter.SwitchContract;

import java.util.List;

public class NewsCardView extends FrameLayout implements SwitchContract.SwitchCallback, NewsFlowView2.ViewCallback {
    private NewsCardContentView contentView;
    private NewsFlowPresenter presenter;
    private NewsLoader loader;
    private String language;
    private NewsHeaderView header;
    private int pageIndex;
    private long lastRequestTime;

    public NewsCardView(Context context) {
        this(context, null);
    }

    public NewsCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.nf_news_card_view, this, true);
        Context context1 = getContext();
        header = findViewById(R.id.news_action_bar);
        header.setView(this);
        contentView = findViewById(R.id.news_content_view);
        // The listener only reads presenter when tapped, so assigning presenter at the end of the
        // constructor is enough.
        contentView.setNewsCardAction(new NewsEmptyView.RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadData();
            }
        });
        loader = new NewsLoaderImpl(context1);
        loader.setSlideMode();
        presenter = new NewsFlowPresenter(this, loader);
    }

    @Override
    public void showMoreError(Throwable err) {
    }

    @Override
    public void showMoreData(List<NewsFlowItem> items) {
        // An empty list is ignored, leaving the current content or empty view as it was.
        if (items.size() > 0) {
            contentView.setNewsData(items);
            contentView.emptyView.setVisibility(GONE);
            new StringBuilder("loaded item count:").append(items.size());
        }
    }

    /**
     * Tells the presenter the load ended, restarts paging at 0 and records the current time in
     * lastRequestTime.
     */
    public final void markRequested() {
        presenter.onLoadEnd();
        pageIndex = 0;
        lastRequestTime = System.currentTimeMillis();
    }

    @Override
    public void showLoading() {
        // Cancelling first stops an earlier animator before a new one replaces the header's
        // reference to it.
        header.cancelAnimation();
        // Turns the button a full 0–360 degrees every 350 ms and restarts indefinitely until
        // hideLoading cancels it.
        header.animator = ObjectAnimator.ofFloat(header.refreshButton, "rotation", new float[]{0.0F, 360.0F});
        header.animator.setInterpolator(new LinearInterpolator());
        header.animator.setDuration(350L);
        header.animator.setRepeatMode(ObjectAnimator.RESTART);
        header.animator.setRepeatCount(ObjectAnimator.INFINITE);
        header.animator.start();
        // Loading and error states replace the content only while it is GONE; once an item is
        // shown, it stays visible through later loads.
        if (contentView.isContentGone()) {
            NewsEmptyView emptyView = contentView.emptyView;
            emptyView.errorView.setVisibility(GONE);
            emptyView.loadingView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        header.cancelAnimation();
    }

    @Override
    public void showError(Throwable err) {
        new StringBuilder("refresh failed:").append(err.getMessage());
        if (contentView.isContentGone()) {
            NewsEmptyView emptyView = contentView.emptyView;
            // A NetworkError gets the network message; any other Throwable gets the server
            // message.
            if (err instanceof NetworkError) {
                emptyView.errorText.setText(R.string.nf_news_flow_detail_network_error);
            } else {
                emptyView.errorText.setText(R.string.nf_news_flow_detail_server_error);
            }
            emptyView.errorView.setVisibility(VISIBLE);
            emptyView.loadingView.setVisibility(GONE);
        }
    }

    @Override
    public void showEnd() {
        header.setVisibility(VISIBLE);
        // Reloads when the time since the value stored under nf_last_request_time reaches
        // TimeUtils2.getHalfHourMillis. For example, a request stored twenty minutes earlier gives
        // false, so no load happens unless the content is gone.
        boolean shouldRefresh = System.currentTimeMillis() - NewsPrefs.getLong2("nf_last_request_time") >= TimeUtils2.getHalfHourMillis();
        if (shouldRefresh || contentView.isContentGone()) {
            presenter.loadData();
        }
        language = NewsPrefs.getLanguage();
    }

    @Override
    public void onSwitchOn() {
    }

    @Override
    public void onSwitchOff() {
        // Restores the header's bar, refresh button and background before reloading.
        header.actionBar.setVisibility(VISIBLE);
        header.refreshButton.setVisibility(VISIBLE);
        header.actionBar.setBackgroundResource(R.drawable.nf_news_item_action_header);
        presenter.loadData();
    }

    @Override
    public void onLanguageSelected(String langCode) {
        // Saved to prefs under nf_language and kept in the field before the reload.
        NewsPrefs.putString("nf_language", langCode);
        language = langCode;
        presenter.loadData();
    }

    @Override
    public void onCancel() {
        presenter.loadData();
    }

    @Override
    public void showData(List<NewsFlowItem> feedNewsFlowItems) {
    }
}
