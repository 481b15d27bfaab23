/*
 * Presents header views, then items, then footer views to an AdapterView as one list. With h
 * headers and n items, headers fill positions 0 to h-1, items fill h to h+n-1 and footers take the
 * rest. Each positional method applies the same two bounds to decide which section a position
 * falls in. Item rows are created and bound by the ItemCreator given at construction, while header
 * and footer views are returned exactly as stored.
 */
package com.mi.android.pocolauncher.assistant.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public final class HeaderFooterAdapter extends BaseAdapter {
    protected ArrayList<View> headerViews = new ArrayList<>();
    protected ArrayList<View> footerViews = new ArrayList<>();
    protected Context context;
    protected List items;
    protected ItemCreator itemCreator;
    private LayoutInflater inflater;

    /**
     * getView calls createView only when no recycled view is passed in, then calls bindView on
     * every item bind.
     */
    public interface ItemCreator {
        void bindView(Object item, View view);

        View createView(ViewGroup viewGroup, LayoutInflater layoutInflater);
    }

    public HeaderFooterAdapter(Context context, List list, ItemCreator contentItemCreator) {
        this.context = context;
        this.items = list;
        this.itemCreator = contentItemCreator;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public final int getCount() {
        return this.items.size() + this.headerViews.size() + this.footerViews.size();
    }

    @Override
    public final Object getItem(int position) {
        if (position < this.headerViews.size() || position >= this.headerViews.size() + this.items.size()) {
            return null;
        }
        // Example: with one header and three items, position 2 maps to items index 1.
        return this.items.get(position - this.headerViews.size());
    }

    @Override
    public final long getItemId(int position) {
        if (position < this.headerViews.size() || position >= this.headerViews.size() + this.items.size()) {
            return -1L;
        }
        // Returns the adapter position, not the index in items.
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // -2 is AdapterView's header-or-footer type, which ListView does not recycle, so only item
        // rows (type 0) come back as convertView.
        return (position < this.headerViews.size() || position >= this.headerViews.size() + this.items.size()) ? -2 : 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        if (this.itemCreator == null) {
            throw new RuntimeException("mListItemCreater can not be null! you should completely override getView() method if you don't want to use ListItemCreator to create and bind view");
        }
        // Header views come before the items, footer views after them
        if ((position < this.headerViews.size() || position >= this.headerViews.size() + this.items.size()) ? false : true) {
            if (view == null) {
                view = this.itemCreator.createView(viewGroup, this.inflater);
            }
            this.itemCreator.bindView(getItem(position), view);
            return view;
        } else if (position < this.headerViews.size()) {
            return this.headerViews.get(position);
        } else {
            if (position >= this.headerViews.size() + this.items.size()) {
                // Example: with one header, three items and two footers, position 5 maps to footer
                // index 1.
                return this.footerViews.get((position - this.headerViews.size()) - this.items.size());
            }
            return null;
        }
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        // Null observers are ignored instead of being passed on to BaseAdapter.
        if (dataSetObserver == null) {
            return;
        }
        super.unregisterDataSetObserver(dataSetObserver);
    }

    /**
     * Returns the list given to the constructor itself, not a copy.
     */
    public final List getItems() {
        return this.items;
    }
}
