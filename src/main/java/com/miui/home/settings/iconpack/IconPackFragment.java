/*
 * Hosts the icon-pack picker: a preview area drawn over a cropped wallpaper, holding a first-row
 * grid and a hotseat grid, plus a grid of installed icon packs and an Apply button. onCreateView
 * starts background jobs on the computation scheduler and receives their results on the main
 * thread: the wallpaper crop, the preview icons for the current pack, and the list of packs.
 * Tapping a pack makes it the only selected entry and reloads the previews. Apply stores the
 * chosen package, finishes the host activity and makes the launcher reload. iconPackItems is
 * shared by the adapter, the click handler, the load callback and the package-change callback, and
 * each of them changes it only while holding a lock on that list.
 */
package com.miui.home.settings.iconpack;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.GridUtils;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.pageindicators.CaretDrawable;
import com.miui.home.launcher.shortcuts.DeepShortcutInfo;
import com.miui.home.launcher.util.AppContextHolder;
import com.miui.home.launcher.util.CollectionUtils2;
import com.miui.home.launcher.util.LauncherUtils2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@TargetApi(11)
public class IconPackFragment extends Fragment {
    private static final String TAG = "IconPackFragment";
    private TextView applyButton;
    private ImageView arrowUp;
    private GridView firstLinePreview;
    private IconPackAdapter iconPackAdapter;
    /**
     * This is the same list object that IconPackAdapter renders. It is null until onCreateView
     * runs.
     */
    private List<IconPackManager.AppItem> iconPackItems;
    private IconPackPreviewAdapter mFirstLineAdapter;
    private IconPackPreviewAdapter mHotseatAdapter;
    private GridView mHotseatPreview;
    private ProgressBar mLoadingProgress;
    private LinearLayout mPreviewBackground;
    /**
     * The package currently picked. It starts as the stored pack and changes on each tap of an
     * ordinary entry, but it is only saved when Apply is pressed.
     */
    private String mSelectedPackage;
    private RecyclerView mThirdPartyList;
    private View rootView;

    /**
     * Tells applyAppChangeToIconPacks whether to add or remove entries; any state other than ADDED
     * takes the remove path.
     */
    enum AppChangedState {
        ADDED,
        REMOVED
    }

    /**
     * IconPackManager fills these lists in place and the preview adapters read them, so the list
     * objects must stay the same for those adapters to see updates.
     */
    private List<IconPackManager.IconInfo> mFirstLinePreviewItems = new ArrayList();
    private List<IconPackManager.IconInfo> mHotseatPreviewItems = new ArrayList();
    /**
     * Registered in onAttach and unregistered in onDetach.
     */
    private AppChangeListener appChangeListener = new AppChangeListener();

    final class AppChangeListener implements LauncherAppsCompat.Callback {
        private AppChangeListener() {
        }

        /**
         * For an added package that hasAppFilter accepts, builds one entry per launcher activity
         * and inserts them. For a removed package, drops every entry with that package name.
         * Returns at once while the pack list or adapter is not set up yet.
         */
        private void applyAppChangeToIconPacks(String packageName, AppChangedState state) {
            if (!CollectionUtils2.isEmpty(iconPackItems) && iconPackAdapter != null) {
                if (state == AppChangedState.ADDED) {
                    if (!IconPackManager.getInstance().hasAppFilter(packageName)) {
                        return;
                    }
                    IconPackManager iconPackManager = IconPackManager.getInstance();
                    List<IconPackManager.AppItem> appItems = new ArrayList<>();
                    UserHandle userHandle = Process.myUserHandle();
                    // Only the current user's activities are queried, whatever user the callback
                    // reported.
                    List<LauncherActivityInfo> launcherActivityList = LauncherAppsCompat.getInstance(MainApplication.getInstance()).getActivityList(packageName, userHandle);
                    if (!launcherActivityList.isEmpty()) {
                        for (LauncherActivityInfo appInfo : launcherActivityList) {
                            ComponentName componentName = appInfo.getComponentName();
                            Drawable drawable = appInfo.getIcon(0);
                            String label = appInfo.getLabel().toString();
                            // A new entry starts checked when the saved pack name matches this
                            // package.
                            boolean selected = IconPackManager.getIconPackPackageName().equals(packageName);
                            appItems.add(iconPackManager.new AppItem(componentName, drawable, label, selected));
                        }
                    }
                    if (!appItems.isEmpty()) {
                        // With the list [A, B, L] and a new pack X, the list becomes [A, B, X, L].
                        // size() − 1 is safe because the list was checked as non-empty above.
                        synchronized (iconPackItems) {
                            // New packs go in before the last entry
                            iconPackItems.addAll(iconPackItems.size() - 1, appItems);
                        }
                        iconPackAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                // Remove path, under the same lock. The iterator's own remove avoids a
                // ConcurrentModificationException, and every entry of the package goes, one for
                // each launcher activity it had.
                synchronized (iconPackItems) {
                    Iterator<IconPackManager.AppItem> appItemIterator = iconPackItems.iterator();
                    while (appItemIterator.hasNext()) {
                        IconPackManager.AppItem item = appItemIterator.next();
                        if (TextUtils.equals(item.componentName.getPackageName(), packageName)) {
                            appItemIterator.remove();
                            iconPackAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle userHandle) {
            applyAppChangeToIconPacks(packageName, AppChangedState.REMOVED);
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle userHandle) {
            applyAppChangeToIconPacks(packageName, AppChangedState.ADDED);
        }

        /**
         * This event and the ones below leave the pack list unchanged.
         */
        @Override
        public void onPackageChanged(String packageName, UserHandle userHandle) {
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user) {
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user) {
        }

        @Override
        public void onPackagesSuspended(String[] packageNames, UserHandle user) {
        }

        @Override
        public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
        }

        @Override
        public void onShortcutsChanged(String packageName, List<DeepShortcutInfo> list, UserHandle user) {
        }
    }

    /**
     * Handles taps forwarded by IconPackAdapter, using the position captured when the cell was
     * bound.
     */
    IconPackAdapter.OnItemClickListener itemClickListener = new IconPackAdapter.OnItemClickListener() {
        @Override
        public final void onItemClick(View view, int position) {
            synchronized (iconPackItems) {
                IconPackManager.AppItem item = iconPackItems.get(position);
                // The entry with this package name opens a store search for icon packs instead of
                // being selected. If starting the activity throws, a toast is shown instead.
                if (item.componentName.getPackageName().equals("com.more.icon.pack")) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse("market://search?q=icon pack"));
                        startActivity(intent);
                        return;
                    } catch (Exception e) {
                        LauncherUtils2.showToast(MainApplication.getInstance(), R.string.can_not_open_market, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // mSelectedPackage is set before the checked test, so tapping the already-checked
                // entry still updates it, but skips the reselect and the preview reload.
                mSelectedPackage = item.componentName.getPackageName();
                if (((CheckBox) view.findViewById(R.id.state)).isChecked()) {
                    return;
                }
                int size = iconPackItems.size();
                // Exactly one entry ends up selected. For example, tapping position 2 in a list of
                // 4 leaves the flags as false, false, true, false.
                for (int index = 0; index < size; index++) {
                    if (index != position) {
                        iconPackItems.get(index).selected = false;
                    } else {
                        iconPackItems.get(index).selected = true;
                    }
                }
                iconPackAdapter.notifyDataSetChanged();
                // Refreshes the preview grids for the new pack; nothing is stored until Apply.
                IconPackFragment.this.loadIconPack(IconPackFragment.this.mSelectedPackage);
            }
        }
    };

    View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // The choice is written before the activity is finished and the launcher is told to
            // reload.
            DefaultPrefManager.sInstance.putStringWithCommit("icon_pack_packagename", mSelectedPackage);
            // Picking the launcher's own package means its default icons, so the pack is reset
            // instead of being flagged for applying.
            if (mSelectedPackage.equals(AppContextHolder.context.getPackageName())) {
                IconPackManager.getInstance().resetIconPack();
            } else {
                DefaultPrefManager.sInstance.putBooleanWithCommit("apply_icon_pack", true);
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
            Launcher homeLauncher = MainApplication.getLauncher();
            if (homeLauncher != null) {
                // The state switch happens only when isNotLoadingState returns true; the all-apps
                // view is refreshed either way.
                if (homeLauncher.isNotLoadingState()) {
                    homeLauncher.switchToState(7);
                }
                homeLauncher.allAppsContainer.refreshAllAppsView();
            }
            // This reload and the toast run even when no Launcher instance is available.
            LauncherCore.instance.launcherReceiver.forceReload();
            LauncherUtils2.showToast(MainApplication.getInstance(), R.string.icon_pack_apply_successful, Toast.LENGTH_SHORT);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Before API 23 the platform calls only this overload, so it registers here; from API 23
        // the Context overload registers and then calls this one.
        if (!LauncherUtils2.ATLEAST_MARSHMALLOW) {
            LauncherAppsCompat.getInstance(activity).registerCallback(appChangeListener);
        }
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        LauncherAppsCompat.getInstance(context).registerCallback(appChangeListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach, so package callbacks stop once the fragment
        // leaves its activity.
        LauncherAppsCompat.getInstance(getActivity()).unregisterCallback(appChangeListener);
    }

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.icon_pack_fragment, container, false);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.icon_pack);
        }
        this.mPreviewBackground = (LinearLayout) this.rootView.findViewById(R.id.icon_pack_bg);
        this.firstLinePreview = (GridView) this.rootView.findViewById(R.id.preview_first_line);
        this.mHotseatPreview = (GridView) this.rootView.findViewById(R.id.preview_hotseat);
        this.mThirdPartyList = (RecyclerView) this.rootView.findViewById(R.id.third_party_recycler);
        this.mLoadingProgress = (ProgressBar) this.rootView.findViewById(R.id.loading_list);
        this.arrowUp = (ImageView) this.rootView.findViewById(R.id.arrow_up);
        this.applyButton = (TextView) this.rootView.findViewById(R.id.apply);
        CaretDrawable caretDrawable = new CaretDrawable();
        caretDrawable.setCaretProgress(-1.0f);
        // The caret uses the workspace icon text color, either the dark variant or the normal one,
        // as ThemeUtils chooses.
        caretDrawable.setColor(ContextCompat.getColor(MainApplication.getInstance(), ThemeUtils.useDarkIconText() ? R.color.workspace_icon_text_color_dark : R.color.workspace_icon_text_color));
        this.arrowUp.setImageDrawable(caretDrawable);
        this.mLoadingProgress.setIndeterminateTintList(ContextCompat.getColorStateList(getActivity(), SystemUtil.isLauncherInDarkMode() ? R.color.alpha20white : R.color.alpha20black));
        // The wallpaper crop is built off the main thread. On success it becomes the preview
        // background, and on error a fixed color is used instead. Both handlers do nothing once
        // the fragment is no longer added.
        Observable.create((ObservableOnSubscribe<Drawable>) emitter -> createWallpaperDrawable(emitter)).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Drawable>() {
            @Override
            public void accept(Drawable drawable) {
                setPreviewBackground(drawable);
            }
        }, new Consumer<Throwable>() { 
            @Override 
            public void accept(Throwable throwable) {
                showDefaultPreviewBackground(throwable);
            }
        });
        this.mFirstLineAdapter = new IconPackPreviewAdapter(this.mFirstLinePreviewItems);
        this.firstLinePreview.setAdapter(this.mFirstLineAdapter);
        this.mHotseatAdapter = new IconPackPreviewAdapter(this.mHotseatPreviewItems);
        this.mHotseatPreview.setAdapter(this.mHotseatAdapter);
        // The preview starts from the saved pack, so the screen opens on the pack in use.
        this.mSelectedPackage = IconPackManager.getInstance().getIconPackPackageName();
        loadIconPack(this.mSelectedPackage);
        // The adapter shares this same list object, and updateIconPackItems later fills it in
        // place.
        this.iconPackItems = new ArrayList();
        this.iconPackAdapter = new IconPackAdapter(getActivity(), this.iconPackItems);
        this.iconPackAdapter.itemClickListener = this.itemClickListener;
        this.mThirdPartyList.setAdapter(this.iconPackAdapter);
        // Four columns, matching the four 64dp icons the adapter sizes its padding for.
        // Orientation 1 is vertical, not reversed.
        this.mThirdPartyList.setLayoutManager(new GridLayoutManager(this.mThirdPartyList.getContext(), 4, 1, false));
        this.applyButton.setOnClickListener(this.applyClickListener);
        // The loading spinner stays until the pack list arrives or the load fails.
        IconPackManager.getInstance().loadAppListAsync().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<IconPackManager.AppItem>>() { 
            @Override 
            public void accept(List<IconPackManager.AppItem> list) {
                updateIconPackItems(list);
            }
        }, new Consumer<Throwable>() { 
            @Override 
            public void accept(Throwable throwable) {
                hideLoadingProgress(throwable);
            }
        });
        return this.rootView;
    }

    /**
     * Any pack other than the launcher's own needs its icon map loaded in the background before
     * the previews are filled. The launcher's own package fills them at once with a null map.
     */
    private void loadIconPack(final String selectedPackage) {
        if (!selectedPackage.equals(AppContextHolder.context.getPackageName())) {
            IconPackManager.getInstance().loadIconMapAsync(selectedPackage).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HashMap<String, String>>() { 
                @Override 
                public void accept(HashMap<String, String> hashMap) {
                    applyIconPackPreview(selectedPackage, hashMap);
                }
            }, new Consumer<Throwable>() { 
                @Override 
                public void accept(Throwable throwable) {
                    logError(throwable);
                }
            });
        } else {
            IconPackManager.getInstance().fillPrimaryItems(mFirstLinePreviewItems, selectedPackage, null);
            IconPackManager.getInstance().fillSecondaryItems(mHotseatPreviewItems, selectedPackage, null);
            refreshAdapters();
        }
    }

    /**
     * Null checks cover calls made before onCreateView has created the preview adapters.
     */
    private void refreshAdapters() {
        if (this.mFirstLineAdapter != null) {
            this.mFirstLineAdapter.notifyDataSetChanged();
        }
        if (this.mHotseatAdapter != null) {
            this.mHotseatAdapter.notifyDataSetChanged();
        }
    }

    private void applyIconPackPreview(String selectedPackage, HashMap iconMap) {
        // Results can arrive after the fragment is detached, and isAdded drops them so no view or
        // resource is touched.
        if (isAdded()) {
            IconPackManager.getInstance().fillPrimaryItems(this.mFirstLinePreviewItems, selectedPackage, iconMap);
            IconPackManager.getInstance().fillSecondaryItems(this.mHotseatPreviewItems, selectedPackage, iconMap);
            refreshAdapters();
        }
    }

    private static void logError(Throwable throwable) {
        new StringBuilder("updatePreviewArea").append(throwable.getMessage());
    }

    private void setPreviewBackground(Drawable result) {
        if (isAdded()) {
            this.mPreviewBackground.setBackgroundDrawable(result);
        }
    }

    private void showDefaultPreviewBackground(Throwable throwable) {
        if (isAdded()) {
            this.mPreviewBackground.setBackgroundColor(getResources().getColor(R.color.icon_pack_default_preview_bg));
        }
    }

    // Emits the bottom part of the wallpaper, scaled to half size, as the preview background
    private static void createWallpaperDrawable(ObservableEmitter emitter) {
        BitmapDrawable wallpaper = (BitmapDrawable) WallpaperManager.getInstance(MainApplication.getInstance()).getDrawable();
        if (wallpaper != null) {
            Bitmap bitmap = wallpaper.getBitmap();
            // 256dp converted to px sets the crop height. For example, at density 3 that is 768
            // px, so a 1080×2340 wallpaper gives the band from y=1572 to 2340, with a width of
            // GridUtils.getWidth() capped at 1080. The matrix then halves it to about 540×384.
            int bottomOffsetPx = LauncherUtils2.dpToPx(256.0f, MainApplication.getInstance().getResources().getDisplayMetrics());
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(0.5f, 0.5f);
            // When the bitmap is shorter than 256dp, the crop starts at y=0 and takes the full
            // height, which keeps the rectangle inside the bitmap.
            emitter.onNext(new BitmapDrawable(Bitmap.createBitmap(bitmap, 0, bottomOffsetPx > bitmap.getHeight() ? 0 : bitmap.getHeight() - bottomOffsetPx, GridUtils.getWidth() > bitmap.getWidth() ? bitmap.getWidth() : GridUtils.getWidth(), bottomOffsetPx > bitmap.getHeight() ? bitmap.getHeight() : bottomOffsetPx, scaleMatrix, true)));
            emitter.onComplete();
            return;
        }
        // A null wallpaper goes down the error path, and the subscriber turns that into the
        // default color.
        emitter.onError(new Throwable("Drawable is null!"));
    }

    /**
     * Called when the pack list fails to load; it hides the spinner and leaves the list empty.
     */
    private void hideLoadingProgress(Throwable throwable) {
        if (isAdded()) {
            this.mLoadingProgress.setVisibility(View.GONE);
        }
    }

    private void updateIconPackItems(List<IconPackManager.AppItem> result) {
        if (isAdded()) {
            synchronized (this.iconPackItems) {
                // Replaces the contents rather than appending, so a repeat delivery cannot
                // duplicate entries.
                if (!this.iconPackItems.isEmpty()) {
                    this.iconPackItems.clear();
                }
                this.iconPackItems.addAll(result);
            }
            // Notified outside the lock; this runs on the main thread because the subscription
            // observes there.
            this.iconPackAdapter.notifyDataSetChanged();
            this.mLoadingProgress.setVisibility(View.GONE);
        }
    }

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
