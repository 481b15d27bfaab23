/*
 * Lets the user pick a drawer color mode and a transparency level, previews them in a three-page
 * pager, and stores them when OK is pressed. onCreateView wires the views, fills the color grid
 * from DrawerBackgroundUtils.getOptions and loads the saved transparency. Color clicks and the
 * seek bar both update the shared fields and call refreshPreview, which copies the choice into the
 * pager adapter and rebuilds the pager on a posted runnable. applyDrawerBackground compares the
 * choice with the stored preferences and writes only what changed, sets the night mode, refreshes
 * the launcher's all-apps view and closes the activity after a short delay.
 */
package com.miui.home.settings.background;

import android.app.Activity;
import android.app.Fragment;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.settings.customize.selector.SeekBarSelector;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public final class DrawerBackgroundFragment extends Fragment {

    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private TextView okButton;
    SeekBarSelector transparencySelector;
    private DrawerBackgroundAdapter colorAdapter;
    private PreviewPagerAdapter previewAdapter;
    /**
     * Copy of the color adapter's selection, taken when OK is pressed; -1 means follow the system
     * mode.
     */
    private int selectedUiMode;
    /**
     * Index into DrawerBackgroundUtils' five transparency levels, from 0 (opaque) to 4 (fully
     * clear); set from preferences at creation and then by the seek bar.
     */
    int transparencyType;
    /**
     * Scaled wallpaper built on the first successful preview setup and reused by later refreshes,
     * so the wallpaper is not rescaled each time; stays null while the wallpaper can't be read or
     * scaled.
     */
    private Drawable previewBackground;

    // Scales the current wallpaper to a 9:16 preview of the given height.
    private Drawable createPreviewDrawable(int height) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MainApplication.getCurrentDelegate());
        Bitmap wallpaperBitmap = LauncherUtils2.getWallpaperBitmap(wallpaperManager);
        // Releases the manager's cached wallpaper once the bitmap has been taken from it.
        wallpaperManager.forgetLoadedWallpaper();
        if (wallpaperBitmap != null) {
            // Example: height 1600 gives width 900, and a 1080x2400 wallpaper is scaled by about
            // 0.83 across and 0.67 down, so the result is forced to 9:16 rather than keeping the
            // wallpaper's aspect.
            int width = (height *9)/16;
            float scaleHeight = ((float) height) / wallpaperBitmap.getHeight();
            float scaleWidth = ((float) width) / wallpaperBitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(scaleWidth, scaleHeight);
            try {
                Bitmap bitmap = Bitmap.createBitmap(wallpaperBitmap, 0, 0, wallpaperBitmap.getWidth(), wallpaperBitmap.getHeight(), matrix, true);
                return new BitmapDrawable(getResources(), bitmap);
            } catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }else {
            return null;
        }
    }

    /**
     * Resolves -1 (follow system) to the system's current mode, so the preview shows a concrete
     * light or dark look. The rebuild is posted to the pager rather than run now, so the height it
     * reads is not taken during onCreateView, before the pager has been measured.
     */
    final void refreshPreview() {
        previewAdapter.uiMode = DrawerBackgroundUtils.resolveUiMode(colorAdapter.selectedUiMode);
        previewAdapter.transparencyType = transparencyType;
        viewPager.post(() -> setupPreviewAdapter());
    }

    /**
     * Runs when OK is pressed. Each setting is compared with its stored value, and only a changed
     * setting is saved and applied.
     */
    @SensorsDataInstrumented
    private void applyDrawerBackground(View view) {
        selectedUiMode = colorAdapter.selectedUiMode;
        Launcher launcher = LauncherCore.getInstance(getActivity()).launcher;
        if (selectedUiMode != DefaultPrefManager.sInstance.getDrawerUiMode()) {
            // Follow system: the launcher is flagged and recreated only when
            // SystemUtil.needToChangeColorWhenFollowSystem is true; in every case only the
            // preference is saved afterwards.
            if (selectedUiMode == -1) {
                if (launcher != null && SystemUtil.needToChangeColorWhenFollowSystem()) {
                    launcher.needsRefresh = true;
                    DrawerBackgroundUtils.setSystemNightMode();
                    launcher.recreateLauncher();
                }
            } else if (SystemUtil.isFollowSystemUiMode()) {
                if (launcher != null && DrawerBackgroundUtils.isUiModeDifferentFromSystem(selectedUiMode)) {
                    launcher.needsRefresh = true;
                    DrawerBackgroundUtils.setNightMode(selectedUiMode);
                }
            } else {
                if (launcher != null) {
                    launcher.needsRefresh = true;
                }
                DrawerBackgroundUtils.setNightMode(selectedUiMode);
            }
            // Saved on every changed choice, including the branches above that applied nothing.
            DrawerBackgroundUtils.saveUiMode(selectedUiMode);
        }

        if (transparencyType != DefaultPrefManager.sInstance.getDrawerTransparencyType()) {
            DefaultPrefManager.sInstance.setDrawerTransparencyType(transparencyType);
        }
        if (this.getActivity() != null) {
            // Closing waits 240 ms. closeActivity checks the activity again because the fragment
            // may be detached or the activity already finishing by then.
            LauncherUtils2.runDelayed(() -> closeActivity(), 240L);
        }
        if (MainApplication.getLauncher() != null) {
            // switchToState(7) runs only when the launcher is not loading, but the all-apps view
            // and its background color are refreshed in both cases so the new transparency
            // appears.
            if (MainApplication.getLauncher().isNotLoadingState()) {
                MainApplication.getLauncher().switchToState(7);
            }

            (MainApplication.getLauncher().allAppsContainer).refreshAllAppsView();
            (MainApplication.getLauncher().allAppsContainer).updateBackgroundColor();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void setupPreviewAdapter() {
        // The height is 0 if the pager has not been laid out yet; PreviewPagerAdapter.getPageWidth
        // then falls back to full width.
        previewAdapter.previewHeight = viewPager.getHeight();
        if (previewBackground == null) {
            previewBackground = createPreviewDrawable(viewPager.getHeight());
        }
        if (previewBackground != null) {
            previewAdapter.backgroundDrawable = previewBackground;
        }
        // The adapter instance is the same each time. Detaching it first makes the pager drop its
        // pages and build them again from the new mode and level.
        viewPager.setAdapter(null);
        viewPager.setAdapter(previewAdapter);
    }

    @SensorsDataInstrumented
    private void onColorItemClick(View view) {
        // refreshPreview reads colorAdapter.selectedUiMode, so the preview follows whatever the
        // adapter holds when this listener fires.
        refreshPreview();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void closeActivity() {
        Activity activity = this.getActivity();
        // Finishing is skipped when the fragment is detached or the activity is already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawer_background_fragment, container, false);
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.setTitle(R.string.drawer_background);
        }
        viewPager = (ViewPager) view.findViewById(R.id.preview_viewpager);
        recyclerView = (RecyclerView) view.findViewById(R.id.color_recycler_view);
        transparencySelector = (SeekBarSelector) view.findViewById(R.id.transparency_selector);
        okButton = (TextView) view.findViewById(R.id.btn_ok);
        previewAdapter = new PreviewPagerAdapter();
        colorAdapter = new DrawerBackgroundAdapter(getActivity());
        colorAdapter.onItemClickListener = view1 -> onColorItemClick(view1);
        this.recyclerView.setAdapter(colorAdapter);
        // Orientation 1 is vertical, so the option count as span puts every option in one row: 3
        // columns when a system option exists, otherwise 2.
        GridLayoutManager layoutManager = new GridLayoutManager(this.recyclerView.getContext(), DrawerBackgroundUtils.getOptionCount(), 1, false);
        this.recyclerView.setLayoutManager(layoutManager);

        // Label i matches transparency index i, so the 0% label belongs to the opaque level.
        String[] titles = new String[] {
                String.format(this.getResources().getString(R.string.drawer_transparency_0), 0)
                , String.format(this.getResources().getString(R.string.drawer_transparency_25), 25)
                , String.format(this.getResources().getString(R.string.drawer_transparency_50), 50)
                , String.format(this.getResources().getString(R.string.drawer_transparency_75), 75)
                ,  String.format(this.getResources().getString(R.string.drawer_transparency_100), 100)
        };
        transparencySelector.setItemContent(titles);
        transparencySelector.setOnProgressChangedListener(new SeekBarSelector.OnProgressChangedListener() {

            @Override
            public final void onTrackingStopped(int progress) {
                // Progress is clamped to 0..4 first. In right-to-left layouts the seek bar runs
                // mirrored; with five items, progress 1 maps to type 3.
                if (progress < 0) {
                    progress = 0;
                } else if (progress >= DrawerBackgroundUtils.getTransparencyCount()) {
                    progress = DrawerBackgroundUtils.getTransparencyCount() - 1;
                }
                if (LauncherUtils2.isLayoutRtl(getResources())) {
                    transparencyType = transparencySelector.getItemCount() - progress - 1;
                } else {
                    transparencyType = progress;
                }

                refreshPreview();
            }

            @Override
            public final void onProgressChanged(int progress) {
                if (progress < 0) {
                    progress = 0;
                } else if (progress >= DrawerBackgroundUtils.getTransparencyCount()) {
                    progress = DrawerBackgroundUtils.getTransparencyCount() - 1;
                }
                if (LauncherUtils2.isLayoutRtl(getResources())) {
                    transparencyType = transparencySelector.getItemCount() - progress - 1;
                } else {
                    transparencyType = progress;
                }
                refreshPreview();
            }
        });
        okButton.setOnClickListener(view1 -> applyDrawerBackground(view1));
        List<DrawerBackgroundItem> items = new ArrayList<>();
        for (int option : DrawerBackgroundUtils.getOptions()) {
            DrawerBackgroundItem item = new DrawerBackgroundItem();
            item.titleResId = DrawerBackgroundUtils.getTitleRes(option);
            item.backgroundResId = DrawerBackgroundUtils.getColorItemRes(option);
            item.uiMode = option;
            items.add(item);
        }

        // If the adapter's list is null, the built items are not added.
        if (colorAdapter.items != null) {
            colorAdapter.items.clear();
            colorAdapter.items.addAll(items);
        }
        colorAdapter. notifyDataSetChanged();
        // Seeds the seek bar and the first preview from the stored transparency level.
        transparencyType = DefaultPrefManager.sInstance.getDrawerTransparencyType();
        transparencySelector.setSelectedIndex(transparencyType);
        refreshPreview();
        return view;
    }

    @Override
    @SensorsDataInstrumented
    public final void onHiddenChanged(boolean hidden) {
        // Like the overrides below, this calls super first and then reports the event to the
        // analytics helper.
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public final void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
