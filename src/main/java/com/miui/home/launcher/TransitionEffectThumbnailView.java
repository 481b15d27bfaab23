/*
 * Lists the screen transition effects as tappable items, built from TransitionManager's icon table
 * and a string array of names, each item tagged with its index. When no adapter is set,
 * ThumbnailView.prepareToShow calls rebuildItems, which inflates the items and then marks the one
 * matching the workspace's current effect. A tap hands that index to the workspace, moves the
 * selection and turns the workspace one page so the effect plays. Until setLauncher is called,
 * taps change nothing and no item is marked.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.transition.TransitionManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * The screen transition effects of edit mode, one item each. A tap gives the workspace that effect
 * and turns a page to show it; the launcher keeps the choice when the strip closes.
 */
public class TransitionEffectThumbnailView extends ThumbnailView implements View.OnClickListener {
    private Launcher launcher;

    public TransitionEffectThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransitionEffectThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The gap between items is fixed, taken from a dimension resource.
        setFixedGap(getResources().getDimensionPixelSize(R.dimen.editing_entry_thumbnail_view_gap));
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    protected boolean showsPreview() {
        // False, so these items show an icon and a title rather than a preview of content.
        return false;
    }

    @Override
    public void rebuildItems() {
        // Clears the old items first, so that showing the strip again does not duplicate them.
        removeAllScreens();
        String[] names = getResources().getStringArray(R.array.transition_effect_names);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The loop stops at the shorter of the icon table and the name array, so neither is read
        // out of range; an icon of -1 skips that index, so tags can have gaps (if entry 2 is -1,
        // the items carry 0, 1, 3).
        for (int type = 0; type < TransitionManager.transitionEffectIcons.length && type < names.length; type++) {
            int icon = TransitionManager.transitionEffectIcons[type];
            if (icon == -1) {
                continue;
            }
            View item = inflater.inflate(R.layout.thumbnail_item, this, false);
            // The array index is passed straight to setScreenTransitionType in onClick, and
            // updateSelection compares it with fromSettingsIndex of the workspace's settings
            // index, so the array order must follow the values fromSettingsIndex yields.
            item.setTag(type);
            ((ImageView) item.findViewById(R.id.icon)).setImageResource(icon);
            ((TextView) item.findViewById(R.id.title)).setText(names[type]);
            item.setOnClickListener(this);
            addView(item);
        }
        updateSelection();
    }

    private void updateSelection() {
        // With no launcher, -1 matches no tag, so every item is left unselected.
        int current = launcher == null ? -1 : TransitionManager.fromSettingsIndex(launcher.workspace.getScreenTransitionType());
        for (int i = 0; i < getScreenCount(); i++) {
            // equals is used because the tag is a boxed Object; an item with a null tag is simply
            // unselected.
            getScreen(i).setSelected(Integer.valueOf(current).equals(getScreen(i).getTag()));
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (launcher != null && v.getTag() instanceof Integer) {
            Workspace workspace = launcher.workspace;
            workspace.setScreenTransitionType((Integer) v.getTag());
            updateSelection();
            int current = workspace.getCurrentScreenIndex();
            // Turns to the next page, or to the previous one when on the last page, so the new
            // effect is seen: current 2 of 5 goes to 3, current 4 of 5 goes to 3.
            workspace.snapToScreen(current + 1 < workspace.getScreenCount() ? current + 1 : current - 1);
        }
        // Runs on every click, including when the guard above skips the effect change.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
