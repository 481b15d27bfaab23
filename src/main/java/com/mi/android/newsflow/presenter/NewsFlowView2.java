/*
 * View side of the news-flow presenter: error, data, loading-indicator and end-of-feed hooks that
 * NewsFlowPresenter calls with loader results.
 */
package com.mi.android.newsflow.presenter;

import com.mi.android.newsflow.bean.NewsFlowItem;

import java.util.List;

public interface NewsFlowView2 {

    interface ViewCallback {

        void showError(Throwable e);

        void showData(List<NewsFlowItem> data);

        void showMoreError(Throwable e);

        void showMoreData(List<NewsFlowItem> data);

        void showLoading();

        void hideLoading();

        void showEnd();
    }

}
