/*
 * An abstract fast-scroll bar view that BaseRecyclerView drives. The list pushes thumb offsets and
 * layout updates to it and asks for its dragging state to decide touch interception. Subclasses
 * provide drawing, dragging and popup handling. Visibility toggles through the final show and hide
 * methods, and hide also notifies subclasses via onHide.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseRecyclerViewScrollBar extends View {
    public BaseRecyclerViewScrollBar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Reports scrubbing to a listener as a section name, a fractional position, and an end signal.
     */
    public interface OnSelectIndexItemListener {
        void onSelectEnd();

        void onSelectIndex(String sectionName);

        void onSelectPosition(float fraction);
    }

    public abstract float getLastTouchY();

    public abstract int getThumbHeight();

    public abstract int getThumbOffsetY();

    public abstract boolean isDragging();

    public abstract boolean isThumbPressed();

    public abstract void onHide();

    public abstract void refresh();

    public abstract void release();

    public abstract void resetState();

    public abstract void cancelHide();

    public abstract void setDetachThumbOnFastScroll();

    public abstract void setOnSelectIndexItemListener(OnSelectIndexItemListener onSelectIndexItemListener);

    public abstract void setPopupView(View view);

    public abstract void setThumbOffsetY(float offsetY);

    public abstract void setUp(BaseRecyclerView baseRecyclerView);

    public abstract void updateLayout();

    public final void show() {
        // isShown is also false when an ancestor is hidden or the view is detached. In that case,
        // VISIBLE is set again on a bar that may already be VISIBLE.
        if (!isShown()) {
            setVisibility(View.VISIBLE);
        }
    }

    public final void hide() {
        // onHide runs only on a change from VISIBLE to GONE. A bar that is already INVISIBLE or
        // GONE does not trigger it.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            onHide();
        }
    }
}
