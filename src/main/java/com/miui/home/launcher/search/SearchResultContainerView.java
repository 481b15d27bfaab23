/*
 * Hosts the search results: a RecyclerView list, the search mask view and a frame for the action
 * bar, all looked up by id once the layout is inflated. The list can share the launcher's all-apps
 * view pool, and one top padding is applied to both the list and the action bar frame. Its public
 * fields are read by its scroll and listener classes, which also set hasScrolled.
 */
package com.miui.home.launcher.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mi.globallauncher.search.SearchResultMaskView;
import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.BaseSearchController;
import com.miui.home.launcher.focus.AllAppsItemDecoration;

/*
* result view
* */

public class SearchResultContainerView extends RelativeLayout {

    public RecyclerView resultRecyclerView;
    public AllAppsItemDecoration itemDecoration;
    public SearchResultAdapter resultAdapter;
    public BaseSearchController searchController;
    public SearchResultMaskView maskView;
    public FrameLayout actionBarHolder;

    /**
     * Set by the scroll listener when the list moves vertically and cleared after the
     * branch-scroll event is sent.
     */
    boolean hasScrolled = false;

    public SearchResultContainerView(Context context) {
        super(context);
    }

    public SearchResultContainerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SearchResultContainerView(
            Context context,
            AttributeSet attributeSet,
            int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // Shares the launcher's view pool with the result list.
    public final void refreshRecycledViewPool() {
        // Needs the launcher and its all-apps container to exist, and resultRecyclerView must
        // already be found in onFinishInflate.
        RecyclerView.RecycledViewPool pool =
                MainApplication.getLauncher().allAppsContainer.getRecyclerViewPool();

        // The check is by identity, so the pool is set only when the list does not already use it.
        if (pool != resultRecyclerView.getRecycledViewPool()) {
            resultRecyclerView.setRecycledViewPool(pool);
        }
    }

    /**
     * Only the top padding changes on both views; left, right and bottom keep their current
     * values, so the list and action bar start at the same offset.
     */
    public final void setTopPadding(int paddingTop) {
        resultRecyclerView.setPadding(
                resultRecyclerView.getPaddingLeft(),
                paddingTop,
                resultRecyclerView.getPaddingRight(),
                resultRecyclerView.getPaddingBottom());

        actionBarHolder.setPadding(
                actionBarHolder.getPaddingLeft(),
                paddingTop,
                actionBarHolder.getPaddingRight(),
                actionBarHolder.getPaddingBottom());
    }

    public FrameLayout getActionBarHolder() {
        return actionBarHolder;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The view fields stay null until this runs, so methods using them must not be called
        // before inflation ends.
        resultRecyclerView = (RecyclerView) findViewById(R.id.search_result_recyclerview);
        maskView = (SearchResultMaskView) findViewById(R.id.search_result_mask);
        actionBarHolder = (FrameLayout) findViewById(R.id.search_result_actionbar_holder);

        // Transparent mode starts as false, stored as a view tag under its id.
        setTag(R.id.search_result_in_transparent_mode, false);
    }

}
