/*
 * A RecyclerView subclass with no behavior of its own: its three constructors pass their arguments
 * straight to RecyclerView's.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SettingListView extends RecyclerView {
    public SettingListView(Context context) {
        super(context);
    }

    public SettingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
