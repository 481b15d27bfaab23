/*
 * A list whose height is measured against a very large AT_MOST bound, so it can report the full
 * height of its content instead of a bounded one.
 */
package com.mi.android.pocolauncher.assistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.widget.DynamicListView;

public class SettingListView extends DynamicListView {

    public SettingListView(Context context) {
        super(context);
    }

    public SettingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted down by two to
        // fit the remaining 30 bits.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
