/*
 * Maps a list entry to an adapter view type: any non-null entry gets the subclass's resolveType
 * value, whatever the item or position.
 */
package com.mi.android.newsflow.widgeet.adapter;

import android.util.SparseIntArray;

import java.util.List;

/**
 * ---------------------------------------------------------------------------- \n
 * 数据类型对应的 viewType. \n
 *                                                                    \n
 * ---------------------------------------------------------------------------- \n
 */
public abstract class ViewTypeResolver<T> {
    public SparseIntArray typeCache;

    protected abstract int resolveType();

    /**
     * positon must be in range or get throws; a null entry skips resolveType.
     */
    public final int getViewType(List<T> mData,int positon) {

        T t = mData.get(positon);
        if(t != null){
            return resolveType();
        }
        // null items get a fixed fallback type
        return -255;
    }
}
