/*
 * Shows a TapTargetView overlay on the first child of the current all-apps page. A tap on the
 * target is forwarded to the launcher as an icon click, and a long press first dismisses the
 * overlay and is then forwarded to the container as an icon long click. A preference counter,
 * capped at 3, records guide progress.
 */
package com.miui.home.launcher.allapps;

import android.view.View;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import java.util.Locale;

public final class DragIconGuideHelper {

    public static TapTargetView createDragIconGuide(AllAppsContainerView allAppContainer) {
        Launcher mLauncher = LauncherCore.getInstance(allAppContainer.getContext()).launcher;
        // Returns null and adds nothing when there is no launcher, no current page or an empty
        // page.
        if (mLauncher == null) return null;
        // The current page must be an AllAppsRecyclerView or the cast throws.
        AllAppsRecyclerView view = (AllAppsRecyclerView) allAppContainer.getCurrentPage();
        if (view == null || view.getChildCount() == 0) {
            return null;
        } else {
            View appIcon = view.getChildAt(0);
            // The overlay fills the whole container it is added to.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TapTargetView tapTargetView = new TapTargetView(mLauncher, allAppContainer,
                    buildGuideTarget(appIcon), new TapTargetView.Listener() {
                @Override
                public final void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    mLauncher.onClick(appIcon);
                }

                @Override
                public final void onTargetLongClick(TapTargetView view) {
                    view.dismiss(true);
                    allAppContainer.onLongClick(appIcon);
                }
            });
            allAppContainer.addView(tapTargetView, layoutParams);
            return tapTargetView;
        }
    }

    private static TapTarget buildGuideTarget(View view) {
        String guideContent = view.getContext().getResources().getString(R.string.drag_icon_to_homescreen_guide);
        // English text gets a line break after each comma
        TapTarget target = TapTarget.forView(view, Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) ? guideContent.replace(", ", ",\n") : guideContent);
        // Colors are given as resource ids, not color values.
        target.outerCircleColor = R.color.guide_view_blue;
        target.outerCircleAlpha = 0.96f;
        target.F = 80;
        target.C = false;
        target.targetCircleColor = R.color.white;
        target.titleTextSize = 18;
        target.titleTextColor = R.color.white;
        target.G = 1.3f;
        target.D = 80;
        target.E = 33;
        target.dimColor = R.color.black;
        target.x = false;
        target.cancelable = true;
        target.A = true;
        return target;
    }

    public static boolean isSecondGuideStage() {
        // True only while the counter reads exactly 2, the value after two increments.
        return 2 == getGuideCount();
    }

    public static void incrementGuideCount() {
        int number = getGuideCount();
        // The counter stops at 3: calls take it from 0 to 1, 2 and 3, and then leave it there.
        if (number < 3) {
            DefaultPrefManager.sInstance.putInt("drag_icon_to_homescreen_flag", number + 1);
        }
    }

    private static int getGuideCount() {
        // A missing preference reads as 0.
        return DefaultPrefManager.sInstance.getInt("drag_icon_to_homescreen_flag", 0);
    }
}
