/*
 * Raises a header view's elevation as the attached list scrolls, growing linearly from zero to a
 * maximum over a fixed scroll distance. It also gives the header an outline wider than itself so
 * that its shadow falls beneath it.
 */
package com.miui.home.launcher.allapps;

import android.content.res.Resources;
import android.graphics.Outline;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.miui.home.R;
import com.miui.home.launcher.BaseRecyclerView;
import com.miui.home.launcher.util.ViewUtils;

public final class HeaderElevationScrollListener extends RecyclerView.OnScrollListener {
    private final float scrollToElevation;
    private final View view;
    private final float maxElevation;
    private final int outlineInset;
    private int scrollY = 0;
    private ViewOutlineProvider outlineProvider;


    public HeaderElevationScrollListener(View view) {
        this.view = view;
        Resources resources = this.view.getContext().getResources();
        maxElevation = resources.getDimension(R.dimen.all_apps_header_max_elevation);
        outlineInset = ViewUtils.dipToPx(this.maxElevation, resources
                .getDisplayMetrics());
        scrollToElevation = resources
                .getDimension(R.dimen.all_apps_header_scroll_to_elevation);
        // Widen the outline sideways so the shadow is only cast below the header
        outlineProvider = new ViewOutlineProvider() {

            @Override
            public final void getOutline(View view, Outline outline) {
                // The outline also starts above the top edge by the same inset, while the bottom
                // stays at the header's height.
                outline.setRect(-outlineInset, -outlineInset,
                        HeaderElevationScrollListener.this.view.getWidth() + outlineInset,
                        HeaderElevationScrollListener.this.view.getHeight());
            }
        };
        this.view.setOutlineProvider(outlineProvider);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The RecyclerView must be a BaseRecyclerView; the total scroll offset is used, not dy.
        this.scrollY = ((BaseRecyclerView) recyclerView).getCurrentScrollY();
        // Scroll is clamped to scrollToElevation; e.g. with a maximum of 4 and a distance of 16,
        // scrollY 8 gives 2 and anything past 16 gives 4.
        float elevation = maxElevation * (Math.min(this.scrollY, scrollToElevation) / scrollToElevation);
        if (Float.compare(this.view.getElevation(), elevation) != 0) {
            this.view.setElevation(elevation);
        }
    }
}
