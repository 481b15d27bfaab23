/*
 * Sets each row's offsets from a per-position rect source and draws a rounded, translucent
 * highlight behind the row that holds key focus. The focus listener must be attached to the rows
 * for the highlight to follow focus.
 */
package com.miui.home.launcher.focus;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miui.home.launcher.CellRectListener;

/**
 * Spacing of a drawer list's rows, as its adapter gives it per position, and a highlight behind the
 * row that has key focus (focusChangeListener, set on the rows, redraws it).
 */
public class AllAppsItemDecoration extends RecyclerView.ItemDecoration {
    public final View.OnFocusChangeListener focusChangeListener;
    private final CellRectListener cellRects;
    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF focusRect = new RectF();
    private View focusedView;

    public AllAppsItemDecoration(RecyclerView recyclerView, CellRectListener cellRects) {
        this.cellRects = cellRects;
        // 0x33000000 is black at alpha 0x33, about 20% opacity.
        this.focusPaint.setColor(0x33000000);
        this.focusChangeListener = (view, hasFocus) -> {
            // Gaining focus takes the view. Losing it clears the field only when this view held
            // it, so an old row's late focus loss does not wipe the row that just gained focus.
            focusedView = hasFocus ? view : (focusedView == view ? null : focusedView);
            recyclerView.invalidate();
        };
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows being removed or not yet bound report NO_POSITION (-1), and their outRect is left
        // untouched.
        if (position >= 0) {
            cellRects.setRect(position, outRect);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The parent check skips a focused view that has since been detached or moved out of this
        // list.
        if (focusedView != null && focusedView.getParent() == parent) {
            focusRect.set(focusedView.getLeft(), focusedView.getTop(), focusedView.getRight(), focusedView.getBottom());
            // The corner radius is 8dp, so at density 2.0 it is 16 px.
            float radius = focusedView.getResources().getDisplayMetrics().density * 8;
            canvas.drawRoundRect(focusRect, radius, radius, focusPaint);
        }
    }
}
