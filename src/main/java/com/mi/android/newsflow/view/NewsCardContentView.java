/*
 * Shows a single news item inside a card, with an empty/error view and a button that opens the
 * full feed screen. setNewsData shows the first item of a list and builds a new item view only
 * when that item's layout type differs from the one already shown; otherwise it rebinds the
 * existing holder. The owning card reads isContentGone and the package-visible emptyView to decide
 * whether loading and error states appear in place of the content.
 */
package com.mi.android.newsflow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.activity.NewsDetailActivity;
import com.mi.android.newsflow.activity.NewsFlowActivity;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.env.NewsPrefs;
import com.mi.android.newsflow.viewholder.NewsItemHolder;
import com.mi.android.newsflow.viewholder.NewsItemViewFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

class NewsCardContentView extends FrameLayout {
    private View newsContent;
    private FrameLayout container;
    private View currentItemView;
    private NewsItemHolder itemHolder;
    NewsFlowItem currentItem;
    NewsEmptyView emptyView;
    private View viewMoreButton;

    public NewsCardContentView(Context context) {
        this(context, null);
    }

    public NewsCardContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsCardContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.nf_news_card_content_view, this, true);
        emptyView = findViewById(R.id.empty_view);
        container = findViewById(R.id.news_view_container);
        newsContent = findViewById(R.id.news_content);
        viewMoreButton = findViewById(R.id.btn_view_more);
        // The view-more button opens the feed activity, then reports the click to the analytics
        // helper.
        viewMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                NewsFlowActivity.launch(getContext());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * True only when the content view exists and is GONE. Both VISIBLE and INVISIBLE give false,
     * so callers draw loading and error states over the card only in the GONE case.
     */
    public final boolean isContentGone() {
        return newsContent != null && newsContent.getVisibility() == GONE;
    }

    public void setNewsCardAction(NewsEmptyView.RefreshListener refreshListener) {
        emptyView.setRefreshListener(refreshListener);
    }

    /**
     * Needs a non-empty list: only index 0 is shown, and an empty list throws from get(0).
     */
    public void setNewsData(List<NewsFlowItem> items) {
        newsContent.setVisibility(VISIBLE);
        final NewsFlowItem item = items.get(0);
        // If the layout matches the item already shown, the existing view and holder fit it, so
        // they are rebound instead of inflated again.
        boolean reuse = currentItem != null && currentItem.layout == item.layout;
        if (!reuse) {
            // Detaching the old view before the new one is added keeps a single item view in the
            // container.
            if (currentItemView != null && currentItemView.getParent() != null) {
                ((ViewGroup) currentItemView.getParent()).removeView(currentItemView);
            }
            // A null result from the factory means nothing is added to the container this time.
            currentItemView = NewsItemViewFactory.createItemView(null, item.layout, LayoutInflater.from(getContext()));
            if (currentItemView != null) {
                // The anonymous holder reports the new item's layout as its view type.
                itemHolder = new NewsItemHolder(currentItemView) {
                    @Override
                    public int getViewType() {
                        return item.layout;
                    }
                };
                currentItemView.setBackgroundResource(R.color.transparent);
                itemHolder.getItemViewType();
                container.addView(currentItemView);
            }
        }
        // Stored before the listener is set, because the listener reads currentItem at click time
        // rather than capturing it.
        currentItem = item;
        if (itemHolder != null) {
            itemHolder.bind(item, false);
            // Set again on every call; since it reads currentItem when clicked, a reused view
            // opens the newest item's url and layout.
            currentItemView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    NewsDetailActivity.launch(getContext(), currentItem.url, currentItem.layout, NewsPrefs.getLanguage());
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }
}
