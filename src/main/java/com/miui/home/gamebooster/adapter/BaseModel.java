package com.miui.home.gamebooster.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * One row of CardAdapter: its layout doubles as its view type.
 */
public abstract class BaseModel {
    public abstract int getLayoutId();

    public void bindView(int position, View itemView, Context context, BaseAdapter adapter) {
    }
}
