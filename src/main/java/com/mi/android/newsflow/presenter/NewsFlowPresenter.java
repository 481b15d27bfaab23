/*
 * Forwards loader results to the view. loadData shows the spinner and asks the loader to refresh.
 * loadMore asks for newer items. The four callbacks map onto the view methods, and only onError
 * and onSuccess hide the spinner.
 */
package com.mi.android.newsflow.presenter;

import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.loader.NewsLoader;

import java.util.List;

public final class NewsFlowPresenter implements
        NewsLoader.LoadMoreCallback, NewsLoader.RefreshCallback {

    private NewsFlowView2.ViewCallback view;
    private NewsLoader loader;

    public NewsFlowPresenter(NewsFlowView2.ViewCallback view, NewsLoader loader) {
        this.view = view;
        this.loader = loader;
    }

    public void loadData() {
        view.showLoading();
        loader.refresh( this);
    }

    /**
     * Reports through showMoreError and leaves the loading indicator as it is.
     */
    @Override
    public final void onError2(Throwable e) {
        view.showMoreError(e);
    }

    @Override
    public final void onSuccess2(List<NewsFlowItem> data) {
        view.showData(data);
    }

    /**
     * Uses the same presenter as callback, so results arrive through the callback methods below.
     */
    public void loadMore(){
        loader.loadNewer(this);
    }

    @Override
    public final void onError(Throwable e) {
        view.showError(e);
        view.hideLoading();
    }

    /**
     * Success goes to showMoreData and then hides the spinner. A failure goes to showError and
     * also hides it.
     */
    @Override
    public final void onSuccess(List<NewsFlowItem> data) {
        view.showMoreData(data);
        view.hideLoading();
    }

    public void onLoadEnd() {
        view.showEnd();
    }
}
