/*
 * Exposes a scrolling view's height, current scroll position and vertical scroll range and offset.
 */
package com.miui.home.launcher.allapps;

import android.view.View;

public interface ScrollableView {

    View getView();

    int getHeight();

    int getCurrentScrollY();

    int computeVerticalScrollRange();

    int computeVerticalScrollOffset();

}
