/*
 * Settings screen where the user picks icons per row (3, 4 or 5) and an icon zoom ratio, sees a
 * live grid preview over a cropped copy of the wallpaper, and applies the choice with the OK
 * button. onCreateView binds the views, seeds columnCount and iconZoom from the current device
 * layout and saved preference, positions both seek bars, and starts loadAppList on an io thread.
 * Its result reaches onAppsLoaded on the main thread, which starts wallpaper loading on a
 * computation thread, creates the grid layout manager, builds the first preview and reveals the
 * controls. Each seek bar move rewrites columnCount or iconZoom and calls refreshPreview, which
 * relies on the layoutManager that onAppsLoaded creates.
 */
package com.miui.home.settings.customize;

import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.settings.customize.selector.SeekBarSelector;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class IconCustomizeFragment extends Fragment {
    // Selectable icons per row and icon zoom ratios
    static int[] ROW_COUNTS = new int[]{3, 4, 5};
    /**
     * Seek bar position i maps to entry i of these arrays (mirrored in RTL), while
     * zoomRatioForIndex and currentZoomIndex use 1-based positions into ZOOM_RATIOS.
     */
    static float[] ZOOM_RATIOS = new float[]{0.8F, 0.9F, 1.0F, 1.1F, 1.2F};
    private static final String TAG = "d";
    private LinearLayout iconCustomizeLayout;
    private LinearLayout previewContainer;
    private RecyclerView previewRecyclerView;
    SeekBarSelector rowCountSelector;
    /**
     * Pending icons-per-row choice; it only reaches the device configuration when OK is pressed.
     */
    int columnCount;
    SeekBarSelector iconSizeSelector;
    /**
     * Pending zoom ratio, pushed into the adapter by refreshPreview and applied on OK.
     */
    float iconZoom;
    private TextView okButton;
    private ProgressBar loadingView;
    private GridLayoutManager layoutManager;
    /**
     * Up to 15 loaded apps; the preview shows only a leading slice of this list.
     */
    private List<AppItem> appList = new ArrayList<>();
    private CustomizePreviewAdapter previewAdapter = new CustomizePreviewAdapter();
    private List<AppItem> loadedItems = new ArrayList<>();
    /**
     * Its single slot holds the display text of the currently selected zoom step.
     */
    final String[] sizeLabels = new String[]{""};
    /**
     * Takes a 1-based index: 1 gives 0.8 and 5 gives 1.2, while 0, negatives or 6 and above fall
     * back to 1.0.
     */
    public static float zoomRatioForIndex(int index) {
        if (index > 0 && index <= ZOOM_RATIOS.length) {
            return ZOOM_RATIOS[index - 1];
        }
        return 1.0F;
    }

    /**
     * Inverse of zoomRatioForIndex for the saved ratio. It compares floats exactly, so only a
     * stored value equal to one of these literals matches; any other value maps to 3, the 1.0
     * position.
     */
    public static int currentZoomIndex() {
        final float ratio = DefaultPrefManager.sInstance.getIconZoomRatio();
        if (ratio == 0.8F) {
            return 1;
        } else if (ratio == 0.9F) {
            return 2;
        } else if (ratio == 1.0F) {
            return 3;
        } else if (ratio == 1.1F) {
            return 4;
        } else if (ratio == 1.2F) {
            return 5;
        } else {
            return 3;
        }
    }

    private void setPreviewBackground(Drawable drawable) {
        // Called from an Rx callback that can arrive after the fragment is detached, so the view
        // is only touched while the fragment is still added.
        if (!(isAdded())) {
            return;
        }
        this.previewContainer.setBackground(drawable);
    }

    @SensorsDataInstrumented
    private void onDoneClick(View view) {
        // Reloads the all-apps view if a launcher instance exists, applies the pending zoom and
        // column count, then closes the hosting activity.
        Launcher launcher = MainApplication.getLauncher();
        if (launcher != null) {
            launcher.allAppsContainer.reloadAllAppsView();
        }
        DeviceConfig.applyIconLayout(iconZoom, columnCount);
        if (getActivity() != null)
            getActivity().finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void loadPreviewWallpaper(ObservableEmitter emitter) {
        // Runs on a computation thread. The result either reaches setPreviewBackground or, through
        // onError, reaches showDefaultPreviewBackground.
        final BitmapDrawable drawable = ((BitmapDrawable) WallpaperManager.getInstance(MainApplication.getCurrentDelegate()).getDrawable());
        if (drawable != null) {
            final Bitmap bitmap = drawable.getBitmap();
            Matrix matrix = new Matrix();
            // The crop is taken from the wallpaper's top-left corner and then halved. For example,
            // on a 1080x1920 screen with a 2160x1920 wallpaper, the width is 1080 and the height
            // is 960, so the emitted bitmap is 540x480.
            matrix.setScale(0.5F, 0.5F);

            int width = DeviceConfig.getScreenWidth() <= bitmap.getWidth() ? DeviceConfig.getScreenWidth() : bitmap.getWidth();
            float f = (float) DeviceConfig.getScreenWidth();
            float g = (float) DeviceConfig.getScreenHeight();
            int height = 0;
            // Height stays 0 when the fragment is no longer attached, which sends control to the
            // error branch below instead of touching resources.
            if (getActivity() != null && this.isAdded()) {
                float bgRatio = g / f;
                if (bgRatio <= 1.7777778F) {
                    height = (int) (g / 2.0F);
                } else {
                    height = getResources().getDimensionPixelSize(R.dimen.customize_preview_height);
                }
            }
            if (getActivity() != null && this.isAdded() && width > 0 && height > 0) {
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                emitter.onNext(new BitmapDrawable(getResources(), scaledBitmap));
                emitter.onComplete();
                return;
            }
            emitter.onError(new Throwable("Drawable is null!"));
            return;
        } else {
            emitter.onError(new Throwable("Drawable is null!"));
            return;
        }
    }

    /**
     * Fallback when no wallpaper crop could be produced: the preview area gets a solid colour
     * instead.
     */
    private void showDefaultPreviewBackground(Throwable throwable) {
        if (!(isAdded())) {
            return;
        }
        this.previewContainer.setBackgroundColor(ContextCompat.getColor(MainApplication.getInstance(), R.color.icon_pack_default_preview_bg));
    }

    /**
     * Main-thread continuation of loadAppList. It stores the list, then builds the preview and
     * makes the controls visible; it does nothing if the fragment is already gone.
     */
    private void onAppsLoaded(List list) {
        if (!isAdded()) {
            return;
        }

        appList = list;


        // Wallpaper loading runs independently, so the grid may appear before its background does.
        Observable.create((ObservableOnSubscribe<Drawable>) this::loadPreviewWallpaper)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (Consumer<Drawable>) drawable ->
                                setPreviewBackground(drawable),
                        (Consumer<Throwable>) throwable ->
                                showDefaultPreviewBackground(throwable));


        if (this.previewAdapter == null) {
            this.previewAdapter = new CustomizePreviewAdapter();
        }
        refreshPreviewItems();
        // A vertical grid whose span matches the pending column count, with scrolling disabled so
        // the preview stays a fixed three-row snapshot.
        layoutManager = new GridLayoutManager(
                MainApplication.getInstance(), columnCount, 1, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        previewRecyclerView.setLayoutManager(layoutManager);
        previewRecyclerView.setAdapter(previewAdapter);
        // Pushes iconZoom and columnCount into the adapter, which refreshPreviewItems alone does
        // not do.
        refreshPreview();

        iconCustomizeLayout.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Runs on an io thread. It drops hidden apps, sorts the rest with LauncherActivityComparator,
     * keeps the first 15 and converts them to AppItems for onAppsLoaded.
     */
    private void loadAppList(ObservableEmitter emitter) {

        List<LauncherActivityInfo> allApps = LauncherUtils2.getAllLauncherActivities();
        Set<ComponentKey> hiddenApps = HideAppsUtils.getHiddenComponents();

        // Remove hidden apps
        Iterator appListIterator = allApps.iterator();
        // Removing through the iterator is what allows filtering the list while walking it.
        while (appListIterator.hasNext()) {
            LauncherActivityInfo appInfo = (LauncherActivityInfo) appListIterator.next();
            ComponentKey componentKey = new ComponentKey(appInfo.getComponentName(), appInfo.getUser());
            if (hiddenApps.contains(componentKey)) {
                appListIterator.remove();
            }
        }

        // Sort apps for top 15
        Collections.sort(allApps, new LauncherActivityComparator(getActivity()));
        // Fifteen is three rows at the widest setting of 5 columns, which is the most
        // refreshPreviewItems will ever show.
        allApps = allApps.subList(0, Math.min(15, allApps.size()));

        // Build preview items
        int folderAppCount = allApps.size();
        List<AppItem> items = new ArrayList<>();
        for (int i = 0; i < folderAppCount; i++) {
            AppItem item = new AppItem();
            LauncherActivityInfo appInfo = allApps.get(i);
            // Density 0 asks the platform for the icon at its default density.
            item.icon = appInfo.getIcon(0);
            item.label = appInfo.getLabel().toString();
            items.add(item);
        }

        emitter.onNext(items);
        emitter.onComplete();
    }

    /**
     * Nothing is done on failure, so the loading indicator keeps showing and the controls stay
     * invisible.
     */
    private void onAppsLoadError(Throwable throwable) {

        if (!isAdded()) {
            return;
        }
    }


    /**
     * Copies the first columnCount * 3 loaded apps into the adapter. For example, 4 columns with
     * 15 apps gives 12 items, which is three full rows. An empty or missing list returns early and
     * leaves the adapter's items as they were.
     */
    private void refreshPreviewItems() {
        if (appList == null || appList.isEmpty()) {
            return;
        }

        if (previewAdapter == null) {
            previewAdapter = new CustomizePreviewAdapter();
        }

        loadedItems.clear();
        int itemCount = Math.min(columnCount * 3, appList.size());
        CustomizePreviewAdapter adapter = previewAdapter;
        // subList is a view of appList; addAll copies its entries into the adapter's own list.
        List<AppItem> visibleItems = appList.subList(0, itemCount);
        if (visibleItems != null) {
            adapter.items.clear();
            adapter.items
                    .addAll(visibleItems);
        }
    }

    /**
     * Re-renders the grid after a seek bar change: it refreshes the items, updates the span count,
     * pushes scale and columns into the adapter, then detaches and reattaches the layout manager
     * and adapter so the grid is laid out again with the new values.
     */
    final void refreshPreview() {
        if (previewAdapter == null) {
            previewAdapter = new CustomizePreviewAdapter();
        }
        refreshPreviewItems();
        // layoutManager is created in onAppsLoaded, so this method must not run before the app
        // list has loaded.
        layoutManager.setSpanCount(columnCount);
        previewAdapter.iconScale = iconZoom;
        previewAdapter.columnCount = columnCount;
        previewRecyclerView.setLayoutManager(null);
        previewRecyclerView.setAdapter(null);
        previewRecyclerView.setLayoutManager(layoutManager);
        previewRecyclerView.setAdapter(previewAdapter);
        previewAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.icon_customize_fragment, container, false);
        if (getActivity() != null)
            getActivity().setTitle(R.string.customize_layout);
        iconCustomizeLayout = view.findViewById(R.id.icon_customize_layout);
        previewContainer = view.findViewById(R.id.customize_preview_container);
        previewRecyclerView = view.findViewById(R.id.preview_recycler_view);
        rowCountSelector = view.findViewById(R.id.icon_row_count_selector);
        iconSizeSelector = view.findViewById(R.id.icon_size_selector);
        okButton = view.findViewById(R.id.btn_ok);
        loadingView = view.findViewById(R.id.icon_customize_loading);


        // Initial visibility
        iconCustomizeLayout.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.INVISIBLE);

        // The index is clamped into range and then mirrored in RTL. For example, if the selector
        // reports 3 items, RTL position 0 maps to ROW_COUNTS[2], which is 5 columns.
        rowCountSelector.setOnProgressChangedListener(new SeekBarSelector.OnProgressChangedListener() {

            // Both callbacks apply the same mapping, so the preview follows the thumb while it is
            // dragged and again when the drag ends.
            public void onTrackingStopped(int index) {
                if (index < 0) {
                    index = 0;
                } else if (index >= ROW_COUNTS.length) {
                    index = ROW_COUNTS.length - 1;
                }
                // Selector order is mirrored in RTL layouts
                if (LauncherUtils2.isRtl(getResources())) {
                    columnCount = ROW_COUNTS[rowCountSelector.getItemCount() - index - 1];
                } else {
                    columnCount = ROW_COUNTS[index];
                }
                refreshPreview();
            }

            public void onProgressChanged(int index) {
                if (index < 0) {
                    index = 0;
                } else if (index >= ROW_COUNTS.length) {
                    index = ROW_COUNTS.length - 1;
                }
                // Selector order is mirrored in RTL layouts
                if (LauncherUtils2.isRtl(getResources())) {
                    columnCount = ROW_COUNTS[rowCountSelector.getItemCount() - index - 1];
                } else {
                    columnCount = ROW_COUNTS[index];
                }
                refreshPreview();
            }
        });

        // Same clamp-and-mirror mapping as for row counts, over the five zoom ratios.
        iconSizeSelector.setOnProgressChangedListener(new SeekBarSelector.OnProgressChangedListener() {

            public void onTrackingStopped(int index) {
                if (index < 0) {
                    index = 0;
                } else if (index >= ZOOM_RATIOS.length) {
                    index = ZOOM_RATIOS.length - 1;
                }
                // Selector order is mirrored in RTL layouts
                if (LauncherUtils2.isRtl(getResources())) {
                    iconZoom = ZOOM_RATIOS[iconSizeSelector.getItemCount() - index - 1];
                } else {
                    iconZoom = ZOOM_RATIOS[index];
                }
                // The label is looked up with the clamped selector position, not the mirrored one.
                sizeLabels[0] = iconSizeSelector.getItemText(index);
                refreshPreview();
            }

            public void onProgressChanged(int index) {
                if (index < 0) {
                    index = 0;
                } else if (index >= ZOOM_RATIOS.length) {
                    index = ZOOM_RATIOS.length - 1;
                }
                // Selector order is mirrored in RTL layouts
                if (LauncherUtils2.isRtl(getResources())) {
                    iconZoom = ZOOM_RATIOS[iconSizeSelector.getItemCount() - index - 1];
                } else {
                    iconZoom = ZOOM_RATIOS[index];
                }
                sizeLabels[0] = iconSizeSelector.getItemText(index);
                refreshPreview();
            }
        });

        okButton.setOnClickListener(view1 -> onDoneClick(view1));
        // Seeds the pending choice from the live configuration so the screen opens showing the
        // current layout.
        columnCount = DeviceConfig.getCellCountX();
        iconZoom = DefaultPrefManager.sInstance.getIconZoomRatio();


        // Any column count other than 3 or 4 selects position 2, the 5-column setting.
        switch (columnCount) {
            case 3:
                rowCountSelector.setSelectedIndex(0);
                break;

            case 4:
                rowCountSelector.setSelectedIndex(1);
                break;

            default:
                rowCountSelector.setSelectedIndex(2);
                break;
        }

        // A saved ratio outside the five steps leaves both the zoom selector and sizeLabels as
        // they were.
        if (iconZoom == 0.8F) {
            iconSizeSelector.setSelectedIndex(0);
            sizeLabels[0] = iconSizeSelector.getItemText(0);
        } else if (iconZoom == 0.9F) {
            iconSizeSelector.setSelectedIndex(1);
            sizeLabels[0] = iconSizeSelector.getItemText(1);
        } else if (iconZoom == 1.0F) {
            iconSizeSelector.setSelectedIndex(2);
            sizeLabels[0] = iconSizeSelector.getItemText(2);
        } else if (iconZoom == 1.1F) {
            iconSizeSelector.setSelectedIndex(3);
            sizeLabels[0] = iconSizeSelector.getItemText(3);
        } else if (iconZoom == 1.2F) {
            iconSizeSelector.setSelectedIndex(4);
            sizeLabels[0] = iconSizeSelector.getItemText(4);
        }

        // Loads the app list off the main thread and delivers the result or error back on the main
        // thread.
        Observable.create((ObservableOnSubscribe<List>) this::loadAppList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List>) list -> onAppsLoaded(list), (Consumer<Throwable>) throwable -> onAppsLoadError(throwable));


        return view;
    }

    /**
     * These overrides keep the framework behaviour and only add a call to the analytics helper
     * after it.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
