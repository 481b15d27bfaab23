package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.launcher.anim.DropAnimation;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherContract;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter;
import com.miui.home.launcher.compat.BiometricAuthenticator;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.icon.ShortcutView;
import com.miui.home.launcher.overlay.OffsetListener;
import com.miui.home.launcher.shortcuts.DeepShortcut;
import com.miui.home.launcher.upsidescene.data.FreeStyleConfig;
import com.miui.home.launcher.util.BitmapUtils;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.WidgetUtils;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import com.miui.launcher.utils.ContentProviderUtils;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MamlUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import io.reactivex.functions.Consumer;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import miui.widget.ArrowPopupWindow;

public final class Launcher extends AppCompatActivity
        implements View.OnClickListener, View.OnLongClickListener, LauncherModel.Callbacks, AllAppsMyLifeViewModel.PullListener,
        DefaultLauncherContract.Host, DragController.DragListener, ItemIcon.Listener, android.arch.lifecycle.f,
        OverviewEnterStateContract.Callback {


    /**
     * Holds one deferred item launch; run() launches it once the intent becomes launchable.
     */
    final class PendingLaunch implements Runnable {
        Object arg;
        Intent intent;
        View view;

        public PendingLaunch() {
            reset();
        }

        public final void reset() {
            intent = null;
            arg = null;
            view = null;
        }

        @Override
        public final void run() {
            // An intent that isn't launchable yet returns before reset(), so the pending launch
            // stays for a later run; only a launched or empty launch is cleared.
            if (intent != null) {
                if (isIntentLaunchable(Launcher.this, intent)) {
                    isBackHomeCancelled = true;
                    startItemActivity(intent, arg, view);
                } else {
                    return;
                }
            }
            reset();
        }
    }

    public final class LauncherOverlayCallbacks implements OffsetListener {
        @Override
        public final void onOffsetChanged(float progress) {
            // lastScrollProgress starts at -1, so the first reported progress always passes this
            // check; a repeated value is ignored.
            if (workspace != null && Float.compare(lastScrollProgress, progress) != 0) {
                Log.d("Launcher", "LauncherOverlayCallbacksImpl_onScrollChanged:" + String.valueOf(progress));
                workspace.onOverlayScrollChanged(progress);
                // Only the exact end values change the open state: 1 marks the overlay opened, 0
                // closed, and anything in between just scrolls.
                if (Float.compare(1.0F, progress) == 0) {
                    isOverlayOpened = true;
                    refreshOverlayState();
                } else if (Float.compare(0.0F, progress) == 0) {
                    isOverlayOpened = false;
                    refreshOverlayState();
                }
                lastScrollProgress = progress;
            }
        }
    }

    public interface IconIndexProvider {
        int getIconIndex(ShortcutIcon shortcutIcon);
    }

    private boolean isActivityVisible;
    public LauncherAppWidgetHost appWidgetHost;
    boolean isBackHomeAnimated = false;
    private DialogInterface.OnClickListener fingerprintCancelListener = new DialogInterface.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public final void onClick(DialogInterface dialog, int which) {
            int times = DefaultPrefManager.sInstance.getInt("cancel_fingerprint_verify_times", 0);
            // The cancel count is committed at once rather than applied later.
            DefaultPrefManager.sInstance.putIntWithCommit("cancel_fingerprint_verify_times", ++times);
            HideAppsUtils.setFingerprintState(false);
            fingerprintController.cancelAuthentication();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }
    };
    private Runnable fingerprintSettingsAction;
    ViewGroup freeStyleTipLayer;
    boolean isShortcutUpdateBlocked = false;
    LauncherModel badgeRefresher;
    boolean isEditingThumbnails = false;
    private boolean isDualClockEnabled = false;
    public boolean isLoading = false;
    public boolean isPendingRestore = false;
    PendingLaunch pendingLaunch = new PendingLaunch();
    private ArrayList<BaseItemInfo> pendingItems = new ArrayList<>();
    View pendingDropView = null;
    long deferredItemId = -1;
    private HashSet<ShortcutInfo2> workspaceItems = new HashSet<>();
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    public LauncherProviderClient contentProvider;
    public DefaultLauncherPresenter defaultLauncherHelper;
    public DragController dragController;
    public DragLayer dragLayer;
    public HotSeats hotSeats;
    public IconLoader iconCache;
    public FolderCling folderCling;
    public boolean isWorkspaceReady = false;
    boolean isEditModeEnabled;
    public Workspace workspace;
    DropTargetBar dropTargetBar;
    float lastScrollProgress;
    int cellCountX;
    int cellCountY;
    Rect targetBounds;
    ShortcutIcon backHomeShortcutIcon;
    private BiometricAuthenticator fingerprintController;
    private ValueAnimator folderAnimator;
    float folderClingAlpha;
    WorkspaceThumbnailView workspaceThumbnailView;
    float folderClingScaleX;
    float folderClingScaleY;
    int[] tempCoordinates = new int[2];

    public Launcher() {
        fingerprintSettingsAction = this::checkFingerprintState;
        isActivityVisible = false;
        // -1 lies outside the 0 to 1 progress range, so the first overlay offset is never treated
        // as unchanged.
        lastScrollProgress = -1.0F;
    }

    /**
     * Holds the launcher weakly so this callback does not keep the activity alive. Once it is
     * collected, getSpec returns a spec with a null bitmap and an empty rect, and the notify calls
     * do nothing.
     */
    static final class TransitionCallback extends IMiuiAppTransitionAnimationHelper.Stub {
        private WeakReference<Launcher> launcherRef;

        public TransitionCallback(Launcher launcher) {
            launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final MiuiAppTransitionAnimationSpec getSpec(String s, int i) {
            Rect rect = new Rect();
            Launcher launcher = launcherRef.get();
            Bitmap bitmap = launcher != null ? launcher.getShowingItemBitmap(s, i, rect) : null;
            return new MiuiAppTransitionAnimationSpec(bitmap, rect);
        }

        @Override
        public final void notifyMiuiAnimationStart() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.onTransitionStart();
            }
        }

        @Override
        public final void notifyMiuiAnimationEnd() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.onTransitionEnd();
            }
        }
    }


    /**
     * Puts a view back to full alpha and unit scale; only ShortcutView children also get their
     * translation cleared.
     */
    final class ViewResetConsumer extends ViewConsumer {
        private ViewResetConsumer() {
            super();
        }


        @Override
        public final void accept(View view) {
            if (view != null) {
                // The running animation is cancelled first so it cannot write over the values
                // reset below.
                view.animate().cancel();
                view.setAlpha(1.0F);
                if (view instanceof ShortcutView) {
                    view.setTranslationY(0.0F);
                    view.setTranslationX(0.0F);
                }
                view.setScaleX(1.0F);
                view.setScaleY(1.0F);
                view.invalidate();
            }
        }
    }

    abstract class ViewConsumer implements Consumer<View> {
        private ViewConsumer() {
        }
    }


    /**
     * Hides a view like its parent but leaves views that report transient state untouched.
     */
    final class SafeViewConsumer extends AlphaResetConsumer {
        private SafeViewConsumer() {
            super();
        }


        @Override
        public final void accept(Object obj) {
            hideView((View) obj);
        }

        @Override
        public final void hideView(View view) {
            if (view != null && !view.hasTransientState()) {
                super.hideView(view);
            }
        }
    }

    class AlphaResetConsumer implements Consumer {
        private AlphaResetConsumer() {
        }

        public void hideView(View view) {
            if (view != null) {
                view.setAlpha(0.0F);
            }
        }

        @Override
        public void accept(Object obj) {
            hideView((View) obj);
        }
    }

    final class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            // The Handler is bound to the looper of the constructing thread, so onChange is
            // delivered there.
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            // Any change to the observed setting restarts app widget listening.
            Launcher.startAppWidgetListening(Launcher.this);
        }
    }


    /**
     * Overshoot curve: returns 0 at input 0 and 1 at input 1, passing above 1 on the way. With
     * tension 1.70158, input 0.8 gives about 1.046.
     */
    static final class OvershootInterpolator implements Interpolator {
        static final OvershootInterpolator INSTANCE = new OvershootInterpolator();
        private float tension = 1.70158F;

        public OvershootInterpolator() {
        }

        @Override
        public final float getInterpolation(float input) {
            float f = tension + 1.0F;
            input -= 1.0f;
            return (input * input * (f * input + tension)) + 1.0f;
        }
    }

    static void reloadClockIfNeed(Launcher launcher) {
        Log.d("Launcher.DualClock", "reloadClockIfNeed");
        // The loaded state goes to onDualClockStateLoaded; any error goes to onDualClockLoadFailed
        // instead.
        io.reactivex.i.a((Callable<Boolean>) () -> launcher.loadDualClockState()).b(io.reactivex.e.a_2.b())
                .a(io.reactivex.a.b.a_2.a())
                .a((Consumer<Boolean>) loaded -> launcher.onDualClockStateLoaded(loaded),
                        (Consumer<Throwable> ) error -> onDualClockLoadFailed(error));
    }

    static void presentCurrentFancyIcons(Launcher launcher) {
        presentFancyIcons(launcher.workspace.getCurrentCellLayout());
        presentFancyIcons(launcher.hotSeats);
    }

    /**
     * Always returns false.
     */
    static boolean clearEditModeFlag(Launcher launcher) {
        launcher.isEditModeEnabled = false;
        return false;
    }

    static void sendLockWallpaperFailedBroadcast(Launcher launcher) {
        Intent intent = new Intent("com.miui.keyguard.setwallpaper");
        intent.putExtra("set_lock_wallpaper_result", false);
        launcher.sendBroadcast(intent);
    }

    /**
     * Always returns false.
     */
    static boolean clearShortcutUpdateBlocked(Launcher launcher) {
        launcher.isShortcutUpdateBlocked = false;
        return false;
    }

    /**
     * Returns true only when the exit tip was shown by this call. Without the free style file it
     * returns false.
     */
    static boolean showFreeStyleExitTipIfNeeded(Launcher launcher) {
        File file = new File(FreeStyleConfig.FILE_PATH);
        if (!file.exists()) {
            return false;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SystemUtil.getNormalBaseContext());
        long lastModified = file.lastModified();
        // A changed free style file shows the enter and exit tips again
        if (lastModified != preferences.getLong("pref_freestyle_last_modified_time", 0L)) {
            preferences.edit().remove("pref_is_shown_upside_enter_tip")
                    .remove("pref_is_shown_upside_exit_tip").putLong("pref_freestyle_last_modified_time", lastModified)
                    .apply();
        }
        if (!DefaultPrefManager.sInstance.getBoolean("pref_is_shown_upside_exit_tip", false) && !ScreenConfig.isTipDisabled()) {
            FrameLayout layout = new FrameLayout(launcher);
            layout.setBackgroundColor(-1442840576);
            ImageView tipImage = new ImageView(launcher);
            tipImage.setImageResource(com.miui.home.R.drawable.free_style_exit_tip);
            // The tip layer fills the whole drag layer.
            launcher.dragLayer.addView(layout, -1, -1);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 49);
            // Places the tip image at 70% of the height left over after the image. A 2340 px
            // screen with a 340 px image gives 1400 px.
            params.topMargin = (int) ((launcher.getResources().getDisplayMetrics().heightPixels
                    - launcher.getResources().getDrawable(com.miui.home.R.drawable.free_style_exit_tip)
                    .getIntrinsicHeight()) * 0.7F);
            layout.addView(tipImage, params);
            ArrowPopupWindow window = new ArrowPopupWindow(launcher);
            window.setArrowMode(0);
            TextView tipText = new TextView(launcher);
            // 5 dp rounded to pixels; a density of 3.0 gives 15 px.
            int padding = (int) (launcher.getResources().getDisplayMetrics().density * 5.0F + 0.5F);
            tipText.setPadding(padding, padding, padding, padding);
            tipText.setTextSize(22.0F);
            tipText.setText(com.miui.home.R.string.free_style_exit_tip);
            window.setContentView(tipText);
            window.setOutsideTouchable(true);
            window.show(tipImage, 0, 0);
            window.setOnDismissListener(new FreeStyleTipDismissListener(launcher, layout));
            // The flag is set as soon as the tip shows, so it shows once until the file's
            // modification time changes.
            DefaultPrefManager.sInstance.putBoolean("pref_is_shown_upside_exit_tip", true);
            return true;
        }
        return false;
    }

    /**
     * Always returns null.
     */
    static ViewGroup clearFreeStyleTipLayer(Launcher launcher) {
        launcher.freeStyleTipLayer = null;
        return null;
    }

    static void startAppWidgetListening(Launcher launcher) {
        launcher.appWidgetHost.startListening();
    }

    static void noop() {
    }

    static Bundle nullBundle() {
        return null;
    }


    final void startTextContentService() {
        // Runs only below API 26, and only if the workspace exists when this is called; the
        // service starts 10 seconds later.
        if (workspace != null && Build.VERSION.SDK_INT < 26) {
            this.workspace.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Intent intent = new Intent("miui.intent.action.TEXT_CONTENT_EXTENSION");
                    intent.setPackage("com.miui.contentextension");
                    Launcher.this.startService(intent);
                }
            }, 10000L);
        }
    }

    private AppWidgetHostView createAppWidgetView(int appWidgetId, AppWidgetProviderInfo info, BaseItemInfo item) {
        AppWidgetHostView view = appWidgetHost.createView(getApplicationContext(), appWidgetId, info);
        WidgetUtils.bindWidgetView(view, info, item);
        return view;
    }

    static Bundle buildWallpaperBundle(long showTime, String currentWallpaperInfo, String wallpaperInfos,
            String adWallpaperInfos, String dialogComponent) {
        Bundle bundle = new Bundle();
        bundle.putLong("showTime", showTime);
        bundle.putString("currentWallpaperInfo", currentWallpaperInfo);
        bundle.putString("wallpaperInfos", wallpaperInfos);
        bundle.putString("adWallpaperInfos", adWallpaperInfos);
        bundle.putString("dialogComponent", dialogComponent);
        return bundle;
    }

    static TransitionAnimationSpec getTransitionAnimationSpec(Launcher launcher, String s, int i) {
        Rect rect = new Rect();
        Bitmap bitmap = launcher.getShowingItemBitmap(s, i, rect);
        return new TransitionAnimationSpec(bitmap, rect);
    }

    private CellLayout.CellSlot findFreeCell(int countX, int countY) {
        return getCellForItem(countX, countY, 1, 1, true);
    }

    private ShortcutIcon createShortcutIcon(ViewGroup group, ShortcutInfo2 info) {
        return ShortcutIcon.fromXml(com.miui.home.R.layout.application, this, group, info);
    }


    /**
     * The type argument is compared with each item's user id. Only items of type 1 whose intent
     * URI equals the given string match.
     */
    private ShortcutInfo2 findShortcutInfo(String componentString, int type) {
        if (componentString == null) {
            return null;
        }
        // The set is copied under its lock so the scan sees a fixed snapshot. HashSet order is
        // unspecified, so with several matches any one of them may be returned.
        synchronized (workspaceItems) {
            List<ShortcutInfo2> shortcutInfos = new ArrayList<>(workspaceItems);
            for (ShortcutInfo2 shortcutInfo : shortcutInfos) {
                if (type == shortcutInfo.getUserId() && shortcutInfo.itemType == 1 && shortcutInfo.intent != null) {
                    if (TextUtils.equals(componentString, shortcutInfo.intent.toUri(0))) {
                        return shortcutInfo;
                    }
                }
            }
            return null;
        }
    }

    static String requestNextLockWallpaperUri(Launcher launcher, String authority, String requestJson) {
        return launcher.getNextLockWallpaperUri(authority, requestJson);
    }

    /**
     * Any failure, or no result from the provider, yields null.
     */
    private String getNextLockWallpaperUri(String authority, String requestJson) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("request_json", requestJson);
            Bundle result = ContentProviderUtils.getResultFromProvider(this, authority, "getNextLockWallpaperUri",
                    null, bundle);
            if (result == null) {
                return null;
            }
            return result.getString("result_json");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a null name but an empty list when nothing matches.
     */
    private List<ShortcutInfo2> findShortcutInfos(ComponentName name, int userId) {
        if (name == null) {
            return null;
        }
        List<ShortcutInfo2> result = new ArrayList<>();
        synchronized (workspaceItems) {
            ArrayList<ShortcutInfo2> items = new ArrayList<>(workspaceItems);
            for (int i = items.size() - 1; i >= 0; i--) {
                ShortcutInfo2 info = items.get(i);
                int itemUserId = info.getUserId();
                if (info.intent != null && info.intent.getComponent() != null && itemUserId == userId
                        && (info.itemType == 0 || info.itemType == 1)
                        && name.getPackageName().equals(info.intent.getComponent().getPackageName())) {
                    // A full component match counts for item types 0 and 1 alike.
                    if (name.equals(info.intent.getComponent())) {
                        result.add(info);
                    } else if (TextUtils.isEmpty(name.getClassName()) && info.itemType == 0) {
                        // a package-only name matches every application entry of that package
                        result.add(info);
                    }
                }
            }
            return result;
        }
    }

    private void setWorkspaceAlpha(float alpha) {
        hotSeats.setAlpha(alpha);
        workspace.setAlpha(alpha);
        workspace.onAlphaChanged();
        workspace.getPageIndicator().setAlpha(alpha);
    }

    /**
     * The animated value runs from 0 to 1. At 0.5 the background alpha is 127 and the workspace
     * alpha 0.5; the child fades and shrinks by the configured fractions.
     */
    private void applyFolderClingProgress(ValueAnimator animation) {
        float f2 = (Float) animation.getAnimatedValue();
        // Called here for the pivot it sets; the alpha and scale it applies are overwritten below.
        setViewTransform(folderCling.getChildAt(0), 1.0F, 1.0F);
        folderCling.getChildAt(0).setAlpha(1.0F - folderClingAlpha * f2);
        folderCling.getChildAt(0).setScaleX(1.0F - folderClingScaleX * f2);
        folderCling.getChildAt(0).setScaleY(1.0F - folderClingScaleY * f2);
        Drawable background = folderCling.getBackground();
        int alpha = (int) (255.0F * f2);
        setWorkspaceAlpha(1.0F - f2);
        if (background != null) {
            background.mutate().setAlpha(alpha);
        } else {
            folderCling.setBackgroundColor((int) (getResources().getColor(com.miui.home.R.color.folder_cling_bg) * f2));
        }
    }

    private static void applySearchWidgetOptions(Context context, AppWidgetProviderInfo info, AppWidgetHostView view) {
        ComponentName provider = info.provider;
        if (WidgetUtils.getSearchWidgetProvider().equals(provider)) {
            Bundle bundle = new Bundle();
            bundle.putString("attached-launcher-identifier", "poco_launcher");
            bundle.putString("requested-widget-style", "cqsb");
            view.updateAppWidgetOptions(bundle);
            try {
                // 128 is PackageManager.GET_META_DATA, which metaData needs in order to be filled.
                // A value of -1 means the key is absent, and the provider's own layout is kept.
                int layoutId = context.getPackageManager().getReceiverInfo(provider, 128).metaData
                        .getInt("com.google.android.gsa.searchwidget.alt_initial_layout_cqsb", -1);
                if (-1 != layoutId) {
                    info.initialLayout = layoutId;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }


    private void onFingerprintDialogDismiss(DialogInterface dialog) {
        HideAppsUtils.setFingerprintState(false);
        fingerprintController.cancelAuthentication();
    }

    private void addMissingDeepShortcut(Intent intent, DeepShortcut shortcut) {
        // Nothing is logged or added when the model returns no info.
        ShortcutInfo2 info = badgeRefresher.createShortcutInfo(intent, 14);
        if (info != null) {
            Log.i("Launcher", "add missing deep shortcut " + info.getTitle() + " " + info.getPackageName());
            info.shortcutPackage = shortcut.shortcutInfo.getPackage();
            addItemToWorkspace(info, -1L, -100L, 0, 0, null);
        }
    }

    /**
     * Only views inside a CellLayout are removed; any other parent is left alone.
     */
    static void removeFromCellLayout(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent instanceof CellLayout) {
            CellLayout layout = (CellLayout) parent;
            // The press reference is dropped first so the layout does not keep pointing at a
            // removed view.
            if (layout.pressedView == view) {
                layout.pressedView = null;
            }
            layout.removeChildView(view, true);
            layout.updateOccupied();
        }
    }

    private void setViewTransform(View view, float alpha, float scale) {
        // The pivot is taken from cellCountX and cellCountY.
        view.setPivotX(cellCountX);
        view.setPivotY(cellCountY);
        view.setAlpha(alpha);
        // Scale is applied only when finite; infinities and NaN fail this test and leave the scale
        // as it was.
        if (Math.abs(scale) < Float.MAX_VALUE) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    /**
     * Moves the given shortcuts either by auto drop, onto a given target, or through a normal
     * drop, then always clears the pending shortcuts.
     */
    private void moveShortcutsToTarget(View originView, boolean dispatch, DropTarget target, ShortcutInfo2[] shortcuts, DragChild[] shortcutIcons) {
        // Stays -1 unless some icon belongs to the Workspace; then the first such item supplies
        // it.
        float backgroundAlpha = -1f;
        int[] info = new int[2];

        boolean isCreateLink = false;
        for (int i = 0; i < shortcuts.length; i++) {
            if (shortcutIcons[i] instanceof Workspace) {
                backgroundAlpha = dragLayer.getDescendantCoordRelativeToSelf(shortcuts[i].getIconView(), info, true);
                break;
            }
        }
        // While a folder is open, the dragged item's rank is pinned for the drop and cleared
        // afterwards.
        if (isFolderShowing() && originView != null && originView.getTag() instanceof ShortcutInfo2) {
            isCreateLink = true;
            folderCling.folder.setDraggingRank(((ShortcutInfo2) originView.getTag()).rank);
        }
        if (!dispatch) {
            // Auto drop detaches the shortcuts only if the drop succeeded.
            if (shortcuts != null && dragController.tryAutoDrop(DragController.buildDragObjects(shortcuts), false, 0.0F,
                    shortcutIcons, 0, 1, false, backgroundAlpha, new DropAnimation())) {
                detachShortcuts(shortcuts, shortcutIcons);
            }
        } else if (target != null) {
            // With a target the shortcuts are detached before the drop; without one they are
            // dropped first and detached after.
            detachShortcuts(shortcuts, shortcutIcons);
            if (shortcuts != null) {
                dragController.dropOnTarget(DragController.buildDragObjects(shortcuts), shortcutIcons, target, 0, 1);
            }
        } else {
            dragController.dropItems(DragController.buildDragObjects(shortcuts), shortcutIcons, 0, 1);
            detachShortcuts(shortcuts, shortcutIcons);
        }
        if (isCreateLink) {
            folderCling.folder.clearDraggingRank();
        }
        clearPendingShortcuts();
    }

    private static void presentFancyIcons(ViewGroup viewGroup) {
        // A null group is ignored.
        if (viewGroup == null) {
            return;
        }
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof ShortcutIcon) {
                Drawable drawable = ((ShortcutIcon) childAt).getIcon().getDrawable();
                if (MamlUtils.isFancyDrawable(drawable)) {
                    MamlUtils.onCommand(drawable, "present");
                }
            }
        }
    }


    private void scheduleDeferredAction(ViewConsumer viewConsumer) {
        // Edit mode is enabled even when nothing is deferred.
        isEditModeEnabled = true;
        // -1 means no deferred page. It is reset after use, so the action runs once per id.
        if (-1 != deferredItemId) {
            operateAllPresentAnimationRelatedViews(viewConsumer, workspace.getCellLayoutById(deferredItemId));
            deferredItemId = -1;
        }
    }

    static void updateBackHomeIconTranslation(Launcher launcher, float scale, int x, int y, boolean finished) {
        if (launcher.backHomeShortcutIcon != null && launcher.targetBounds != null) {
            // The two measured-height terms below cancel out. The result is in screen pixels and
            // is divided by scale so it holds at the icon's current scale. For example x 540, left
            // 500 and width 120 give -20, which becomes -40 at scale 0.5.
            float offsetY = Math.abs(launcher.tempCoordinates[1] - launcher.targetBounds.top);
            float translationX = x - launcher.tempCoordinates[0] - launcher.backHomeShortcutIcon.getMeasuredWidth() / 2;
            float translationY = y - (launcher.targetBounds.bottom - launcher.targetBounds.top) / 2 - offsetY
                    + launcher.backHomeShortcutIcon.getMeasuredHeight() / 2
                    - launcher.tempCoordinates[1] - launcher.backHomeShortcutIcon.getMeasuredHeight() / 2;
            launcher.backHomeShortcutIcon.setTranslationX(translationX / scale);
            launcher.backHomeShortcutIcon.setTranslationY(translationY / scale);
            // The finish command is sent once until isBackHomeAnimated is cleared.
            if (finished && !launcher.isBackHomeAnimated) {
                launcher.backHomeShortcutIcon.notifyCommand("back_home_finish");
                launcher.isBackHomeAnimated = true;
            }
        }
    }

    static void startLoadByIdTask(Launcher launcher, long id) {
        // Loading is skipped while thumbnails are being edited.
        if (!launcher.isEditingThumbnails) {
            new LoadByIdTask(launcher).execute(new Long[]{Long.valueOf(id)});
        }
    }

    static void updateShortcut(Launcher launcher, Intent intent) {
        if (intent == null) {
            Log.e("Launcher", "The intent is null. Failed to update shortcut.");
            return;
        }
        Intent shortcutIntent = (Intent) intent.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        if (shortcutIntent == null) {
            Log.e("Launcher", "The extra shortcut intent is null. Failed to update shortcut.");
            return;
        }
        // Only shortcuts of the current process's user are matched.
        int userId = LauncherUtils.getUserId(android.os.Process.myUserHandle());
        boolean changed = false;
        ShortcutInfo2 info = launcher.findShortcutInfo(shortcutIntent.toUri(0), userId);
        if (info == null) {
            Log.e("Launcher", "Can't find shortcutInfo. Failed to update shortcut.");
            return;
        }
        // Without the extra, hideMessage stays as it was. A message change alone does not mark the
        // item changed, so it is not written to the database.
        if (intent.hasExtra("miui.intent.extra.SHOW_MESSAGE")) {
            info.hideMessage = !intent.getBooleanExtra("miui.intent.extra.SHOW_MESSAGE", true);
            if (info.hideMessage) {
                info.setMessage(null, true);
            }
        }
        if (intent.hasExtra("android.intent.extra.shortcut.NAME")) {
            String name = intent.getStringExtra("android.intent.extra.shortcut.NAME");
            // An empty name is ignored.
            if (!TextUtils.isEmpty(name)) {
                info.setTitle(name, launcher);
                changed = true;
            }
        }
        if (intent.hasExtra("android.intent.extra.shortcut.ICON")) {
            Parcelable icon = intent.getParcelableExtra("android.intent.extra.shortcut.ICON");
            // Only bitmap icons are taken; other parcelables are ignored.
            if (icon != null && icon instanceof Bitmap) {
                info.setIcon(LauncherIcons.createBadgedIcon(launcher.getApplicationContext(),
                        BitmapUtils.toIconBitmap((Bitmap) icon), info.getTitle(), info.getUser()));
                changed = true;
            }
        }
        // The database write and view refresh happen only when the title or icon changed.
        if (changed) {
            LauncherModel.updateItemInDatabase(launcher.getApplicationContext(), info);
            ShortcutIcon iconView = info.getIconView();
            if (iconView != null) {
                iconView.updateInfo(launcher, info);
            }
        }
    }

    static void applyViewTransform(Launcher launcher, View view, float alpha, float scale) {
        launcher.setViewTransform(view, alpha, scale);
    }

}
