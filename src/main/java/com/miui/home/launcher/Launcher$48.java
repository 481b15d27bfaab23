/*
 * Runs when the widget thumbnail panel's animation ends, and only if the panel is still visible.
 * It hides the panel and empties every widget cell in the grid's adapter rows. Each cell loses its
 * title, preview image, span text, tag and click listener. The grid's adapter is detached last.
 */
package com.miui.home.launcher;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.miui.home.R;
import com.miui.home.launcher.widget.WidgetCell;
import com.miui.home.launcher.widget.WidgetListAdapter;
import com.miui.home.launcher.widget.WidgetThumbnailView;

final class Launcher$48 implements Animation.AnimationListener {
    final Launcher launcher;

    Launcher$48(Launcher this$0) {
        this.launcher = this$0;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // The visibility test means the cleanup runs once. A later end callback finds the panel
        // GONE and does nothing.
        if (this.launcher.widgetThumbnailContainer.getVisibility() == View.VISIBLE) {
            this.launcher.widgetThumbnailContainer.setVisibility(View.GONE);
            WidgetThumbnailView thumbnailGrid = this.launcher.widgetThumbnailContainer.widgetThumbnailView;
            if (!(thumbnailGrid.adapter == null)) {
                WidgetListAdapter adapter = thumbnailGrid.adapter;
                int viewSize = adapter.rowViews.size();
                for (int i = 0; i < viewSize; i += 1) {
                    // Each row view must contain the cell list. Every child of that list is cast
                    // to WidgetCell, so a child of any other type throws ClassCastException.
                    ViewGroup list = (ViewGroup) ((View) adapter.rowViews.get(i)).findViewById(R.id.widgets_cell_list);
                    int rowSize = list.getChildCount();
                    for (int j = 0; j < rowSize; j += 1) {
                        WidgetCell widgetCell = (WidgetCell) list.getChildAt(j);
                        // Clearing these fields means the hidden cells no longer hold preview
                        // drawables, item tags or click handlers.
                        widgetCell.titleView.setText(null);
                        widgetCell.previewView.setImageDrawable(null);
                        widgetCell.spanView.setText(null);
                        widgetCell.setTag(null);
                        widgetCell.setOnClickListener(null);
                    }
                }
            }
            // The adapter is detached even when it was already null. This must stay after the
            // loop, which reads the adapter's rowViews.
            thumbnailGrid.setAdapter(null);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
