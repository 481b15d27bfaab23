/*
 * Wraps a row view and remembers findViewById results per id, so repeated binds don't search the
 * view tree again.
 */
package com.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder of BaseRecyclerAdapter; the child views it looks up by id are cached.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // An id with no child stores null, so the lookup for that id repeats on every call.
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * The view must be a TextView or the cast throws. It returns this so calls can be chained.
     */
    public BaseViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }
}
