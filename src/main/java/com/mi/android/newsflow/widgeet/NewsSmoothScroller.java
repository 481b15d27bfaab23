package com.mi.android.newsflow.widgeet;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * Smooth scroller of the news list; one snap preference, getSnapPreference, serves both
 * directions, and its users choose where the target row snaps.
 */
public class NewsSmoothScroller extends LinearSmoothScroller {

    public NewsSmoothScroller(Context context) {
        super(context);
    }

    public int getSnapPreference() {
        return SNAP_TO_ANY;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return getSnapPreference();
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return getSnapPreference();
    }
}
