/*
 * A TextView whose icon is its top compound drawable.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** A title with its icon drawn above it. */
public class BubbleTextView extends TextView {
    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getIcon() {
        // Index 1 is the top slot; null when no top drawable is set.
        return getCompoundDrawables()[1];
    }
}
