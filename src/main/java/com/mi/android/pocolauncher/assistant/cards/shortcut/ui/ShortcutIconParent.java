/*
 * Row layout that can block touches to its children: while setItemClickable(false) is in effect,
 * it intercepts every touch event so its children never receive them.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ShortcutIconParent extends LinearLayout {

    private boolean clickable = true;

    public ShortcutIconParent(Context context) {
        super(context);
    }

    public ShortcutIconParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortcutIconParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShortcutIconParent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true makes the layout take the gesture and route it to its own onTouchEvent,
        // and children that were already touched get ACTION_CANCEL.
        if (clickable) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    public void setItemClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
