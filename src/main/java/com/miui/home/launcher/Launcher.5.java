/*
 * Runs the home screen activity: it switches the editing panels shown over the workspace, opens
 * folders with an animation and drop-target setup, forwards lifecycle events to gadgets, and
 * drives the hidden-apps lock and fingerprint screens. Icon refresh and prediction updates go
 * through RxJava chains, and the icon rebinding they trigger is moved onto a worker thread.
 * Several members share mutable state: currentThumbnailView and pendingDropView track the active
 * and previous panel, workspaceChildSnapshot records the workspace children while the workspace
 * thumbnail panel is open, and pendingRunnables holds work queued while home is hidden. Inner
 * observers and listeners call back into the activity whenever settings, overlay scroll or system
 * app transitions change.
 */
package com.miui.home.launcher;
import android.arch.lifecycle.LifecycleOwner;
import io.reactivex.functions.Predicate;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.allapps.PredictiveAppProvider;
import com.miui.home.launcher.animate.Interpolators;
import com.miui.home.launcher.compat.BiometricAuthenticator;
import com.miui.home.launcher.commercial.AdShortcutItem;
import com.miui.home.launcher.commercial.recommend.RecommendManager;
import com.miui.home.launcher.commercial.recommend.SmallIconsRecommendScreen;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherContract;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter.DisposableHolderObserver;
import com.miui.home.launcher.dialog.FingerprintDialogView;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.guide.NotificationGuideHelper;
import com.miui.home.launcher.notification.NotificationListener;
import com.miui.home.launcher.overlay.OffsetListener;
import com.miui.home.launcher.popup.PopupManager;
import com.miui.home.launcher.transition.TransitionManager;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.util.CallbackHost;
import com.miui.home.launcher.util.DefaultCallbackHost;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.WallpaperUtils;
import com.miui.home.launcher.views.TranslatableView;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import com.miui.launcher.utils.MamlUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The activity itself implements the click, long-click, drag, icon, model and dark-mode callbacks,
 * so those events arrive directly on this instance rather than on separate listener objects.
 */
public final class Launcher extends AppCompatActivity implements LifecycleOwner, View.OnClickListener, View.OnLongClickListener, DragController.DragListener, ItemIcon.IconListener, LauncherExempt.Exempt, LauncherModel.Callbacks, DarkModeController.DarkModeListener, DefaultLauncherContract.DisposableHandler {
    /**
     * Editing panel currently on screen, or null when none is shown; only switchActiveView
     * replaces it.
     */
    private View currentThumbnailView = null;
    public ArrayList<Gadget> gadgets = new ArrayList();
    public HashMap<Long, FolderInfo> folderInfos = new HashMap();
    private Animation enterAnimation;
    private Animation exitAnimation;
    private Runnable fingerprintSettingsAction;
    DropTargetBar dropTargetBar;
    public FolderCling folderCling;
    private boolean isHomeHidden = false;
    private boolean isFolderOpenAllowed = false;
    public boolean isWorkspaceLocked = false;
    public boolean isLoading = false;
    /**
     * Workspace children in order, captured by switchActiveView when the workspace thumbnail panel
     * is shown and compared against the live children when it is hidden.
     */
    private List<View> workspaceChildSnapshot = new ArrayList();
    public DefaultLauncherPresenter defaultLauncherHelper;
    private CallbackHost defaultStateObserver = new DefaultCallbackHost();
    private long pendingTime = 0;

    LauncherCore appState;
    WorkspaceThumbnailView workspaceThumbnailView;
    private static boolean sReady;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    public PopupManager popupManager;
    private ValueAnimator folderAnimator;
    /**
     * Work deferred while isHomeHidden is true; queueRunnable keeps each runnable in it at most
     * once, at the end.
     */
    private ArrayList<Runnable> pendingRunnables = new ArrayList();
    boolean isMultiWindowMode;

    private BroadcastReceiver broadcastReceiver;
    /**
     * Guarded by synchronizing on the set itself, as findShortcutByPackage does before copying it.
     */
    private HashSet<ShortcutInfo2> workspaceItems = new HashSet();
    /**
     * Set by switchActiveView to the panel that was active before the latest switch.
     */
    View pendingDropView = null;
    boolean isEditingThumbnails = false;

    boolean isAllAppsVisible = false;
    boolean folderOpening = false;
    boolean isWallpaperDialogShown = false;

    private ArrayList<ItemInfo> pendingItems = new ArrayList();

    public NotificationGuideHelper branchGuide;
    public HideAppsViewPlaceHolder hideAppsPlaceHolder;
    private FingerprintDialogView fingerprintDialog;
    private BiometricAuthenticator fingerprintController;
    public Workspace workspace;
    public DragLayer dragLayer;
    public DeviceProfile2 contentProvider;

    /**
     * Binder stub for system app-transition callbacks; it holds the activity only weakly, and each
     * callback falls back to an empty spec or does nothing once the activity has been collected.
     */
    static final class TransitionCallback extends IMiuiAppTransitionAnimationHelper.Stub {
        private WeakReference<Launcher> launcherRef;

        public TransitionCallback(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final MiuiAppTransitionAnimationSpec getSpec(String str, int i) {
            Rect rect = new Rect();
            Launcher launcher = this.launcherRef.get();
            // getShowingItemBitmap fills rect with the item bounds; when the activity is gone the
            // spec gets a null bitmap and an empty Rect.
            Bitmap showingItemBitmap = launcher != null ? launcher.getShowingItemBitmap(str, i, rect) : null;
            return new MiuiAppTransitionAnimationSpec(showingItemBitmap, rect);
        }

        @Override
        public final void notifyMiuiAnimationStart() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.onTransitionStart();
            }
        }

        @Override
        public final void notifyMiuiAnimationEnd() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.onTransitionEnd();
            }
        }
    }

    public interface IconIndexProvider {
        int getIconIndex(ShortcutIcon shortcutIcon);
    }

    /**
     * Overshoot curve starting at 0 and ending at 1 that rises above 1 shortly before the end;
     * INSTANCE is shared because the object keeps no per-animation state.
     */
    static final class OvershootInterpolator implements Interpolator {
        static final OvershootInterpolator INSTANCE = new OvershootInterpolator();
        private float tension = 1.70158f;

        public OvershootInterpolator() {
        }

        @Override
        public final float getInterpolation(float f) {
            float f2 = f - 1.0f;
            // With f2 = f - 1: f = 0 gives 1 * (-2.70158 + 1.70158) + 1 = 0, f = 1 gives 1, and f
            // = 0.8 gives 0.04 * 1.161264 + 1 ≈ 1.046, the overshoot.
            return f2 * f2 * ((this.tension + 1.0f) * f2 + this.tension) + 1.0f;
        }
    }

    /**
     * Cell coordinates of -1 mean no cell has been assigned yet.
     */
    static final class CellSpan {
        public int cellX = -1;
        public int cellY = -1;
        public String title;

        private CellSpan() {
        }
    }

    /**
     * Posts every content change to onSettingsChanged on the Handler passed in, so the callback
     * runs on that handler's thread.
     */
    final class HandlerContentObserver extends ContentObserver {
        HandlerContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean z) {
            super.onChange(z);
            Launcher.this.onSettingsChanged();
        }
    }

    public final class LauncherOverlayCallbacksImpl implements OffsetListener {
        @Override
        public final void onOffsetChanged(float f) {
            // Float.compare skips a repeated progress value, so an unchanged offset neither logs
            // nor re-scrolls the workspace.
            if (Launcher.this.workspace != null && Float.compare(Launcher.this.lastScrollProgress, f) != 0) {
                Log.d("Launcher", "LauncherOverlayCallbacksImpl_onScrollChanged:" + f);
                Launcher.this.workspace.onOverlayScroll(f);
                // Only the exact end values switch overlayActive: 1.0 turns it on and 0.0 turns it
                // off, while values in between just scroll the workspace.
                if (Float.compare(1.0f, f) == 0) {
                    Launcher.this.overlayActive = true;
                    Launcher.this.refreshOverlayState();
                } else if (Float.compare(0.0f, f) == 0) {
                    Launcher.this.overlayActive = false;
                    Launcher.this.refreshOverlayState();
                }
                // Stored last, so the equality check above always compares against the previous
                // delivered offset.
                Launcher.this.lastScrollProgress = f;
            }
        }
    }

    /**
     * Hides views the same way as its parent but leaves alone null views and views that report
     * transient state, so a view still animating is not hidden mid-animation.
     */
    final class SafeViewConsumer extends AlphaResetConsumer {
        private SafeViewConsumer() {
            super((byte) 0);
        }

        SafeViewConsumer(byte b) {
            this();
        }

        @Override
        public final void hideView(View view) {
            if (view != null && !view.hasTransientState()) {
                super.hideView(view);
            }
        }

        @Override
        public final void accept(Object obj) {
            hideView((View) obj);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this observer must be built on a
     * looper thread; each change relays the workspace layout.
     */
    final class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean z) {
            Launcher.this.updateWorkspaceLayout();
        }
    }

    abstract class ViewConsumer implements Consumer<View> {
        private ViewConsumer() {
        }

        ViewConsumer(byte b) {
            this();
        }
    }

    /**
     * Returns a view to its resting state: full alpha, scale 1 and, for TranslatableView only,
     * zero translation.
     */
    final class ViewResetConsumer extends ViewConsumer {
        private ViewResetConsumer() {
            super((byte) 0);
        }

        ViewResetConsumer(byte b) {
            this();
        }

        @Override
        public final void accept(Object obj) {
            View view = (View) obj;
            if (view != null) {
                // The pending animation is cancelled first; otherwise it could keep running and
                // overwrite the values set below.
                view.animate().cancel();
                view.setAlpha(1.0f);
                if (view instanceof TranslatableView) {
                    view.setTranslationY(0.0f);
                    view.setTranslationX(0.0f);
                }
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.invalidate();
            }
        }
    }

    /**
     * Hides the current panel and shows view in its place; passing null just hides the current
     * one. Example: going from panel A to panel B plays A's exit and B's enter animation, then
     * pendingDropView = A and currentThumbnailView = B.
     */
    private void switchActiveView(View view) {
        View view2;
        int i = 0;
        if (this.currentThumbnailView != null) {
            if (this.currentThumbnailView instanceof TransitionEffectThumbnailView) {
                int previousScreenTransitionType = this.workspace.getPreviousScreenTransitionType();
                int screenTransitionType = this.workspace.getScreenTransitionType();
                // The transition choice is reported and saved only when it differs from the
                // previous type, so closing the panel without a change writes nothing.
                if (previousScreenTransitionType != screenTransitionType) {
                    AnalyticsEvent.create("Set_Transition_Effect").put("transition_type", TransitionManager.fromSettingsIndex(screenTransitionType)).send();
                    com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.setTransformationType(String.valueOf(screenTransitionType));
                }
                this.workspace.setTransitionEffectEditingMode();
            } else if (this.currentThumbnailView instanceof ThumbnailView) {
                ThumbnailAdapter thumbnailAdapter = ((ThumbnailView) this.currentThumbnailView).adapter;
                if (thumbnailAdapter != null) {
                    // The adapter's repeater is stopped so it does not keep running while its
                    // panel is hidden.
                    thumbnailAdapter.repeater.stop();
                }
            }
            if (this.currentThumbnailView instanceof ScreenView) {
                ScreenView screenView = (ScreenView) this.currentThumbnailView;
                // Layout mode 5 is reset before finishEditing is called; other modes are left
                // unchanged.
                if (screenView.getScreenLayoutMode() == 5) {
                    ((ScreenView) this.currentThumbnailView).resetLayoutMode();
                }
                screenView.finishEditing();
            }
            if (this.currentThumbnailView instanceof WorkspaceThumbnailView) {
                // The workspace panel hides through setShowing with the exit animation, while
                // other panels play it and then become INVISIBLE (4), which keeps their layout
                // space.
                this.workspaceThumbnailView.setShowing(false, this.exitAnimation);
                if (this.workspaceChildSnapshot.size() == this.workspace.getChildCount()) {
                    for (int i2 = 0; i2 < this.workspaceChildSnapshot.size() && this.workspaceChildSnapshot.get(i2) == this.workspace.getChildAt(i2); i2++) {
                    }
                }
            } else {
                this.currentThumbnailView.startAnimation(this.exitAnimation);
                this.currentThumbnailView.setVisibility(4);
            }
        }
        // Captures the outgoing panel before currentThumbnailView is overwritten at the end.
        view2 = this.currentThumbnailView;
        if (view != null) {
            if (view instanceof WorkspaceThumbnailView) {
                this.workspaceThumbnailView.setShowing(true, this.enterAnimation);
                // Snapshot rebuilt from scratch each time the workspace panel opens, so it holds
                // only the children present at that moment.
                this.workspaceChildSnapshot.clear();
                while (i < this.workspace.getChildCount()) {
                    this.workspaceChildSnapshot.add(this.workspace.getChildAt(i));
                    i++;
                }
            } else {
                // ThumbnailView panels get prepareToShow before becoming VISIBLE (0) and starting
                // the enter animation.
                if (view instanceof ThumbnailView) {
                    ((ThumbnailView) view).prepareToShow();
                }
                view.setVisibility(0);
                view.startAnimation(this.enterAnimation);
            }
        }
        this.pendingDropView = view2;
        this.currentThumbnailView = view;
    }

    /**
     * Clears the MAML cache, then streams the item snapshot followed by the cache snapshot; only
     * shortcuts that are on the desktop and pass loadDrawableIfNeeded are rebound, each on a
     * worker thread, and any stream error is logged instead of crashing.
     */
    private void refreshItems(Boolean bool) {
        MamlUtils.clearMamlCache();
        Observable.concat(Observable.fromIterable(getItemsSnapshot()), Observable.fromIterable(getCacheSnapshot())).filter((Predicate<ShortcutInfo2>) shortcutInfo2 -> {
            return isOnDesktop(shortcutInfo2);
        }).filter((Predicate<ShortcutInfo2>) shortcutInfo2 -> {
            return loadDrawableIfNeeded(shortcutInfo2);
        }).subscribe((Consumer<ShortcutInfo2>) shortcutInfo -> {
            processShortcutInBackground(shortcutInfo);
        }, (Consumer<Throwable>) error -> {
            logError(error);
        });
    }

    /**
     * When the first-run guide should offer the default-launcher setting, the default check runs
     * on the computation scheduler and its result is delivered on the main thread to
     * scheduleAllAppsReveal through an observer that registers its Disposable in the presenter's
     * disposables; otherwise the reveal is scheduled at once with false.
     */
    private void showDefaultSettingGuide(Long l) {
        DefaultLauncherPresenter defaultLauncherPresenter = this.defaultLauncherHelper;
        DefaultLauncherContract.Presenter.OnCompleteListener onCompleteListener = z -> scheduleAllAppsReveal(z);
        if (com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.showSettingDefaultInFirstGuide()) {
            defaultLauncherPresenter.observeIsDefault().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableHolderObserver(defaultLauncherPresenter, defaultLauncherPresenter.disposables, onCompleteListener));
        } else if (onCompleteListener != null) {
            onCompleteListener.onComplete(false);
        }
    }

    private static void logError(Throwable th) {
        Log.d("Launcher", String.valueOf(th.getMessage()));
    }

    /**
     * Returns false while home is visible, so the caller runs the work itself. Otherwise every
     * earlier copy is removed before appending, so queueing a onto [a, b] yields [b, a] and a runs
     * once, last.
     */
    private boolean queueRunnable(Runnable runnable) {
        if (!this.isHomeHidden) {
            return false;
        }
        while (this.pendingRunnables.remove(runnable)) {
        }
        this.pendingRunnables.add(runnable);
        return true;
    }

    @SensorsDataInstrumented
    private static void onCancelFingerprintGuide(View view) {
        // Counts guide cancellations in preferences, starting from 0 when the key is absent.
        com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.putIntWithCommit("cancel_fingerprint_guide_times", com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.getInt("cancel_fingerprint_guide_times", 0) + 1);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void refreshPending(Boolean bool) {
        refreshPredictedApps();
    }

    private static void logShortcutError(Throwable th) {
        new StringBuilder("getAllShortcutsMode err=").append(th.getMessage());
    }

    /**
     * Reports the static sReady flag.
     */
    public static final boolean isDeviceSupported() {
        return sReady;
    }

    /**
     * Returns false for an empty package name. An app that is not installed gets an install
     * prompt, and true, only when the app store has a workspace shortcut; otherwise control falls
     * through to the launcher-activity query below.
     */
    private boolean launchOrInstallApp(final String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(str, 0);
        } catch (PackageManager.NameNotFoundException unused) {
            if (findShortcutByPackage("com.xiaomi.market") != null) {
                new AlertDialog.Builder(this).setTitle(R.string.guide_install_app_title).setMessage(R.string.guide_install_app_msg).setNegativeButton(R.string.cancel_btn_label, null).setPositiveButton(R.string.confirm_btn_label, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the store's detail page for this package on its detail activity; a
                        // launch failure is only printed, and the dialog closes either way.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + str));
                        intent.setClassName("com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity");
                        try {
                            LauncherApplication.startLauncherActivityWithView(Launcher.this.getApplicationContext(), intent, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    }
                }).create().show();
                return true;
            }
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(str);
        List queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
        // Zero or several launcher activities give false, since no single entry point can be
        // picked; exactly one is started through an explicit ComponentName.
        if (queryIntentActivities.size() != 1) {
            return false;
        }
        intent.setComponent(new ComponentName(((ResolveInfo) queryIntentActivities.get(0)).activityInfo.packageName, ((ResolveInfo) queryIntentActivities.get(0)).activityInfo.name));
        startActivity(intent);
        return true;
    }

    /**
     * Copies the set under its lock and scans the copy from the end, returning a shortcut of item
     * type 0 whose package equals str, or null. HashSet order is unspecified, so when several
     * match, which one is returned is not defined.
     */
    private ShortcutInfo2 findShortcutByPackage(String str) {
        synchronized (this.workspaceItems) {
            ArrayList arrayList = new ArrayList(this.workspaceItems);
            if (arrayList.isEmpty()) {
                return null;
            }
            for (int size = arrayList.size() - 1; size >= 0; size--) {
                ShortcutInfo2 shortcutInfo2 = (ShortcutInfo2) arrayList.get(size);
                String packageName = shortcutInfo2.getPackageName();
                if (packageName != null && shortcutInfo2.itemType == 0 && packageName.equals(str)) {
                    return shortcutInfo2;
                }
            }
            return null;
        }
    }

    @SensorsDataInstrumented
    private void onFingerprintSettingsClick(View view) {
        if (LauncherUtils2.isFingerprintSupported()) {
            // With a secure keyguard or no enrolled fingerprints, the fingerprint settings screen
            // opens; otherwise the unlock chooser opens. Both use request code 2000, so the result
            // comes back through onActivityResult.
            if (LauncherUtils2.isKeyguardSecure(this) || !this.fingerprintController.hasEnrolledFingerprints()) {
                startActivityForResult(HideAppsUtils.newComponentIntent("com.android.settings", "com.android.settings.NewFingerprintActivity"), 2000);
            } else {
                startActivityForResult(HideAppsUtils.newComponentIntent("com.android.settings", "com.android.settings.MiuiSecurityChooseUnlock"), 2000);
            }
        } else {
            // Without fingerprint support the general security settings open, and
            // fingerprintSettingsAction is posted to run through postBindRunnable.
            startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
            postBindRunnable(this.fingerprintSettingsAction);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void openFolder(FolderInfo folderInfo) {
        // Does nothing when a folder is already open, so a repeated tap cannot bind or animate
        // twice.
        if (!this.folderCling.isOpened) {
            CellLayout currentCellLayout = this.workspace.getCurrentCellLayout();
            if (currentCellLayout != null) {
                // Cancels pending long-press detection on the current page, so the tap that opens
                // the folder cannot also fire a long click.
                currentCellLayout.getOnLongClickAgent().cancel();
            }
            this.isFolderOpenAllowed = false;
            ShortcutIcon.setEnableLoadingAnim(true);
            FolderCling folderCling = this.folderCling;
            folderCling.folderView.bind(folderInfo);
            // The recommendation screen is wired only for folders whose id is not -1; a null
            // manager clears its adapter.
            if (folderInfo.id != -1) {
                SmallIconsRecommendScreen recommendScreen = folderCling.getRecommendScreen();
                recommendScreen.recommendManager = folderInfo.recommendManager;
                if (recommendScreen.recommendManager == null) {
                    recommendScreen.setContentAdapter(null);
                } else {
                    recommendScreen.setContentAdapter(recommendScreen.recommendManager.getAdapter());
                }
            }
            folderCling = this.folderCling;
            folderCling.getFolder().getInfo().refresh();
            folderCling.isOpened = true;
            folderCling.applyOverlayState(folderCling.launcher.isNotOverlayState());
            // The shown flag is reset on every open, so recommendations count as not yet shown for
            // this opening.
            folderCling.getFolderInfo().recommendManager.shown = false;
            folderCling.setVisibility(0);
            DragController dragController = folderCling.dragController;
            DropTargetBar dropTargetBar = folderCling.launcher.dropTargetBar;
            // The folder cling goes at the drop target bar's index, just before the bar in
            // dropTargets; if the bar is not registered, the cling is appended.
            int indexOf = dragController.dropTargets.indexOf(dropTargetBar);
            if (indexOf == -1) {
                folderCling.dragController.addDropTarget((DropTarget) folderCling);
            } else {
                folderCling.dragController.insertDropTarget(indexOf, folderCling);
            }
            folderCling.setRecommendButtonChecked(folderCling.getFolderInfo().recommendManager.isRecommendEnabled());
            folderCling.folderView.onOpen();
            folderCling.folderSize = folderCling.folderView.getFolderSize();
            folderCling.requestFitSystemWindows();
            folderCling.openTime = System.currentTimeMillis();
            FolderCling.setFolderScrollByDraggingIconDuringFolderShowing(false);
            LauncherUtils2.announce(() -> getFolderAnnounceText(folderInfo));
            // Any running folder animation is cancelled before it is reconfigured. The faster
            // duration applies outside the overlay state or when a scene screen exists, and the
            // animator then runs 0 to 1 with an ease-out cubic curve.
            this.folderAnimator.cancel();
            if (isNotOverlayState() || hasSceneScreen()) {
                this.folderAnimator.setDuration(Folder.OPEN_DURATION_FAST);
            } else {
                this.folderAnimator.setDuration(Folder.OPEN_DURATION);
            }
            this.folderAnimator.setFloatValues(new float[]{0.0f, 1.0f});
            this.folderAnimator.setInterpolator(new Interpolators.EaseOutCubic());
            this.folderAnimator.start();
            // markOpened and the database write happen only when isNotLoadingState() returns
            // false.
            if (!isNotLoadingState()) {
                folderInfo.markOpened();
                LauncherModel.updateItemInDatabase(this, folderInfo);
            }
            postFsGestureCallback();
            this.defaultStateObserver.trigger();
        }
    }

    /**
     * Clears the dialog flag first. A false result is broadcast back with
     * set_lock_wallpaper_result = false, and a true result goes to
     * WallpaperUtils.onLockWallpaperSet.
     */
    private void onKeyguardWallpaperResult(Boolean bool) {
        this.isWallpaperDialogShown = false;
        if (!bool) {
            Intent intent = new Intent("com.miui.keyguard.setwallpaper");
            intent.putExtra("set_lock_wallpaper_result", bool);
            sendBroadcast(intent);
            return;
        }
        WallpaperUtils.onLockWallpaperSet(this, "");
    }

    private static void logNewInstallError(Throwable th) {
        Log.e("Launcher", "addNewInstallIndicator", th);
    }

    private String getFolderAnnounceText(FolderInfo folderInfo) {
        return getString(R.string.announce_for_open_folder, new Object[]{folderInfo.getDisplayTitle(this)});
    }

    @SensorsDataInstrumented
    private void cancelFingerprintVerify(View view) {
        // The cancel counter is bumped, fingerprint state is cleared and authentication is
        // cancelled before the dialog closes, so no fingerprint match can arrive after dismissal.
        com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.putIntWithCommit("cancel_fingerprint_verify_times", com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.getInt("cancel_fingerprint_verify_times", 0) + 1);
        HideAppsUtils.setFingerprintState(false);
        this.fingerprintController.cancelAuthentication();
        this.fingerprintDialog.dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * A true value removes the gadgets of types 6 and 8; false leaves gadgets untouched.
     */
    private void resumeGadgetsIfNeeded(Boolean bool) {
        if (bool.booleanValue()) {
            removeGadgetsByType(6);
            removeGadgetsByType(8);
        }
    }

    private void removeShortcutFromFolders(String str) {
        for (FolderInfo folderInfo : this.folderInfos.values()) {
            RecommendManager recommendManager = folderInfo.recommendManager;
            // Removes at most one matching ad shortcut per folder; the break right after removal
            // stops iterating a list that was just changed, which would otherwise risk a
            // ConcurrentModificationException.
            for (AdShortcutItem adShortcutItem : recommendManager.shortcuts) {
                if (adShortcutItem.getPackageName().equals(str)) {
                    recommendManager.removeShortcut(adShortcutItem);
                    break;
                }
            }
            // The package is dropped from every folder's commercial provider, whether or not a
            // shortcut matched.
            folderInfo.commercialProvider.removePackage(str);
        }
    }

    private static void logPredictionError(Throwable th) {
        Log.e("Launcher", "update prediction error :" + th.getMessage());
    }

    /**
     * Only a positive install time counts; 0 or a negative value means no flag.
     */
    public static boolean hasNewInstallFlag(ShortcutInfo2 shortcutInfo2) {
        return shortcutInfo2.newInstallTime > 0;
    }

    /**
     * Maps event codes to gadget callbacks, visiting gadgets from last to first: 1 start, 2 stop,
     * 3 pause, 4 resume, 5 create, 6 destroy, 7 edit-disable, 8 edit-normal; other codes are
     * ignored. Resume (4) reaches only gadgets on the current screen.
     */
    private void dispatchGadgetEvent(int i) {
        for (int size = this.gadgets.size() - 1; size >= 0; size--) {
            Gadget gadget = (Gadget) this.gadgets.get(size);
            GadgetInfo gadgetInfo = (GadgetInfo) gadget.getTag();
            switch (i) {
                case 1:
                    gadget.onStart();
                    break;
                case 2:
                    gadget.onStop();
                    break;
                case 3:
                    gadget.onPause();
                    break;
                case 4:
                    if (gadgetInfo.screenId == this.workspace.getCurrentScreenId()) {
                        gadget.onResume();
                        break;
                    }
                    break;
                case 5:
                    gadget.onCreate();
                    break;
                case 6:
                    gadget.onDestroy();
                    break;
                case 7:
                    gadget.onEditDisable();
                    break;
                case 8:
                    gadget.onEditNormal();
                    break;
                default:
                    break;
            }
        }
        SceneScreen sceneScreen = getSceneScreen2();
        // The scene screen gets the event while it is showing, or for 6 even when hidden, but
        // never 7 or 8. Example: 3 while hidden is not forwarded, and 6 while hidden is.
        if (sceneScreen != null && ((sceneScreen.isShowing() || i == 6) && i != 8 && i != 7)) {
            sceneScreen.onGadgetEvent(i);
        }
    }

    @SensorsDataInstrumented
    private void onHideAppsClick(View view) {
        this.hideAppsPlaceHolder.startHideAnimation();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Icon rebinding runs on a worker thread so updateIcon stays off the main thread.
     */
    private void processShortcutInBackground(ShortcutInfo2 shortcutInfo2) {
        LauncherUtils2.runOnWorkerThread(() -> rebindShortcut(shortcutInfo2));
    }

    private void refreshLayout(Boolean bool) {
        attachAssistantView();
    }

    private static void logDebugError(Throwable th) {
        Log.d("Launcher", th.toString());
    }

    /**
     * Does nothing until allAppsContainer exists. After handing over the apps, it subscribes to
     * prediction updates only when the prediction switch is on, refreshing predicted apps on each
     * emission.
     */
    private void updateAllApps(ArrayList<AppInfo> arrayList) {
        if (this.allAppsContainer != null) {
            this.allAppsContainer.setApps(arrayList);
            if (com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.isPredictAppSwitchOn()) {
                PredictiveAppProvider.getInstance().createPredictionObservable().subscribe((Consumer<Boolean>) bool -> refreshPending(bool), (Consumer<Throwable>) error -> logPredictionUpdateError(error));
            }
            NotificationListener.attachPopupManager(this.popupManager);
        }
    }

    @SensorsDataInstrumented
    private void onResetHideAppsLock(View view) {
        // Resets every hidden-apps lock setting: hidden list, password, finger attempt count,
        // countdown deadline and unlock mode go back to null or 0, then fingerprint, guide and the
        // feature switch are turned off.
        this.hideAppsPlaceHolder.startHideAnimation();
        com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.putStringSetWithCommit("hide_apps", null);
        HideAppsUtils.savePassword((String) null);
        com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.putIntWithCommit("privacy_password_finger_authentication_num", 0);
        com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.putLongWithCommit("hideappslock_countDownTimer_deadline", 0);
        com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.putIntWithCommit("hideappslock_unlock_mode", 0);
        HideAppsUtils.setFingerprintState(false);
        HideAppsUtils.disableGuide();
        HideAppsUtils.setHideAppsSwitch(false);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void rebindShortcut(ShortcutInfo2 shortcutInfo2) {
        // Reloads the icon from its iconInfo using the application state's context, not the
        // activity.
        shortcutInfo2.updateIcon(shortcutInfo2.iconInfo, this.appState.context);
    }

    private void reloadModel(Boolean bool) {
        // Forces a full model reload; the Boolean from the stream is not consulted.
        this.model.forceReload(true);
    }

    private static void logPredictionUpdateError(Throwable th) {
        // Unlike logPredictionError, this passes the Throwable to Log.e, so the stack trace is
        // logged as well.
        Log.e("Launcher", "update prediction error :" + th.getMessage(), th);
    }
}
