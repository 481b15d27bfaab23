package com.miui.home.launcher.upsidescene;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.home.launcher.ScreenView;

/** The pager of a scene: one FreeLayout per page of the free style. */
public class ScrollableScreen extends ScreenView {
    public ScrollableScreen(Context context) {
        this(context, null);
    }

    public ScrollableScreen(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public FreeLayout getFreeLayout(int index) {
        return getScreen(index) instanceof FreeLayout ? (FreeLayout) getScreen(index) : null;
    }
}
