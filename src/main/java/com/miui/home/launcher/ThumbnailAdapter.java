/*
 * Adapts the children of a container view group as adapter items: count, items and IDs all come
 * from the container, and getView here returns null. RepeatRunner reposts itself on the launcher's
 * workspace, counting runs until count reaches remaining, and stop removes any queued run. run
 * needs setLauncher called first, since it posts through the launcher without a null check;
 * applyBackground sets a thumbnail's background from ThumbnailView.backgroundIndex.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miui.home.R;

public class ThumbnailAdapter extends BaseAdapter {

    /**
     * Indexed by ThumbnailView.backgroundIndex in applyBackground, so that index has to be 0 or 1.
     */
    public static final int[] thumbnailBackgrounds = new int[]{R.drawable.thumbnail_item_bg, R.drawable.thumbnail_item_bg_dark};
    protected Launcher launcher;
    private ViewGroup container;
    protected boolean active = false;
    RepeatRunner repeater = new RepeatRunner();
    protected Context context;
    private LayoutInflater inflater;


    final class RepeatRunner implements Runnable {
        private int remaining;
        private int count;
        private boolean running = false;
        private RepeatRunner() {
        }

        public final void stop() {
            if (ThumbnailAdapter.this.launcher != null) {
                // Removing callbacks drops a queued run, and running false makes any run that
                // still happens do nothing.
                ThumbnailAdapter.this.launcher.workspace.removeCallbacks(this);
            }
            this.running = false;
        }

        @Override
        public final void run() {
            if (this.running) {
                this.count++;
                // Stops once count reaches remaining: with remaining 3 and count from 0, the third
                // run stops instead of reposting.
                if (this.count >= this.remaining || !this.running) {
                    stop();
                } else {
                    ThumbnailAdapter.this.launcher.workspace.post(this);
                }
            }
        }

    }

    public ThumbnailAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    }

    public View getChildView(int index) {
        return this.container.getChildAt(index);
    }

    public final void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    final boolean isActive() {
        return this.active;
    }

    public final boolean applyBackground(View view) {
        ImageView imageView = (ImageView)view.findViewById(R.id.background);
        if (imageView != null) {
            imageView.setImageDrawable(this.context.getResources().getDrawable(thumbnailBackgrounds[ThumbnailView.backgroundIndex]));
            // mutate gives this drawable its own state, so later changes to it leave other users
            // of the same resource untouched.
            imageView.getDrawable().mutate();
        }
        // Returns true whether or not the view has a background image.
        return true;
    }

    public void onRefresh() {
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return null;
    }

    @Override
    public int getCount() {
        return this.container.getChildCount();
    }

    @Override
    public Object getItem(int position) {
        return getChildView(position);
    }

    @Override
    public long getItemId(int position) {
        View childView = getChildView(position);
        // getChildAt gives null for an index out of range, which yields -1.
        if (childView == null) {
            return -1;
        }
        return (long)childView.getId();
    }
}
