/*
 * Adapter base for lists whose items report their own view type. getItemType derives a type for
 * each position, and createItemHolder maps that type to a layout id through layoutIds before
 * building the holder.
 */
package com.mi.android.newsflow.widgeet;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.mi.android.newsflow.widgeet.adapter.AdapterCallbacks;
import com.mi.android.newsflow.widgeet.adapter.BaseViewHolder;
import com.mi.android.newsflow.widgeet.viewtype.ItemTypeProvider;

import java.util.List;

public abstract class MultiItemAdapter<T extends ItemTypeProvider, K extends BaseViewHolder> extends AdapterCallbacks<T, K> {
    private SparseIntArray layoutIds = new SparseIntArray();

    public MultiItemAdapter(Context context, List<T> datas) {
        super(context, datas, (byte) 0);
    }

    @Override
    public K createItemHolder(ViewGroup parent, int viewType) {
        // A type with no entry in layoutIds falls back to -404, which is passed on as the layout
        // id.
        return createViewHolder(parent, this.layoutIds.get(viewType, -404));
    }

    @Override
    public final int getItemType(int position) {
        Object data = this.items.get(position);
        if (!(data instanceof ItemTypeProvider)) {
            // Items that do not implement ItemTypeProvider all share type -1.
            return -1;
        }
        int viewType = ((ItemTypeProvider) data).getViewType();
        // The first item is flagged so it gets its own view type
        if (position == 0) {
            // For example, type 3 at position 0 becomes 0xff00003, which differs from type 3
            // elsewhere provided the type does not already set those bits.
            return viewType | 0xff00000;
        }
        return viewType;
    }
}
