/*
 * Is an ImageView subtype with ImageView's three constructors, so it can be created in code or
 * inflated from XML with attributes and a default style.
 */
package com.miui.launcher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view that shows an app icon.
 */
public class IconView extends ImageView {

    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
