/*
 * Passes each ScrollableView call (scroll offset, range, current scroll Y, height and view)
 * straight to the wrapped instance and returns its result unchanged.
 */
package com.miui.home.gamebooster.widget;

import android.view.View;

import com.miui.home.launcher.allapps.ScrollableView;

public final class VerticalScrollableDelegate implements ScrollableView {
    /**
     * Set only by the constructor and never checked, so a null delegate makes every call throw
     * NullPointerException.
     */
    private ScrollableView delegate;

    public VerticalScrollableDelegate(ScrollableView delegate) {
        this.delegate = delegate;
    }

    @Override
    public final int computeVerticalScrollOffset() {
        return this.delegate.computeVerticalScrollOffset();
    }

    @Override
    public final int computeVerticalScrollRange() {
        return this.delegate.computeVerticalScrollRange();
    }

    @Override
    public final int getCurrentScrollY() {
        return this.delegate.getCurrentScrollY();
    }

    @Override
    public final int getHeight() {
        return this.delegate.getHeight();
    }

    @Override
    public final View getView() {
        return this.delegate.getView();
    }
}
