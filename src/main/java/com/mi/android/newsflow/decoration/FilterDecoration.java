/*
 * Base for item decorations that apply only to some adapter positions, chosen by an optional
 * ItemFilter that subclasses consult through isDecorated.
 */
package com.mi.android.newsflow.decoration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class FilterDecoration extends RecyclerView.ItemDecoration {
    protected Context context;
    private ItemFilter filter;

    public FilterDecoration(Context context, ItemFilter itemFilter) {
        this.context = context;
        this.filter = itemFilter;
    }

    public interface ItemFilter {
        /**
         * Receives the child's adapter position, which can be RecyclerView.NO_POSITION (-1) for a
         * child that is being removed.
         */
        boolean accept(int position);
    }

    // Without a filter or a parent every child is decorated
    final boolean isDecorated(RecyclerView recyclerView, View view) {
        return this.filter == null || recyclerView == null || this.filter.accept(recyclerView.getChildAdapterPosition(view));
    }
}
