package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** One item of a thumbnail strip: a frame sized by the strip around its picture and title. */
public class AutoLayoutThumbnailItem extends FrameLayout {
    public AutoLayoutThumbnailItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLayoutThumbnailItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
