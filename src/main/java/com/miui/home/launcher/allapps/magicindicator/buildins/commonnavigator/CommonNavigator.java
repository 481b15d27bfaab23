/*
 * Builds a scrollable row of titles with an indicator layered over them, both taken from a
 * NavigatorAdapter, and rebuilds it whenever that adapter reports a change. After each build the
 * titles' bounds are read on a posted message into one PositionDataItem list that the indicator
 * and the auto-scroll both use. The pager feeds onPageScrolled, onPageSelected and
 * onPageScrollStateChanged; the stored scroll state decides whether the strip tracks the scroll
 * directly or smooth-scrolls once the pager is at state 0.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.adapter.NavigatorAdapter;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.adapter.NavigatorCallback;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.adapter.PositionData;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.adapter.TitleTransition;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.model.PositionDataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling strip of tab titles with an indicator drawn over them, both made by a
 * NavigatorAdapter. The pager's scroll, selection and state are handed on to titles and indicator.
 */
public class CommonNavigator extends FrameLayout {
    public HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private FrameLayout indicatorContainer;
    private NavigatorAdapter adapter;
    private NavigatorCallback indicator;
    private int startPadding;
    private int selectedIndex;
    private int scrollState;
    /**
     * Handed to the indicator by reference through setPositionDataList, so clearing it here also
     * empties what the indicator sees until the next measurement.
     */
    private final List<PositionDataItem> positions = new ArrayList<>();
    /**
     * Registered on the current adapter's observable, so the adapter's change notifications
     * rebuild this strip.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(NavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        // Detaches from the old adapter first so its later changes no longer rebuild this strip.
        if (this.adapter != null) {
            this.adapter.dataSetObservable.unregisterObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.dataSetObservable.registerObserver(observer);
        }
        notifyDataSetChanged();
    }

    public void setStartPadding(int startPadding) {
        // Read only while the strip is being built, so it must be set before setAdapter or a data
        // change to take effect.
        this.startPadding = startPadding;
    }

    /**
     * Builds the titles and the indicator again from the adapter.
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        positions.clear();
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        FrameLayout content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setPadding(startPadding, 0, 0, 0);
        indicatorContainer = new FrameLayout(context);
        content.addView(titleContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(indicatorContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The four values are applied as left, top, right and bottom padding to every title; null
        // keeps each title's own padding.
        int[] paddings = adapter.getTitleWeights();
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(context, i);
            if (paddings != null) {
                title.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
            }
            titleContainer.addView(title, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(context);
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the selection inside the new title range: with 5 titles a stored index of 7
        // becomes min(7, 4) = 4, and with no titles it becomes 0.
        selectedIndex = Math.min(selectedIndex, Math.max(0, adapter.getCount() - 1));
        // Bounds are read on a later main-thread message, after the new titles have had a chance
        // to be laid out; read now, a freshly added view's left and right would still be 0.
        post(this::onTitlesLaidOut);
    }

    private void onTitlesLaidOut() {
        if (titleContainer == null) {
            return;
        }
        positions.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            PositionDataItem item = new PositionDataItem();
            item.left = title.getLeft();
            item.top = title.getTop();
            item.right = title.getRight();
            item.bottom = title.getBottom();
            // Titles that report where their text lies supply content bounds; any other view uses
            // its full bounds as its content bounds.
            if (title instanceof PositionData) {
                PositionData data = (PositionData) title;
                item.contentLeft = data.getContentLeft();
                item.contentTop = data.getContentTop();
                item.contentRight = data.getContentRight();
                item.contentBottom = data.getContentBottom();
            } else {
                item.contentLeft = item.left;
                item.contentTop = item.top;
                item.contentRight = item.right;
                item.contentBottom = item.bottom;
            }
            positions.add(item);
        }
        if (indicator != null) {
            indicator.setPositionDataList(positions);
        }
        // Reapplies the stored selection to the fresh titles and places the indicator under it
        // with no offset.
        onPageSelected(selectedIndex);
        onPageScrolled(selectedIndex, 0f);
    }

    public void onPageScrolled(int position, float offset) {
        if (titleContainer == null) {
            return;
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, offset);
        }
        int count = titleContainer.getChildCount();
        // Title transitions run only while a following title exists and the page is partly moved
        // (offset above 0).
        if (position < count && position + 1 < count && offset > 0f) {
            ((TitleTransition) titleContainer.getChildAt(position)).onLeave(offset);
            ((TitleTransition) titleContainer.getChildAt(position + 1)).onEnter(offset);
        }
        // Only while the pager is moving (state not 0) does the strip follow the scroll; the
        // centre is interpolated between this title and the next, so centres 100 and 300 at offset
        // 0.5 give 200, and a 400-pixel-wide navigator scrolls to 200 − 200 = 0. On the last title
        // next is the same item, so the centre holds.
        if (position < positions.size() && scrollState != 0) {
            PositionDataItem current = positions.get(position);
            PositionDataItem next = positions.get(Math.min(position + 1, positions.size() - 1));
            float center = current.horizontalCenter() + (next.horizontalCenter() - current.horizontalCenter()) * offset;
            scrollView.scrollTo((int) (center - getWidth() / 2f), 0);
        }
    }

    public void onPageSelected(int position) {
        // Stored before the null check so a selection made before the strip exists is applied once
        // the titles are measured.
        selectedIndex = position;
        if (titleContainer == null) {
            return;
        }
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            TitleTransition title = (TitleTransition) titleContainer.getChildAt(i);
            if (i == position) {
                title.onSelected();
                title.onEnter(1f);
            } else {
                title.onDeselected();
                title.onLeave(1f);
            }
        }
        // At state 0 the selected title is smooth-scrolled to the middle of the navigator; while
        // moving, onPageScrolled places the strip instead.
        if (position < positions.size() && scrollState == 0) {
            scrollView.smoothScrollTo(positions.get(position).horizontalCenter() - getWidth() / 2, 0);
        }
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }
}
