/*
 * A ViewPager that adds no behaviour of its own; its two constructors let it be built in code or
 * inflated from layout XML with attributes.
 */
package com.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The drawer's pager of category pages.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
