/*
 * A bare ViewGroup base with the same frame-assignment hooks as the frame layout in this package,
 * plus a hook that runs before children are drawn. setFrame corrects the bounds via correctFrame
 * and notifies onSetFrame. It then applies the bounds through the base View, or through doSetFrame
 * with the uncorrected bounds when overrideSetFrame is true. Layout is empty, so only subclasses
 * position children.
 */
package com.miui.launcher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LauncherViewGroup extends ViewGroup {

    public Context mContext;

    public LauncherViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public LauncherViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LauncherViewGroup(Context context) {
        super(context);
        mContext = context;
    }

    public boolean superSetFrame(int left, int top, int right, int bottom) {
        return super.setFrame(left, top, right, bottom);
    }

    protected void onSetFrame(int left, int top, int right, int bottom) {
    }

    protected boolean overrideSetFrame() {
        return false;
    }

    public boolean doSetFrame(int left, int top, int right, int bottom) {
        // This calls back into setFrame, so a subclass that enables overrideSetFrame needs its own
        // version to avoid re-entering.
        return setFrame(left, top, right, bottom);
    }

    protected Rect correctFrame(int left, int top, int right, int bottom) {
        return new Rect(left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        Rect f = correctFrame(left, top, right, bottom);
        onSetFrame(f.left, f.top, f.right, f.bottom);
        return overrideSetFrame() ? doSetFrame(left, top, right, bottom) : super.setFrame(f.left, f.top, f.right, f.bottom);
    }

    protected void ensureChildrenVisibility() {
    }

    @Override
    protected void dispatchGetDisplayList() {
        // Runs before the children's display lists are gathered, so visibility set here applies in
        // this same pass.
        ensureChildrenVisibility();
        super.dispatchGetDisplayList();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Also runs on the canvas drawing path, so the hook takes effect whichever way the
        // children are rendered.
        ensureChildrenVisibility();
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean isTransformedTouchPointInView(float x, float y, View child, PointF outLocalPoint) {
        // Touch dispatch asks this whether a point falls on a child. Routing it through
        // needTransformedTouchPointInView lets subclasses change the test and still reach the
        // default.
        return needTransformedTouchPointInView(x, y, child, outLocalPoint);
    }

    protected boolean needTransformedTouchPointInView(float x, float y, View child, PointF outLocalPoint) {
        return super.isTransformedTouchPointInView(x, y, child, outLocalPoint);
    }

    /**
     * Left empty: this class never lays out its children, so a subclass has to position them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
    }
}
