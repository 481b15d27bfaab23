/*
 * Contract for fetching news lists. refresh and loadNewer each report either a list or an error
 * through the callback passed to that call. setSlideMode changes how later loads are made.
 */
package com.mi.android.newsflow.loader;

import com.mi.android.newsflow.bean.NewsFlowItem;

import java.util.List;

public interface NewsLoader {

    interface LoadMoreCallback {
        void onError2(Throwable error);

        void onSuccess2(List<NewsFlowItem> list);
    }

    interface RefreshCallback {
        void onError(Throwable error);

        void onSuccess(List<NewsFlowItem> list);
    }

    void setSlideMode();

    void loadNewer(LoadMoreCallback loadMoreCallback);

    void refresh(RefreshCallback refreshCallback);
}
