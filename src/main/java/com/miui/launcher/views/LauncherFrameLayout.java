/*
 * Extends FrameLayout with overridable hooks around frame assignment and child hit testing.
 * setFrame passes the requested bounds through correctFrame and reports the result to onSetFrame.
 * It then applies the corrected bounds through the base View, or hands the raw bounds to
 * doSetFrame when overrideSetFrame returns true. With no overrides every hook passes values
 * straight through.
 */
package com.miui.launcher.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class LauncherFrameLayout extends FrameLayout {

    public Context mContext;

    public LauncherFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public LauncherFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LauncherFrameLayout(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Applies the bounds through the base View directly, skipping correctFrame and onSetFrame.
     */
    public boolean superSetFrame(int left, int top, int right, int bottom) {
        return super.setFrame(left, top, right, bottom);
    }

    protected void onSetFrame(int left, int top, int right, int bottom) {
    }

    /**
     * The base version re-enters setFrame, so a subclass that returns true from overrideSetFrame
     * must override this as well.
     */
    public boolean doSetFrame(int left, int top, int right, int bottom) {
        return setFrame(left, top, right, bottom);
    }

    protected boolean overrideSetFrame() {
        return false;
    }

    protected Rect correctFrame(int left, int top, int right, int bottom) {
        return new Rect(left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        Rect f = correctFrame(left, top, right, bottom);
        onSetFrame(f.left, f.top, f.right, f.bottom);
        // Example: if a subclass's correctFrame turns (0,0,100,50) into (10,0,110,50), onSetFrame
        // and the default path see the shifted rect, but doSetFrame gets (0,0,100,50).
        return overrideSetFrame() ? doSetFrame(left, top, right, bottom) : super.setFrame(f.left, f.top, f.right, f.bottom);
    }

    @Override
    public boolean isInScrollingContainer() {
        // Reporting no scrolling container lets children show pressed feedback without the delay
        // used inside scrolling parents.
        return false;
    }

    @Override
    protected boolean isTransformedTouchPointInView(float x, float y, View child, PointF outLocalPoint) {
        return needTransformedTouchPointInView(x, y, child, outLocalPoint);
    }

    protected boolean needTransformedTouchPointInView(float x, float y, View child, PointF outLocalPoint) {
        return super.isTransformedTouchPointInView(x, y, child, outLocalPoint);
    }
}
