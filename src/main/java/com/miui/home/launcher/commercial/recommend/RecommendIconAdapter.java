/*
 * Feeds ad shortcut items into launcher shortcut icons and animates each icon's switch from a
 * loading placeholder to its real icon. onRefresh and reloadFromStore replace the whole list and
 * removeItem shrinks it, all through the overridden notifyDataSetChanged, which unbinds the views
 * of loading items first. getView then rebinds or inflates an icon and chooses between the reveal
 * animation, the looping loading dots and the plain ready state.
 */
package com.miui.home.launcher.commercial.recommend;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.GridUtils;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutIcon$1;
import com.miui.home.launcher.ShortcutIcon$4;
import com.miui.home.launcher.ShortcutIcon$5;
import com.miui.home.launcher.ShortcutIcon$6;
import com.miui.home.launcher.ThumbnailAdapter;
import com.miui.home.launcher.animate.Interpolators;
import com.miui.home.launcher.commercial.AdShortcutItem;

import java.util.ArrayList;

public final class RecommendIconAdapter extends ThumbnailAdapter {
    private RecommendManager source;
    /**
     * Items shown by the adapter, in display order; getCount and getView index straight into this
     * list.
     */
    private ArrayList<AdShortcutItem> items = new ArrayList();
    /**
     * Captured once at construction; getView reads its folderCling on every call.
     */
    private final Launcher launcher = MainApplication.getLauncher();

    public RecommendIconAdapter(Context context, RecommendManager source) {
        super(context);
        this.source = source;
    }

    /**
     * Removes the first equal entry; an item that is not in the list leaves it unchanged but still
     * triggers a notify.
     */
    public final void removeItem(AdShortcutItem item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list with the manager's current items, in the order the manager returns
     * them.
     */
    @Override
    public final void onRefresh() {
        items.clear();
        items.addAll(source.getItems());
        notifyDataSetChanged();
    }

    /**
     * Same as onRefresh, but reads the items kept in RecommendManager's static store instead of
     * this adapter's manager.
     */
    public final void reloadFromStore() {
        items.clear();
        items.addAll(RecommendManager.getStoredItems());
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final View getChildView(int index) {
        return null;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // While the folder cling is closed, no view is built and null is returned for every
        // position.
        if (!launcher.folderCling.isOpened) {
            return null;
        }
        AdShortcutItem item = items.get(position);
        boolean showLoading = item.isLoading();
        boolean incoming = item.isLoading();
        boolean old = false;
        AdShortcutItem oldInfo;
        // The previous loading state comes from the tag of a reused ShortcutIcon; a null view,
        // another view type or an empty tag leaves it false.
        if (convertView != null && convertView instanceof ShortcutIcon
                && (oldInfo = (AdShortcutItem) convertView.getTag()) != null) {
            old = oldInfo.isLoading();
        }
        // The reused view was still loading but the new item is ready: play the reveal animation
        boolean refresh = old && !incoming;
        // A reused view is rebound only for a ready item; a loading item always gets a freshly
        // inflated icon, which starts at 80% scale with the default layer type and skips its next
        // auto layout animation.
        if (convertView != null && !item.isLoading()) {
            ShortcutIcon recommendIcon = (ShortcutIcon) convertView;
            item.setIconView(recommendIcon, parent);
            recommendIcon.bind(launcher, item);
        } else {
            ShortcutIcon recommendIcon = ShortcutIcon.inflate(R.layout.recommend_icon, launcher, parent, item);
            item.setIconView(recommendIcon, parent);
            recommendIcon.setLayerType(recommendIcon.getDefaultLayerType(), null);
            recommendIcon.setSkipNextAutoLayoutAnimation(true);
            recommendIcon.setScaleX(0.8f);
            recommendIcon.setScaleY(0.8f);
            recommendIcon.setAlpha(1f);
            recommendIcon.bind(launcher, item);
        }
        ShortcutIcon icon = item.getIconView();
        // The reveal lasts 460 ms: the loading frame fades out and is hidden at the end, and the
        // icon fades in while growing from 70% to full size. The title fades from 0.5 to 0 in 230
        // ms, then back to 1 after a 230 ms delay, and the new label is set when that second fade
        // starts.
        if (refresh) {
            FrameLayout loading = (FrameLayout) icon.findViewById(R.id.loading_container);
            loading.setVisibility(View.VISIBLE);
            loading.animate().alpha(0f).setListener(new RecommendIconAdapter$1(this, loading)).setDuration(460).start();
            ImageView view = (ImageView) icon.findViewById(R.id.icon_icon);
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0f);
            view.setScaleX(0.7f);
            view.setScaleY(0.7f);
            view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(460).start();
            CharSequence label = item.getTitle(context);
            TextView title = (TextView) icon.findViewById(R.id.icon_title);
            ObjectAnimator animator = ObjectAnimator.ofFloat(title, "alpha", new float[]{0.5f, 0.0f});
            animator.setInterpolator(new Interpolators.EaseOutCubic());
            animator.setDuration(230);
            animator.start();
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(title, "alpha", new float[]{0.0f, 1.0f});
            animator2.setInterpolator(new Interpolators.EaseInCubic());
            animator2.addListener(new RecommendIconAdapter$2(this, title, label));
            animator2.setDuration(230);
            animator2.setStartDelay(230);
            animator2.start();
        } else {
            ImageView iconView = (ImageView) icon.findViewById(R.id.icon_icon);
            FrameLayout loading = (FrameLayout) icon.findViewById(R.id.loading_container);
            TextView iconTitle = (TextView) icon.findViewById(R.id.icon_title);
            // Loading state: the real icon is hidden and the title is dimmed to half alpha; the
            // dot animation runs only when ShortcutIcon.loadingAnimationEnabled is set.
            if (showLoading) {
                loading.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                iconTitle.setAlpha(0.5f);
                FrameLayout loadingContainer = (FrameLayout) icon.findViewById(R.id.loading_container);
                if (ShortcutIcon.loadingAnimationEnabled) {
                    icon.stopLoading = false;
                    loadingContainer.setVisibility(View.VISIBLE);
                    View[] dots = {icon.findViewById(R.id.item1), icon.findViewById(R.id.item2),
                            icon.findViewById(R.id.item3), icon.findViewById(R.id.item4)};
                    for (int i = 0; i < 4; i++) {
                        // The resting alpha of each dot is 0.1 on a light theme and 0.3 otherwise.
                        dots[i].setAlpha(GridUtils.isLightTheme() ? 0.1f : 0.3f);
                    }
                    if (dots[0] != null) {
                        // Animate the loading items one after another
                        ObjectAnimator highlight1 = ShortcutIcon.highlightAnimator(dots[0]);
                        ObjectAnimator dim1 = ShortcutIcon.dimAnimator(dots[0]);
                        ObjectAnimator highlight2 = ShortcutIcon.highlightAnimator(dots[1]);
                        ObjectAnimator dim2 = ShortcutIcon.dimAnimator(dots[1]);
                        ObjectAnimator highlight3 = ShortcutIcon.highlightAnimator(dots[2]);
                        ObjectAnimator dim3 = ShortcutIcon.dimAnimator(dots[2]);
                        ObjectAnimator highlight4 = ShortcutIcon.highlightAnimator(dots[3]);
                        ObjectAnimator dim4 = ShortcutIcon.dimAnimator(dots[3]);
                        // Each highlight animator gets a listener built with its own dot's dim
                        // animator and the next dot's highlight animator, the fourth wrapping back
                        // to the first, so the chain is started from highlight1 alone.
                        highlight1.addListener(new ShortcutIcon$1(icon, dim1, highlight2));
                        highlight2.addListener(new ShortcutIcon$4(icon, dim2, highlight3));
                        highlight3.addListener(new ShortcutIcon$5(icon, dim3, highlight4));
                        highlight4.addListener(new ShortcutIcon$6(icon, dim4, highlight1));
                        highlight1.start();
                    }
                }
            } else {
                // Ready item with no pending reveal: show the icon and hide the loading frame.
                iconView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        }
        return icon;
    }

    @Override
    public final void notifyDataSetChanged() {
        // Clear the icon view of each item still loading; getView inflates a new icon for such
        // items and attaches it again.
        for (int i = 0; i < getCount(); i++) {
            AdShortcutItem shortcutItem = items.get(i);
            if (shortcutItem.isLoading()) {
                shortcutItem.setIconView(null, null);
            }
        }
        super.notifyDataSetChanged();
    }
}
