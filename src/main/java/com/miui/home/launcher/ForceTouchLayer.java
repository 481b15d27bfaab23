package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A layer over the home screen that shows one view (a pressed item's panel) until dismissed. */
public class ForceTouchLayer extends FrameLayout {
    public boolean showing;

    public ForceTouchLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(View content) {
        removeAllViews();
        addView(content);
        showing = true;
        setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isActive() {
        return showing && getChildCount() > 0;
    }

    /** Hides the layer; its content stays for the next show. */
    public void hide() {
        showing = false;
        setVisibility(INVISIBLE);
    }

    /** Hides the layer and drops its content. */
    public void dismiss() {
        hide();
        removeAllViews();
    }
}
