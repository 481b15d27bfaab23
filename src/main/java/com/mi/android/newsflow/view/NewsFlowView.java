/*
 * Hosts a pull-to-refresh news list. onFinishInflate wires the RecyclerView, the adapter and its
 * footer, the error view, the swipe layout and a NewsFlowPresenter built over a NewsLoaderImpl.
 * The presenter then reports back through the ViewCallback methods (showLoading, showData,
 * showMoreData, showError, showMoreError, hideLoading, showEnd), which update the adapter, footer
 * and error view. Loads are started by swipe refresh, the error view's retry, the optional refresh
 * view, the header switch callbacks and the adapter's load-more listener, each calling
 * presenter.loadData or loadMore. Scroll events drive exposure reporting and the visibility of the
 * external refresh view.
 */
package com.mi.android.newsflow.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.adapter.NewsFlowAdapter;
import com.mi.android.newsflow.bean.NewsFlowBase;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.decoration.DividerDecoration;
import com.mi.android.newsflow.decoration.FilterDecoration;
import com.mi.android.newsflow.loader.NewsLoaderImpl;
import com.mi.android.newsflow.env.NewsPrefs;
import com.mi.android.newsflow.exceptions.NetworkError;
import com.mi.android.newsflow.presenter.NewsFlowPresenter;
import com.mi.android.newsflow.presenter.NewsFlowView2;
import com.mi.android.newsflow.presenter.SwitchContract;
import com.mi.android.newsflow.activity.NewsDetailActivity;
import com.mi.android.newsflow.widgeet.adapter.AdapterCallbacks;
import com.mi.android.newsflow.widgeet.adapter.AdapterCallbacks$1;
import com.mi.android.newsflow.widgeet.adapter.AdapterCallbacks$2;
import com.mi.android.newsflow.widgeet.animation.ItemAnimation;
import com.mi.android.newsflow.widgeet.NewsSmoothScroller;
import com.mi.android.newsflow.widgeet.footer.LoadMoreFooter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class NewsFlowView extends FrameLayout implements SwitchContract.SwitchCallback, NewsFlowView2.ViewCallback {
    private RecyclerView list;
    /**
     * Footer row shared with adapter.footer; its retry listener and the showData/showMoreError
     * callbacks change its state field.
     */
    LoadMoreFooter loadingFooter;
    LinearLayoutManager layoutManager;
    private NewsErrorView errorView;
    private SwipeRefreshLayout refreshLayout;
    private FilterDecoration itemDecoration;
    /**
     * Created near the end of onFinishInflate; the listeners set up before it only read it when an
     * event fires, so they see the assigned instance.
     */
    public NewsFlowPresenter presenter;
    private RecyclerView.SmoothScroller scroller;
    /**
     * Optional floating button set through setRefreshView; while it is null, onScrolled returns
     * early.
     */
    View refreshView;
    /**
     * Null until onLanguageSelected or showEnd sets it; passed to the detail screen on item click.
     */
    String language;

    /**
     * Any throwable that is not a NetworkError, including null, falls through to the generic
     * refresh message.
     */
    private static int getErrorResId(Throwable throwable) {
        if (throwable instanceof NetworkError) {
            return R.string.nf_network_error;
        }
        return R.string.nf_refresh_error;
    }

    NewsFlowAdapter adapter;
    Context context;
    /**
     * Incremented once per adapter exposure callback; nothing in this class resets it.
     */
    public int exposureCount;
    public long timestamp;

    /**
     * Called from onFinishInflate before adapter is assigned; this is safe because the filter
     * reads the adapter field only when accept runs.
     */
    private FilterDecoration getItemDecoration() {
        FilterDecoration.ItemFilter filter = new FilterDecoration.ItemFilter() {
            @Override
            public final boolean accept(int position) {
                NewsFlowAdapter flowAdapter = adapter;
                int viewType = flowAdapter.getItemViewType(position);
                int nextViewType = flowAdapter.getItemViewType(position + 1);
                // type 273 directly followed by a regular item gets no divider
                boolean typeBeforeRegular = viewType == 273
                        && !NewsFlowBase.ViewType.isFullSpan(nextViewType)
                        && !NewsFlowBase.ViewType.isCard(nextViewType)
                        && !NewsFlowBase.ViewType.isBanner(nextViewType);
                // Accepts a position only when it and the next position are not full-span, it is
                // not a card or banner, and it is not a 273 item before a plain item. Example: a
                // plain item at p followed by a full-span item at p+1 is rejected.
                return !typeBeforeRegular
                        && !NewsFlowBase.ViewType.isFullSpan(viewType)
                        && !NewsFlowBase.ViewType.isCard(viewType)
                        && !NewsFlowBase.ViewType.isBanner(viewType)
                        && !NewsFlowBase.ViewType.isFullSpan(nextViewType);
            }
        };

        // getLayoutType returns 0, so this always returns the DividerDecoration.
        if (getLayoutType() != 0) {
            return null;
        }
        return new DividerDecoration(context, filter);
    }

    private int getLastVisiblePos() {
        // Turns a layout position into a data index by removing header rows. Example: last visible
        // 7 with 1 header gives 6.
        return layoutManager.findLastVisibleItemPosition() - adapter.getHeaderCount();
    }

    private int getLayoutType() {
        return 0;
    }

    @Override
    public final void onCancel() {
        presenter.loadData();
    }

    @Override
    public final void onLanguageSelected(String s) {
        // The choice is stored in prefs and kept in the field before the reload starts.
        NewsPrefs.putString("nf_language", s);
        language = s;
        presenter.loadData();
    }

    @Override
    public final void showError(Throwable throwable) {
        new StringBuilder("refresh failed:").append(throwable.getMessage());
        // The full-screen error view appears only when there is nothing to show; otherwise the
        // current items stay and only the toast reports the failure.
        if (adapter.isEmpty()) {
            errorView.showError(throwable);
        }
        Toast.makeText(context, getErrorResId(throwable), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showData(List<NewsFlowItem> list) {
        // An empty page stops paging. The footer's loading flag is cleared, further loads are
        // disabled, its empty view is hidden and it gets state 4. The getLoadMoreViewCount check
        // skips all of this when there is no footer row.
        if (list.isEmpty()) {
            AdapterCallbacks endAdapter = adapter;
            if (endAdapter.getLoadMoreViewCount() != 0) {
                endAdapter.loading = false;
                endAdapter.nextLoadEnabled = false;
                endAdapter.footer.emptyVisible = false;
                endAdapter.footer.state = 4;
                endAdapter.notifyItemChanged(endAdapter.getLoadMoreViewPosition());
            }
            return;
        }
        // A non-empty page is appended, and the footer is set to state 1 with next-load re-enabled
        // so scrolling can trigger another loadMore.
        adapter.addAll(list);
        AdapterCallbacks completeAdapter = adapter;
        if (completeAdapter.getLoadMoreViewCount() != 0) {
            completeAdapter.loading = false;
            completeAdapter.nextLoadEnabled = true;
            completeAdapter.footer.state = 1;
            completeAdapter.notifyItemChanged(completeAdapter.getLoadMoreViewPosition());
        }
    }

    @Override
    public final void onSwitchOff() {
        presenter.loadData();
    }

    @Override
    public final void showMoreData(List<NewsFlowItem> list) {
        // Replaces the whole adapter data set rather than appending, and hides any error view left
        // from an earlier failure.
        errorView.setVisibility(View.GONE);
        adapter.setData(list);
        new StringBuilder("loaded item count:").append(list.size());
    }

    @Override
    public final void onSwitchOn() {
        // Only clears the list; unlike onSwitchOff it starts no reload.
        adapter.clearItems();
    }

    @Override
    public final void showMoreError(Throwable throwable) {
        new StringBuilder("loaded failed:").append(throwable.getMessage());
        if (adapter.isEmpty()) {
            errorView.showError(throwable);
        }
        AdapterCallbacks failAdapter = adapter;
        // Clears loading and sets footer state 3 but leaves nextLoadEnabled as it was. The toast
        // below is shown even when the error view already covers the list.
        if (failAdapter.getLoadMoreViewCount() != 0) {
            failAdapter.loading = false;
            failAdapter.footer.state = 3;
            failAdapter.notifyItemChanged(failAdapter.getLoadMoreViewPosition());
        }
        Toast.makeText(context, getErrorResId(throwable), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void hideLoading() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public final void showLoading() {
        // The swipe spinner is suppressed while the error view is on screen. When the list is
        // empty, the error view swaps its content container for its own progress bar.
        refreshLayout.setRefreshing(!errorView.isShown());
        if (adapter.isEmpty()) {
            NewsErrorView loadingErrorView = errorView;
            loadingErrorView.container.setVisibility(View.GONE);
            loadingErrorView.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void showEnd() {
        presenter.loadData();
        // Language is re-read from prefs after the reload call, so later item clicks use the
        // stored value.
        language = NewsPrefs.getLanguage();
    }

    public NewsFlowView(Context context) {
        this(context, null);
    }

    public NewsFlowView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NewsFlowView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Setup order matters: the adapter must be bound to the list before the pagination block,
        // which throws if recyclerView is null.
        this.context = getContext();
        itemDecoration = getItemDecoration();
        list = (RecyclerView) findViewById(R.id.id_list);
        layoutManager = new LinearLayoutManager(context);
        list.setLayoutManager(layoutManager);
        // itemDecoration is always non-null here because getLayoutType returns 0.
        list.addItemDecoration(itemDecoration);
        // Reused for every scroll-to-top request; SNAP_TO_START aligns the target item with the
        // top edge.
        scroller = new NewsSmoothScroller(context) {
            @Override
            public final int getSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        adapter = new NewsFlowAdapter(getContext(), new ArrayList<NewsFlowItem>(), this);

        // bind the adapter to the list
        AdapterCallbacks boundAdapter = adapter;
        // A fresh adapter is created just above, so this guard passes on the first inflate.
        if (boundAdapter.recyclerView != null) {
            throw new RuntimeException("Don't bind twice");
        }
        boundAdapter.recyclerView = list;
        boundAdapter.recyclerView.setAdapter(boundAdapter);

        AdapterCallbacks pageAdapter = adapter;
        if (pageAdapter.recyclerView == null) {
            throw new RuntimeException("please bind recyclerView first!");
        }
        RecyclerView boundView = pageAdapter.recyclerView;
        // Load-more stays off while the layout-manager-specific runnable is posted 50 ms later.
        // Here the manager is the LinearLayoutManager set above, so the first branch runs.
        pageAdapter.setLoadMoreEnabled(false);
        if (boundView != null) {
            RecyclerView.LayoutManager manager = boundView.getLayoutManager();
            if (manager != null) {
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) manager;
                    boundView.postDelayed(new AdapterCallbacks$1(pageAdapter, linearManager), 50L);
                } else if (manager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager gridManager = (StaggeredGridLayoutManager) manager;
                    boundView.postDelayed(new AdapterCallbacks$2(pageAdapter, gridManager), 50L);
                }
            }
        }
        // Re-enabled at once; the posted runnables run after this.
        adapter.setLoadMoreEnabled(true);

        AdapterCallbacks animatedAdapter = adapter;
        // Turns item animation on, clears any custom animation and selects a new ItemAnimation.
        animatedAdapter.animationEnabled = true;
        animatedAdapter.customAnimation = null;
        animatedAdapter.selectedAnimation = new ItemAnimation();

        errorView = (NewsErrorView) findViewById(R.id.error_view);
        errorView.setRefreshListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View view) {
                presenter.loadData();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        errorView.setVisibility(View.GONE);
        loadingFooter = new LoadMoreFooter(context);
        loadingFooter.retryListener = new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View view) {
                // Retry moves the footer to state 2 and refreshes the last adapter row, which is
                // the footer position. It then waits 1500 ms on this view's handler before asking
                // for the next page.
                loadingFooter.state = 2;
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        presenter.loadMore();
                    }
                }, 1500);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        // The adapter renders this footer instance, so state changes made through loadingFooter
        // show up after notifyItemChanged.
        adapter.footer = loadingFooter;

        AdapterCallbacks loadMoreAdapter = adapter;
        loadMoreAdapter.loadMoreListener = new AdapterCallbacks.LoadMoreListener() {
            @Override
            public final void onLoadMore() {
                presenter.loadMore();
            }
        };
        // Paging flags start enabled and idle, so the first scroll to the footer can trigger
        // onLoadMore. The list is filled in only if binding did not already set it.
        loadMoreAdapter.nextLoadEnabled = true;
        loadMoreAdapter.loadMoreEnabled = true;
        loadMoreAdapter.loading = false;
        if (loadMoreAdapter.recyclerView == null) {
            loadMoreAdapter.recyclerView = list;
        }

        adapter.itemClickListener = new NewsFlowAdapter.ItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                NewsFlowItem item = adapter.getItem(position);
                // Positions with no item are ignored instead of launching the detail screen.
                if (item != null) {
                    NewsDetailActivity.launch(NewsFlowView.this.context, item.url, item.layout, language);
                }
            }
        };
        adapter.exposureListener = new NewsFlowAdapter.ExposureListener() {
            @Override
            public final void onExposed() {
                exposureCount++;
            }
        };
        list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is re-checked on every scroll state change, including when scrolling
                // stops.
                adapter.reportExposure(recyclerView);
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (refreshView == null) {
                    return;
                }
                View view = layoutManager.getChildAt(0);
                // Uses the first attached child's adapter position. Example: scrolling up with
                // position 5 at the top shows the button; at position 0, or with dy >= 0, it is
                // hidden.
                boolean needShow = view != null
                        && layoutManager.getPosition(view) > 0;

                if (needShow && dy < 0) {
                    refreshView.setVisibility(VISIBLE);
                } else {
                    refreshView.setVisibility(GONE);
                }
            }
        });
        // Built after the listeners that reference it and before swipe refresh is wired, so every
        // path that reaches presenter runs after it exists.
        presenter = new NewsFlowPresenter(this, new NewsLoaderImpl(context));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                presenter.loadData();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    public void setRefreshView(View view) {
        // Passing null clears the field and attaches no listener, which turns off the visibility
        // toggling in onScrolled.
        refreshView = view;
        if (refreshView != null) {
            refreshView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public final void onClick(View view) {
                    // The shared scroller needs a new target before each start; the reload begins
                    // at the same time the scroll starts.
                    scroller.setTargetPosition(0);
                    layoutManager.startSmoothScroll(scroller);
                    presenter.loadData();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }
}
