package com.miui.home.launcher;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A strip of thumbnail items in a pager (which a neighbouring pager may continue), built from a ThumbnailAdapter (one screen per item) or by
 * the subclass in rebuildItems. themeIndex and backgroundIndex pick the light (0) or dark (1)
 * art, following the wallpaper.
 */
public class ThumbnailView extends LinkedScreenView implements ThemeUtils.DarkModeListener {
    public static int themeIndex;
    public static int backgroundIndex;
    public ThumbnailAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            onDataSetChanged();
        }
    };

    public ThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScreenLayoutMode(3);
    }

    public void setAdapter(ThumbnailAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        onDataSetChanged();
    }

    /** The screens are built again from the adapter; views it hands back are reused. */
    public void onDataSetChanged() {
        if (adapter == null) {
            removeAllScreens();
            return;
        }
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, getScreen(i), this);
            if (view != null) {
                views.add(view);
            }
        }
        removeAllViewsInLayout();
        for (View view : views) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        addScreens(views);
        refreshScreens();
    }

    public View getScreenView(int index) {
        return getScreen(index);
    }

    /** Builds the items before the strip is shown. */
    public void prepareToShow() {
        if (adapter != null) {
            adapter.onRefresh();
        } else {
            rebuildItems();
        }
        setCurrentScreen(0);
    }

    /** Drops the items once the strip is hidden. */
    public void clearContent() {
        removeAllScreens();
    }

    public void rebuildItems() {
    }

    protected void updateIcons() {
    }

    /** Whether the items draw a preview of their content (as the screen thumbnails do). */
    protected boolean showsPreview() {
        return true;
    }

    @Override
    public void applyTheme() {
        themeIndex = ThemeUtils.isDarkMode() ? 1 : 0;
        backgroundIndex = themeIndex;
        updateIcons();
        invalidate();
    }
}
