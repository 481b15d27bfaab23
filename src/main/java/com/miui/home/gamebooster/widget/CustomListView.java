/*
 * A ListView that also acts as a ScrollableView, so code using that interface can read its scroll
 * state; it reports its vertical scroll offset and range as zero and uses the first attached
 * child's top edge as the current scroll position.
 */
package com.miui.home.gamebooster.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.allapps.ScrollableView;

public class CustomListView extends ListView implements ScrollableView {
    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override // com.miui.home.launcher.allapps.ScrollableView
    public int computeVerticalScrollRange() {
        return 0;
    }

    @Override // com.miui.home.launcher.allapps.ScrollableView
    public int getCurrentScrollY() {
        // Only attached children count, so this is the top of the first visible row, zero or
        // negative once the list scrolls down; an empty list gives 0.
        if (getChildCount() > 0) {
            return getChildAt(0).getTop();
        }
        return 0;
    }

    @Override // com.miui.home.launcher.allapps.ScrollableView
    public View getView() {
        return this;
    }

    @Override // com.miui.home.launcher.allapps.ScrollableView
    public int computeVerticalScrollOffset() {
        return 0;
    }
}
