/*
 * Shows a list of arbitrary objects in a RecyclerView, one row per object, with every row inflated
 * from the same layout. setItems, or its alias setNewData, copies the given elements into the
 * adapter's own list and redraws everything; clear empties that list. Each bind passes the row
 * holder and its object to the subclass's bindItem, then attaches a click handler that forwards
 * that object to onItemClickListener.
 */
package com.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, each row inflated from one layout. A subclass binds a
 * row in bindItem; a tap on a row hands its item to onItemClickListener.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context context;
    private final int layoutId;
    /**
     * The adapter owns this list. setItems copies references out of the caller's list, so later
     * edits to that list show only after another setItems.
     */
    private final List<Object> items = new ArrayList<>();
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Object item);
    }

    public BaseRecyclerAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public abstract void bindItem(BaseViewHolder holder, Object item);

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the items shown with these (null shows none).
     */
    public void setItems(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setNewData(List<?> list) {
        setItems(list);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout params.
        return new BaseViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Object item = items.get(position);
        bindItem(holder, item);
        // The handler captures the object bound now and is replaced on every rebind. The listener
        // field is read only at tap time, so a listener set after binding still applies.
        holder.itemView.setOnClickListener(view -> onRowClick(item));
    }

    private void onRowClick(Object item) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(item);
        }
    }
}
