/*
 * Draws a divider drawable under each RecyclerView child that the filter accepts. getItemOffsets
 * reserves the drawable's intrinsic height below those children, and onDraw paints the divider
 * into that gap. The divider is inset left and right by the drawable's own padding. Both methods
 * use isDecorated, so the reserved space and the drawing always match.
 */
package com.mi.android.newsflow.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mi.android.newsflow.R;

public final class DividerDecoration extends FilterDecoration {
    /**
     * Reused by every onDraw pass instead of allocating a Rect for each child.
     */
    private final Rect bounds = new Rect();
    private Drawable divider;
    private int dividerLeft;
    private int dividerRight;

    public DividerDecoration(Context context, FilterDecoration.ItemFilter itemFilter) {
        super(context, itemFilter);
        // The padding is read only once, here; later changes to the drawable's padding do not move
        // the insets.
        this.divider = AppCompatResources.getDrawable(context, R.drawable.nf_deco_divider);
        Rect rect = new Rect();
        this.divider.getPadding(rect);
        this.dividerLeft = rect.left;
        this.dividerRight = rect.right;
    }

    @Override // android.support.v7.widget.RecyclerView.ItemDecoration
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        if (isDecorated(recyclerView, view)) {
            // Space is added only at the bottom; for example, a 2px drawable pushes the next item
            // down by 2px.
            rect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    @Override // android.support.v7.widget.RecyclerView.ItemDecoration
    public final void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        if (recyclerView.getLayoutManager() == null || this.divider == null) {
            return;
        }
        canvas.save();
        int left = this.dividerLeft;
        // The right edge is the list width minus the right padding, so a 1080px list with 16px
        // padding ends the divider at 1064.
        int width = recyclerView.getWidth() - this.dividerRight;
        int childCount = recyclerView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            if (isDecorated(recyclerView, recyclerView.getChildAt(index))) {
                View childAt = recyclerView.getChildAt(index);
                recyclerView.getDecoratedBoundsWithMargins(childAt, this.bounds);
                // Adding translationY keeps the divider attached to a child while the child is
                // animating.
                int bottom = this.bounds.bottom + Math.round(childAt.getTranslationY());
                // Fills the bottom intrinsic-height strip of the decorated bounds, which is the
                // gap that getItemOffsets reserved.
                this.divider.setBounds(left, bottom - this.divider.getIntrinsicHeight(), width, bottom);
                this.divider.draw(canvas);
            }
        }
        canvas.restore();
    }
}
