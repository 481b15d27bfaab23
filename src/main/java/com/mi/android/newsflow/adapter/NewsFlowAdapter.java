/*
 * Feeds NewsFlowItem rows to a RecyclerView through MultiItemAdapter, serving as its own empty
 * checker and click callbacks, with a LoadMoreFooter as footer. Item views come from
 * NewsItemViewFactory, with the base holder as fallback, and the recycled-view pool is sized once
 * per view type. Each setData posts a delayed exposure pass that marks visible items exposed once
 * and notifies the ExposureListener; clearItems cancels that pending pass.
 */
package com.mi.android.newsflow.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.bean.NewsFlowBase;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.presenter.SwitchContract;
import com.mi.android.newsflow.presenter.SwitchPresenter;
import com.mi.android.newsflow.viewholder.BaseNewsHolder;
import com.mi.android.newsflow.viewholder.NewsItemHolder;
import com.mi.android.newsflow.viewholder.NewsItemViewFactory;
import com.mi.android.newsflow.widgeet.MultiItemAdapter;
import com.mi.android.newsflow.widgeet.adapter.AdapterCallbacks;
import com.mi.android.newsflow.widgeet.adapter.BaseViewHolder;
import com.mi.android.newsflow.widgeet.footer.LoadMoreFooter;

import java.util.List;

public final class NewsFlowAdapter extends MultiItemAdapter<NewsFlowItem, BaseViewHolder>
        implements AdapterCallbacks.EmptyChecker,
        AdapterCallbacks.ItemClickCallback, AdapterCallbacks.ItemLongClickCallback {
    public ItemClickListener itemClickListener;
    public ExposureListener exposureListener;
    /**
     * Handed to every bind; nothing in this class changes it from false.
     */
    private boolean showImage = false;
    /**
     * View types whose pool limit has already been set, so each type is configured once.
     */
    private SparseBooleanArray typeConfigured;
    private LoadMoreFooter footerView;
    private SwitchPresenter loader;
    private Runnable exposureTask;

    public NewsFlowAdapter(Context context, List<NewsFlowItem> items, SwitchContract.SwitchCallback callback) {
        super(context, items);
        this.typeConfigured = new SparseBooleanArray();

        this.emptyChecker = this;
        this.itemClickCallback = this;
        this.itemLongClickCallback = this;

        this.footerView = new LoadMoreFooter(context);
        this.footer = this.footerView;

        loader = new SwitchPresenter(context, callback);
    }

    @Override
    public final BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        NewsItemHolder newsHolder = null;
        LayoutInflater inflater = this.inflater;
        View itemView = NewsItemViewFactory.createItemView(parent,
                NewsItemViewFactory.isPlaceholderType(viewType) ? 0xff00000 ^ viewType : viewType, inflater);
        if (itemView != null) {
            itemView.setBackgroundResource(R.drawable.selector_news_flow_item);
        }

        newsHolder = itemView == null ? null : new NewsItemHolder(itemView);
        RecyclerView.RecycledViewPool pool = this.recyclerView.getRecycledViewPool();
        SparseBooleanArray configured = this.typeConfigured;
        int defaultMax = 0;
        // The first holder of a type sets its pool limit: retryable types keep up to 10 spare
        // views, every other type 0, so those holders are not kept for reuse.
        if (!configured.get(viewType, false)) {
            this.typeConfigured.put(viewType, true);
            int maxRecycled = defaultMax;
            if (NewsFlowBase.ErrorCodes.isRetryable(viewType)) {
                maxRecycled = 10;
            }
            pool.setMaxRecycledViews(viewType, maxRecycled);
        }

        if (newsHolder != null) {
            return newsHolder;
        } else {
            return (BaseNewsHolder) super.createItemHolder(parent, viewType);
        }
    }

    /**
     * Scans the visible layout positions from first to last and maps each NewsItemHolder to its
     * item by subtracting the header count, e.g. header count 1 and adapter position 3 give index
     * 2. Items already exposed are skipped, so the listener fires once per item.
     */
    public final void reportExposure(RecyclerView view) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();

        while (position <= lastPosition) {
            RecyclerView.ViewHolder holder = view.findViewHolderForLayoutPosition(position);
            if (holder instanceof NewsItemHolder) {
                int adapterPosition = holder.getAdapterPosition();
                int headerCount = this.getHeaderCount();
                int index = adapterPosition - headerCount;
                // An out-of-range index ends the whole scan, not only this position.
                if (index < 0 || index >= this.items.size()) {
                    return;
                }

                NewsFlowItem item = this.items.get(index);
                if (item != null && !item.exposed) {
                    item.exposed = true;
                    if (this.exposureListener != null) {
                        this.exposureListener.onExposed();
                    }
                }
            }

            ++position;
        }

    }

    @Override
    public final void onItemClick(AdapterCallbacks adapter, int position) {
        Log.d("NewsFlowAdapter", "onItemClick, position: " + position);
        int viewType = adapter.getItemViewType(position);
        ItemClickListener listener = ((NewsFlowAdapter) adapter).itemClickListener;
        // Rows of an aborted type are never passed on; all others reach the listener when one is
        // set.
        if (NewsFlowBase.ErrorCodes.isAborted(viewType)) {
            if (listener != null) {
                return;
            }
        } else if (listener != null) {
            listener.onItemClick(position);
        }
    }

    @Override
    public final boolean onItemLongClick(int position) {
        Log.d("NewsFlowAdapter", "onItemLongClick, position: " + position);
        // Returns true so the long click counts as handled; it only logs.
        return true;
    }

    public final void clearItems() {
        // Removing the pending exposure pass keeps it from running against the emptied list.
        if (this.exposureTask != null) {
            if (this.recyclerView != null) {
                this.recyclerView.removeCallbacks(this.exposureTask);
            }
        }

        if (this.items != null) {
            this.items.clear();
            this.notifyDataSetChanged();
        }
    }

    public final boolean isEmpty() {
        return this.items.isEmpty();
    }

    @Override
    public final void setData(List list) {
        super.setData(list);
        // The exposure pass is posted only while attached and runs 300 ms later. The same Runnable
        // is reused and an earlier post is not removed, but a repeat run reports nothing twice
        // because of the exposed flag.
        if (this.recyclerView != null) {
            RecyclerView view = this.recyclerView;
            if (this.exposureTask == null) {
                this.exposureTask = new Runnable() {
                    public final void run() {
                        NewsFlowAdapter.this.reportExposure(NewsFlowAdapter.this.recyclerView);
                    }
                };
            }

            view.postDelayed(this.exposureTask, 300L);
        }

    }

    @Override
    public final void bindViewHolder(BaseViewHolder holder, NewsFlowItem item) {
        ((BaseNewsHolder) holder).bind(item, this.showImage);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Fires once for each item newly marked exposed and carries no item details.
     */
    public interface ExposureListener {
        void onExposed();
    }
}
