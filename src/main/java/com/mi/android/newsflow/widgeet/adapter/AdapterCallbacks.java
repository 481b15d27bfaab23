/*
 * Lays out adapter positions as an optional header, then the items shifted by the header count,
 * then the load-more row; every position conversion goes through getHeaderCount. Paging runs as a
 * cycle: binding the load-more row while the footer is in state 1 marks a load as running and
 * posts loadMoreListener, and setData resets that cycle. setLoadMoreEnabled and the page-check
 * runnables decide whether the row exists at all. Fade-ins are tracked by the highest layout
 * position animated so far.
 */
package com.mi.android.newsflow.widgeet.adapter;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.newsflow.widgeet.animation.AnimatorProvider;
import com.mi.android.newsflow.widgeet.footer.FooterStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with an optional header row, the items, and a load-more row drawn by a
 * FooterStyle. Reaching the load-more row asks loadMoreListener for the next page; item rows
 * report taps and long presses to the click callbacks and fade in the first time they show.
 * (Listeners are lambdas: AdapterCallbacks$1 and $2 are the names of the page-check runnables.)
 */
public abstract class AdapterCallbacks<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /**
     * View types share one space with getItemType results, so an item type equal to either
     * constant would be built as a header or a load-more row.
     */
    public static final int HEADER_VIEW = 273;
    public static final int LOAD_MORE_VIEW = 546;

    public Context context;
    public LayoutInflater inflater;
    public List<T> items;
    public RecyclerView recyclerView;
    public View headerView;
    public FooterStyle footer;

    public EmptyChecker emptyChecker;
    public ItemClickCallback itemClickCallback;
    public ItemLongClickCallback itemLongClickCallback;
    public LoadMoreListener loadMoreListener;

    /**
     * False at start, so no load-more row shows until a caller or a page-check runnable enables
     * it.
     */
    public boolean loadMoreEnabled;
    /**
     * While false, binding the load-more row asks for no further page.
     */
    public boolean nextLoadEnabled = true;
    /**
     * Set when a page request fires and cleared by setData. While true, rebinding the load-more
     * row requests nothing.
     */
    public boolean loading;

    public boolean animationEnabled;
    public AnimatorProvider customAnimation;
    public AnimatorProvider selectedAnimation;
    /**
     * Rows at or below this layout position don't animate again, so scrolling back up replays
     * nothing.
     */
    private int lastAnimatedPosition = -1;

    protected AdapterCallbacks(Context context, List<T> items, byte unused) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The caller's list is kept, not copied, so changes made to it show after a notify.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    /** The holder of an item row of the given type. */
    protected abstract K createItemHolder(ViewGroup parent, int viewType);

    /** The view type of the item at index position of items. */
    protected abstract int getItemType(int position);

    protected abstract void bindViewHolder(K holder, T item);

    public int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    /** 1 while the load-more row shows: enabled, items present, and not ended with the row gone. */
    public int getLoadMoreViewCount() {
        if (loadMoreListener == null || !loadMoreEnabled || footer == null) {
            return 0;
        }
        if (!nextLoadEnabled && footer.canShowEmpty()) {
            return 0;
        }
        // An emptyChecker, when set, decides emptiness instead of the item list.
        boolean empty = emptyChecker != null ? emptyChecker.isEmpty() : items.isEmpty();
        return empty ? 0 : 1;
    }

    public int getLoadMoreViewPosition() {
        // With a header and 20 items, the load-more row sits at position 21.
        return getHeaderCount() + items.size();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        int before = getLoadMoreViewCount();
        loadMoreEnabled = enabled;
        // Notifies only when the row count changes. If no listener or footer is set, the flag
        // changes silently.
        if (before != getLoadMoreViewCount()) {
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        // Takes an index into items, not an adapter position; out-of-range indexes give null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** Replaces the items and starts paging again from the first page. */
    public void setData(List<T> data) {
        items = data == null ? new ArrayList<T>() : data;
        loading = false;
        nextLoadEnabled = true;
        if (footer != null) {
            // Returns the footer to state 1, the state in which binding the load-more row may
            // request a page.
            footer.state = 1;
        }
        // Cleared so that the rows of the new data fade in again.
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public void addAll(List<T> data) {
        // With a header and 20 items, adding 5 inserts at positions 21 to 25, before the load-more
        // row.
        int start = getHeaderCount() + items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    @Override
    public int getItemCount() {
        // A header, 20 items and a visible load-more row give 22.
        return getHeaderCount() + items.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderCount();
        if (position < headers) {
            return HEADER_VIEW;
        }
        int index = position - headers;
        // With a header, position 0 is the header, positions 1 to 20 map to items 0 to 19, and
        // position 21 is load-more.
        return index < items.size() ? getItemType(index) : LOAD_MORE_VIEW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW) {
            // The single headerView instance is wrapped each time this type is created.
            return (K) new BaseViewHolder(headerView);
        }
        if (viewType == LOAD_MORE_VIEW) {
            return (K) new BaseViewHolder(inflater.inflate(footer.getLayoutId(), parent, false));
        }
        final K holder = createItemHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so rows that moved since binding still report the
            // right item. A holder with no position gives a negative value and is ignored.
            int position = holder.getAdapterPosition() - getHeaderCount();
            if (itemClickCallback != null && position >= 0) {
                itemClickCallback.onItemClick(this, position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition() - getHeaderCount();
            // Returns false without a callback, so the long press is not consumed.
            return itemLongClickCallback != null && position >= 0
                    && itemLongClickCallback.onItemLongClick(position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == HEADER_VIEW) {
            return;
        }
        if (viewType == LOAD_MORE_VIEW) {
            // Loading and state 2 are set before the post, so rebinding the row before the load
            // ends starts no second request. recyclerView must be set before this row binds.
            if (footer.state == 1 && nextLoadEnabled && !loading && loadMoreListener != null) {
                loading = true;
                footer.state = 2;
                final LoadMoreListener listener = loadMoreListener;
                // Posted rather than called, because the listener may change the adapter, which
                // RecyclerView forbids while it is binding.
                recyclerView.post(() -> listener.onLoadMore());
            }
            // Applied on every bind, so the row always reflects the footer's current state.
            footer.applyState(holder);
            return;
        }
        // Converts the adapter position back to an item index by removing the header.
        bindViewHolder(holder, items.get(position - getHeaderCount()));
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        int viewType = holder.getItemViewType();
        // A custom animation takes priority over the selected one.
        AnimatorProvider animation = customAnimation != null ? customAnimation : selectedAnimation;
        if (!animationEnabled || animation == null || viewType == HEADER_VIEW || viewType == LOAD_MORE_VIEW
                || holder.getLayoutPosition() <= lastAnimatedPosition) {
            return;
        }
        for (Animator animator : animation.createAnimators(holder.itemView)) {
            // Each animator runs for 300 ms.
            animator.setDuration(300L).start();
        }
        lastAnimatedPosition = holder.getLayoutPosition();
    }

    /**
     * Lets the owner define emptiness, for example when items hold only placeholders.
     */
    public interface EmptyChecker {
        boolean isEmpty();
    }

    public interface ItemClickCallback {
        /**
         * position is an item index, with the header already subtracted.
         */
        void onItemClick(AdapterCallbacks adapter, int position);
    }

    public interface ItemLongClickCallback {
        /**
         * Returning true consumes the long press.
         */
        boolean onItemLongClick(int position);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
