/*
 * Runs the home-screen activity's lifecycle. It pauses and resumes drag, gadgets, the scene
 * screen, install-progress tracking and the overlay connection as the activity moves between
 * started, resumed, paused and stopped. Screen state is a set of numeric codes read by the
 * is*State helpers, and a PendingLaunch holds an item launch until permission request 2 is
 * answered. The overlay controller's activityState bits are kept in step across onStart, onResume,
 * onPause and onStop. Nested classes supply observers, Rx view consumers and binder callbacks; the
 * callbacks hold the activity weakly.
 */
package com.miui.home.launcher;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.KeyboardShortcutInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;
import com.mi.android.globallaunches.commonlib.util.TimeUtils2;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.BaseSearchController;
import com.miui.home.launcher.anim.Translatable;
import com.miui.home.launcher.common.OverlayStateUpdater;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherContract;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter$1;
import com.miui.home.launcher.dialog.FingerprintDialogView;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetManager;
import com.miui.home.launcher.notification.NotificationListener;
import com.miui.home.launcher.overlay.OffsetListener;
import com.miui.home.launcher.overlay.OverlayController;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.util.ActionQueue;
import com.miui.home.launcher.util.PermissionUtils;
import com.miui.home.launcher.util.Utilities;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import com.miui.launcher.utils.MamlUtils;
import io.reactivex.functions.Consumer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class Launcher extends AppCompatActivity implements LifecycleOwner, View.OnClickListener, View.OnLongClickListener, DragController.DragListener, ItemIcon.Callback, ActivityFinisher.Exempt, LauncherModel.Callbacks, ThemeUtils.DarkModeListener, DefaultLauncherContract.Host {

    /**
     * Static so it outlives recreate(). recreate sets it, and onWindowFocusChanged consumes it
     * once while home is hidden by running refreshOnResume.
     */
    private static boolean sPendingRestart;

    ActionQueue actionQueue;
    public DragLayer dragLayer;
    DropTargetBar dropTargetBar;
    public DragController dragController;
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnailView;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    private FingerprintDialogView fingerprintDialog;
    public AllAppsContainerView allAppsContainer;
    public DefaultLauncherPresenter defaultLauncherHelper;
    OverlayController overlayManager;
    LauncherModel badgeRefresher;
    public LauncherAppWidgetHost appWidgetHost;
    int pendingCount;
    private View allAppsButton;
    public boolean isLoading = false;

    /**
     * Set when a start uses request code 1002 and cleared in onResume. While set,
     * onWindowFocusChanged leaves an open folder open when the screen turns off.
     */
    private boolean mFromActivityResult;
    boolean isMultiWindowMode;
    /**
     * True from onPause until the next onResume. It gates the pending restart in
     * onWindowFocusChanged.
     */
    private boolean isHomeHidden = false;
    private boolean isSceneShowing = false;
    /**
     * When non-empty at resume, runPendingTasks is posted to the handler rather than run inline.
     */
    private ArrayList<Runnable> pendingRunnables = new ArrayList<>();
    private boolean mIsStarted;

    private View defaultPositionView = null;
    public HashMap<Long, FolderInfo> folderInfos = new HashMap<>();

    /**
     * Most lifecycle callbacks below dispatch the lifecycle event and then skip all launcher work
     * while this is false.
     */
    private boolean isInitialized = false;
    boolean isAnimating = false;
    /**
     * Run in list order and then cleared during onResume.
     */
    private ArrayList<Runnable> mOnResumeTasks = new ArrayList<>();
    private boolean isFolderOpenAllowed = false;
    private boolean isDualClockEnabled = false;
    private Animation exitEditAnimation;
    /**
     * Captured in onStop and compared by component in onStart to detect a wallpaper change made
     * while stopped.
     */
    private WallpaperInfo mLastWallpaperInfo = null;
    private ThemeUtils themeUtils = new ThemeUtils();

    LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private String homePackage = MainApplication.getInstance().getPackageName();
    /**
     * onResume restores the workspace or apps view recorded here and then resets it to NONE, so
     * each recorded state is applied at most once.
     */
    private State mCurrentState = State.NONE;
    Handler handler = new Handler();
    /**
     * Uptime clock at the last pause, while lastDateMillis holds wall-clock time at the last stop.
     */
    private long mPauseTime = -1L;
    private long lastDateMillis = -1L;
    /**
     * One reusable holder, so a second deferred launch overwrites the first before request 2 is
     * answered.
     */
    PendingLaunch pendingLaunch = new PendingLaunch();

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        AbstractFloatingView.closeAllOpenViews(this, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Dispatched before the isInitialized check so that lifecycle observers see the pause even
        // before the launcher is set up.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        if (!isInitialized) {
            return;
        }
        isHomeHidden = true;
        // Any drag in progress is cancelled so none continues while home is not in front.
        this.dragController.cancelDrag();
        // The gadget event codes follow the callback they are sent from: 1 from onStart, 2 from
        // onStop, 3 from onPause, 4 from onResume.
        dispatchGadgetEvent(3);
        if (Utilities.supportsMamlThreadPause()) {
            MamlUtils.setGlobalThreadPause(true);
        }
        this.mPauseTime = SystemClock.uptimeMillis();
        removeTogglesView(true);
        // Posted to the workspace's queue, so the overlay state is recomputed after this pause
        // pass has finished.
        this.workspace.post(new Runnable() {
            @Override
            public final void run() {
                Launcher.this.refreshOverlayState();
            }
        });
        // activityState is a bitmask in which bit 2 means resumed and bit 1 means started. Overlay
        // servers below version 4 get the older onPause call, newer ones get the whole mask.
        // Nothing is sent until the overlay is bound and window attributes exist, and a
        // RemoteException from a dead overlay process is dropped so the pause can finish.
        if (this.overlayManager != null) {
            OverlayController controller = this.overlayManager;
            if (!controller.destroyed) {
                // the overlay is no longer resumed
                controller.activityState &= ~2;
                if (controller.overlay != null && controller.windowAttrs != null) {
                    try {
                        if (OverlayController.serverVersion < 4) {
                            controller.overlay.onPause();
                        } else {
                            controller.overlay.setActivityState(controller.activityState);
                        }
                    } catch (RemoteException e) {
                    }
                }
            }
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // With no scene screen, onMenuOpened is called directly and false is returned, so the
        // options menu never appears.
        if (!hasSceneScreen()) {
            onMenuOpened(0, null);
            return false;
        } else if (getSceneScreen().isSwitching()) {
            return false;
        } else {
            // Item 2 toggles between back-to-desktop with shortcut B while the scene is in edit
            // mode and edit with shortcut E otherwise.
            if (getSceneScreen().isInEditMode()) {
                menu.findItem(2).setTitle(com.miui.home.R.string.menu_back_desktop).setAlphabeticShortcut('B');
            } else {
                menu.findItem(2).setTitle(com.miui.home.R.string.menu_edit).setAlphabeticShortcut('E');
            }
            menu.setGroupVisible(2, true);
            menu.setGroupVisible(1, true);
            return true;
        }
    }

    @Override
    public final void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> list, Menu menu, int i) {
        List<KeyboardShortcutInfo> arrayList = new ArrayList<>();
        // The preview shortcut, Ctrl+A, is offered only while the state code is 7.
        if (!isNotLoadingState()) {
            arrayList.add(new KeyboardShortcutInfo(getString(com.miui.home.R.string.current_preview), KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON));
        }
        View focus = getCurrentFocus();
        // The add-to-workspace shortcut, Ctrl+S, is offered only when the focused view carries a
        // BaseItemInfo tag.
        if (focus != null && focus.getTag() instanceof BaseItemInfo) {
            arrayList.add(new KeyboardShortcutInfo(getString(com.miui.home.R.string.action_add_to_workspace), KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON));
        }
        // The home-screen group is added only if at least one shortcut applies, so no empty group
        // is shown.
        if (!arrayList.isEmpty()) {
            list.add(new KeyboardShortcutGroup(getString(com.miui.home.R.string.home_screen), arrayList));
        }
        super.onProvideKeyboardShortcuts(list, menu, i);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result value of 0 means granted, so the pending launch runs only when exactly one
        // permission was answered and it was granted. Otherwise the held intent, arg and view are
        // dropped.
        if (requestCode == 2) {
            // a launch that was waiting for this permission
            if (permissions.length == 1 && grantResults[0] == 0) {
                this.pendingLaunch.run();
            } else {
                this.pendingLaunch.reset();
            }
            return;
        }
        // Analytics result: 1 by default. Request 4 always reports -1, and request 5 reports -1
        // unless contacts access is now held. For example, a granted contacts request sends type 2
        // with result 1. Any other code returns without sending an event.
        int result = 1;
        AnalyticsEvent event;
        switch (requestCode) {
            case 4: {
                DefaultPrefManager.sInstance.setHasRequestedLocationPermission();
                AllAppsContainerView container = this.allAppsContainer;
                // The current query is rerun with the current search type and prediction setting,
                // so results refresh once location permission has been asked.
                if (container.searchController != null) {
                    BaseSearchController searchController = container.searchController;
                    if (searchController.resultController != null) {
                        searchController.resultController.update(searchController.getQuery(), true,
                                BaseSearchController.getSearchType(), DefaultPrefManager.sInstance.isPredictAppSwitchOn());
                    }
                }
                event = AnalyticsEvent.create("Branch_Permission_Click").put("type", 1);
                result = -1;
                break;
            }
            case 5: {
                DefaultPrefManager.sInstance.setHasRequestedContactPermission();
                boolean granted = PermissionUtils.hasContactsPermission(this);
                event = AnalyticsEvent.create("Branch_Permission_Click").put("type", 2);
                if (!granted) {
                    result = -1;
                }
                break;
            }
            default:
                return;
        }
        event.put("result", result).send();
    }

    public final boolean hasSceneScreen() {
        return getLoadedSceneScreen() != null;
    }

    /**
     * Returns null when no scene screen holder exists.
     */
    public final SceneScreen getSceneScreen() {
        return this.sceneScreenHolder != null ? this.sceneScreenHolder.getSceneScreen() : null;
    }

    /**
     * Slides the free-style tip layer away if it is fully in place (translationY 0), otherwise the
     * screen content. Either way it moves down by the screen content's height; with a 2000 px
     * content height the target translationY is 2000.
     */
    final void dismissOverlay() {
        boolean removeTip = false;
        ViewGroup screenContent = this.screenContent;
        if (this.freeStyleTipLayer != null && this.freeStyleTipLayer.getTranslationY() == 0.0f) {
            screenContent = this.freeStyleTipLayer;
        }
        if (screenContent == this.freeStyleTipLayer) {
            removeTip = true;
        }
        Animator animator = ObjectAnimator.ofFloat(screenContent, "translationY", this.screenContent.getHeight());
        // An effectively final copy that the listener can capture. Only the tip layer is detached
        // and reported when the animation ends.
        boolean removeTip2 = removeTip;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                if (removeTip2) {
                    ((ViewGroup) Launcher.this.freeStyleTipLayer.getParent()).removeView(Launcher.this.freeStyleTipLayer);
                    Launcher.this.onFreeStyleTipRemoved();
                }
            }
        });
        animator.start();
    }

    @Override
    public final void recreate() {
        // isActive is cleared before super.recreate. sPendingRestart is raised only once per armed
        // restartOnRecreate, because the flag is cleared right after.
        isActive = false;
        super.recreate();
        if (!Utilities.IS_LITE_VERSION && restartOnRecreate) {
            sPendingRestart = true;
            restartOnRecreate = false;
        }
    }

    public final void hideSceneScreen() {
        final SceneScreen sceneScreen = getSceneScreen();
        if (sceneScreen == null) {
            return;
        }
        // isHidingScene is set before the animations begin. The screen content is made visible
        // first so it shows beneath the scene as the scene slides up by its own height.
        isHidingScene = true;
        screenContent.setVisibility(View.VISIBLE);
        sceneScreen.prepareHide();
        Animator animator = ObjectAnimator.ofFloat(sceneScreen, "translationY", -sceneScreen.getHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // Only after the slide ends is the scene paused, marked not showing, reported and
                // removed, in that order.
                sceneScreen.pause();
                sceneScreen.showing = false;
                Launcher.this.onSceneScreenHidden();
                Launcher.this.removeSceneScreen(sceneScreen);
            }
        });
        animator.start();
        // Runs alongside the scene animation and returns the screen content to translationY 0.
        ObjectAnimator.ofFloat(screenContent, "translationY", 0.0f).start();
    }

    public final void setAllAppsButton(View allAppsButton) {
        this.allAppsButton = allAppsButton;
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        // A null options bundle is passed so both overloads share the error handling below.
        startActivityForResult(intent, requestCode, null);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public final void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        try {
            // Negative request codes return no result, so only non-negative ones mark the launcher
            // as waiting.
            if (requestCode >= 0) {
                isWaitingForResult = true;
            }
            super.startActivityForResult(intent, requestCode, options);
        } catch (ActivityNotFoundException e) {
            // handleActivityNotFound gets the component's package, or null for an implicit intent.
            // A toast is shown only if it does not handle the case.
            if (!handleActivityNotFound(intent.getComponent() != null ? intent.getComponent().getPackageName() : null)) {
                Toast.makeText(this, com.miui.home.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException e) {
            Toast.makeText(this, com.miui.home.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e("Launcher",
                    "Launcher does not have the permission to launch " + intent
                    + ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity.",
                    e);
        }
        // This sits after the try, so request 1002 sets the flag whether or not the start threw.
        if (requestCode == 1002) {
            mFromActivityResult = true;
        }
    }

    @Override
    public final void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
        // With no typed-text buffer, no search is started at all.
        if (pendingTitle == null) {
            return;
        }
        // After its text is taken, the buffer, its spans and its cursor are reset so the next keys
        // typed on home start a new query.
        if (initialQuery == null) {
            // use the keys typed on the home screen as the query
            initialQuery = pendingTitle.toString();
            pendingTitle.clear();
            pendingTitle.clearSpans();
            Selection.setSelection(pendingTitle, 0);
        }
        ((SearchManager) getSystemService("search")).startSearch(initialQuery, selectInitialQuery, getComponentName(), appSearchData, globalSearch);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // When a theme restart is needed, applyThemeConfig is posted and the rest of resume is
        // skipped, including the ON_RESUME lifecycle event.
        if (Utilities.needsRestart(this.homePackage)) {
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    Launcher.this.applyThemeConfig();
                }
            });
            return;
        }
        MainApplication.getCurrentDelegate().activityTracker.onLauncherResumed();
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        if (this.mCurrentState == State.WORKSPACE) {
            exitToWorkspace(false);
        } else if (this.mCurrentState == State.APPS) {
            showAppsView(false, false);
        } else if (this.mCurrentState == State.WIDGETS) {
        }
        this.mCurrentState = State.NONE;
        if (isInitialized) {
            this.isHomeHidden = false;
            mFromActivityResult = false;
            this.dragLayer.onLauncherResume();
            dispatchGadgetEvent(4);
            if (Utilities.supportsMamlThreadPause()) {
                MamlUtils.setGlobalThreadPause(false);
            }
            // A view must be focusable in touch mode to take focus in touch mode, so the flag is
            // switched on only long enough for requestFocus to move focus onto this view.
            this.defaultPositionView.setFocusableInTouchMode(true);
            this.defaultPositionView.requestFocus();
            this.defaultPositionView.setFocusableInTouchMode(false);
            this.isDualClockEnabled = false;
            isMultiWindowMode = false;
            isFolderOpenAllowed = isFolderShowing();
            // The action queue is re-attached to the workspace's handler each time the launcher
            // resumes.
            this.actionQueue.attach(this, this.workspace.getHandler());
            refreshOverlayState();
            releaseBackgroundTaskOnStop();
            this.badgeRefresher.refresh();
            // size() is read on each pass, so tasks appended while the loop runs also run before
            // the list is cleared.
            if (this.mOnResumeTasks.size() > 0) {
                for (int i = 0; i < this.mOnResumeTasks.size(); i++) {
                    this.mOnResumeTasks.get(i).run();
                }
                this.mOnResumeTasks.clear();
            }
            // Posted rather than run inline, so pending tasks execute after onResume returns.
            if (this.pendingRunnables.size() > 0) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Launcher.this.runPendingTasks();
                    }
                });
            }
            DefaultLauncherPresenter presenter = this.defaultLauncherHelper;
            if (!Utilities.isDefaultPromptDisabled() && !presenter.repository.isDefaultLauncher()) {
                // ask at most once a day to become the default launcher
                long lastShowTime = DefaultPrefManager.sInstance.getDailySettingDefaultLastShowtime();
                // A zero last-show time means no prompt yet. The current time is stored and
                // nothing is shown this time, so the first prompt comes on a resume at least a day
                // later.
                if (lastShowTime == 0L) {
                    DefaultPrefManager.sInstance.setDailySettingDefaultTime(System.currentTimeMillis());
                } else if (TimeUtils2.isOverOneDay(lastShowTime)) {
                    // The default-launcher query runs on the computation scheduler, and its result
                    // is handled on the main thread by an observer bound to the presenter's view.
                    presenter.queryDefaultLauncher().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DefaultLauncherPresenter$1(presenter, presenter.view));
                }
            }
            if (isAppsStateVisible()) {
                // By the IdleHandler contract, returning true from queueIdle keeps this handler
                // for later idle passes and returning false removes it, so dismissAllApps decides
                // whether it is called again.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public final boolean queueIdle() {
                        return Launcher.this.dismissAllApps();
                    }
                });
            }
            // A fingerprint dialog still showing from before is dismissed on return.
            if (this.fingerprintDialog != null && this.fingerprintDialog.dialog.isShowing()) {
                this.fingerprintDialog.dialog.dismiss();
            }
            if (this.overlayManager != null) {
                OverlayController controller = this.overlayManager;
                // Reconnects first when the device requires it, so the resumed bit is sent over
                // the new connection.
                if (DeviceConfig.isOverlayReconnectNeeded()) {
                    controller.reconnect();
                }
                if (!controller.destroyed) {
                    // the overlay is resumed again
                    controller.activityState |= 2;
                    if (controller.overlay != null && controller.windowAttrs != null) {
                        try {
                            if (OverlayController.serverVersion < 4) {
                                controller.overlay.onResume();
                            } else {
                                controller.overlay.setActivityState(controller.activityState);
                            }
                        } catch (RemoteException e) {
                        }
                    }
                }
            }
            BranchSearchManager.hideDeepViewDialog(getSupportFragmentManager());
            updateNewFeatureTag();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.windowFocused = hasFocus;
        if (isInitialized) {
            // Only when focus is lost while the screen is not interactive, which is screen off. If
            // exitToWorkspace reports false, the all-apps view is reset instead. An open folder is
            // closed unless in multi-window mode or back from request 1002. State 7 is entered
            // unless already in it or a drag is running.
            if (!hasFocus && !((PowerManager) MainApplication.getInstance().getSystemService("power")).isInteractive()) {
                if (!exitToWorkspace(false)) {
                    this.allAppsContainer.resetAllAppsState();
                }
                if (!isMultiWindowMode && isFolderShowing() && !mFromActivityResult) {
                    closeFolderAnimated(false);
                }
                if (isNotLoadingState() && !isInDragMode()) {
                    setState(7, null);
                }
            }
            if (fsGestureService == null) {
                postAsyncGadgetUpdate();
            } else {
                postFsGestureCallback();
                // The restore runnable is removed before being posted again, so repeated focus
                // gains leave one run pending, 300 ms after the last gain.
                if (hasFocus) {
                    this.handler.removeCallbacks(this.overlayRestoreRunnable);
                    this.handler.postDelayed(this.overlayRestoreRunnable, 300L);
                }
            }
            if (hasFocus) {
                applyFodLayout();
            }
            if (this.forceTouchLayer.isShowing() && !hasFocus) {
                this.forceTouchLayer.hide();
            }
            // The flag is cleared before posting, so refreshOnResume runs once for each restart
            // that recreate arms, and only while home is hidden.
            if (!Utilities.IS_LITE_VERSION && isHomeHidden && sPendingRestart) {
                sPendingRestart = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        Launcher.this.refreshOnResume();
                    }
                });
            }
        }
    }

    @Override
    public final boolean onSearchRequested() {
        // A search starts only from state 7, and true is always returned so the request counts as
        // handled.
        if (!isNotLoadingState()) {
            startSearch(null, false, null, true);
        }
        return true;
    }

    /**
     * Holds the activity weakly, so a queued bind does not keep a destroyed launcher alive; run
     * does nothing once it is collected. currentLoadingItem is set before configureWidget so the
     * configuration result can be matched to this widget.
     */
    static final class BindWorkspaceRunnable implements Runnable {
        PendingAppWidgetInfo info;
        WeakReference<Launcher> launcherRef;
        int appWidgetId;

        BindWorkspaceRunnable(Launcher launcher, int appWidgetId, PendingAppWidgetInfo info) {
            this.info = info;
            this.launcherRef = new WeakReference<>(launcher);
            this.appWidgetId = appWidgetId;
        }

        @Override
        public final void run() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.currentLoadingItem = info;
                launcher.configureWidget(info.providerInfo, appWidgetId);
            }
        }
    }

    /**
     * State codes read by these helpers: 7 is the code tested here, 8 and 10 are widget states,
     * and 9 is a transition state that also counts as an overlay state.
     */
    public final boolean isNotLoadingState() {
        return this.currentState != 7;
    }

    public final boolean isInWidgetsState() {
        return this.currentState == 8 || this.currentState == 10;
    }

    public final boolean isNotOverlayState() {
        return this.currentState != 7 && this.currentState != 9;
    }

    public final boolean isInTransitionState() {
        // isSwitchingToNormal counts as transitional even when the state code is not 9.
        return this.isSwitchingToNormal || this.currentState == 9;
    }

    public final void refreshOverlayState() {
        // Passes whether workspace swiping is allowed right now, so the overlay's state follows
        // the current launcher state.
        OverlayStateUpdater.update(this, isWorkspaceSwipeAllowed());
    }

    @Override
    public final void refreshGadgets() {
        GadgetManager.updateAll(this);
    }

    @Override
    public final void clearAllBindings() {
        // isWorkspaceLoading is raised before anything is torn down. Each gadget is stopped and
        // then destroyed before the list is emptied, so no gadget outlives its binding.
        isWorkspaceLoading = true;
        shortcutInfos.clear();
        widgetInfos.clear();
        gadgetInfos.clear();
        folderInfos.clear();
        for (Gadget gadget : gadgets) {
            gadget.onStop();
            gadget.onDestroy();
        }
        gadgets.clear();
        this.hotSeats.reset();
        Workspace workspace = this.workspace;
        // The workspace is reset once after its screen lists are emptied, and again after its
        // default and current screen ids are set to -1, meaning none.
        workspace.screenIds.clear();
        workspace.pendingScreens.clear();
        workspace.reset();
        loadedItems.clear();
        Workspace workspace2 = this.workspace;
        workspace2.defaultScreenId = -1L;
        workspace2.currentScreenId = -1L;
        workspace2.reset();
        HotSeats hotSeats = this.hotSeats;
        hotSeats.removeAllViews();
        // Views are removed and the hotseat is marked dirty so it is rebuilt on the next bind.
        hotSeats.dirty = true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (isInitialized) {
            this.workspace.onLauncherStart();
            InstallProgressUtils progressUtils = InstallProgressUtils.getInstance((Context) this);
            if (progressUtils.progressTracker != null) {
                ProgressTracker tracker = progressUtils.progressTracker;
                tracker.paused = false;
                // The pending keys are copied into a new list before being handed to the
                // background task, and the task is started only when there is something to
                // refresh.
                ArrayList pendingKeys = new ArrayList(tracker.pendingItems.keySet());
                if (!pendingKeys.isEmpty()) {
                    new ProgressTracker$1(tracker, pendingKeys).execute(new Void[0]);
                }
            }
            if (hasSceneScreen()) {
                getSceneScreen().resume();
            }
            WallpaperManager wallpaperManager = (WallpaperManager) getSystemService("wallpaper");
            if (wallpaperManager != null) {
                try {
                    // The current wallpaper info is compared by component with the one stored in
                    // onStop. A RuntimeException from the query is logged and startup goes on.
                    WallpaperInfo info = wallpaperManager.getWallpaperInfo();
                    // For example, no wallpaper info now but a stored one from onStop counts as a
                    // change, while null in both counts as none.
                    if (info == null ? this.mLastWallpaperInfo != null : (this.mLastWallpaperInfo == null
                            || !info.getComponent().equals(this.mLastWallpaperInfo.getComponent()))) {
                        this.themeUtils.onWallpaperChanged();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            dispatchGadgetEvent(1);
            // ensureYesterdayTimestamp and notifyNotificationListener run on every start once the
            // launcher is set up.
            ensureYesterdayTimestamp();
            ((DisplayManager) getApplicationContext().getSystemService("display")).registerDisplayListener(this.displayListener, null);
            notifyNotificationListener();
            mIsStarted = true;
            if (this.overlayManager != null) {
                // The overlay is reconnected on every start, not only when the device config asks,
                // as it does in onResume.
                this.overlayManager.reconnect();
            }
            // The all-apps view is refreshed only while it is not the visible state.
            if (!isAppsStateVisible()) {
                this.allAppsContainer.refreshAllAppsView();
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // As in onPause, the lifecycle event is dispatched before the isInitialized check.
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        if (isInitialized) {
            InstallProgressUtils progressUtils = InstallProgressUtils.getInstance((Context) this);
            if (progressUtils.progressTracker != null) {
                // Pausing the tracker stops progress updates until onStart clears the flag and
                // refreshes pending items.
                progressUtils.progressTracker.paused = true;
            }
            this.workspace.onLauncherStop();
            this.lastDateMillis = System.currentTimeMillis();
            if (hasSceneScreen()) {
                getSceneScreen().pause();
            }
            // Stored for the component comparison in the next onStart.
            this.mLastWallpaperInfo = ((WallpaperManager) getSystemService("wallpaper")).getWallpaperInfo();
            this.dragLayer.onLauncherStop();
            dispatchGadgetEvent(2);
            ((DisplayManager) getApplicationContext().getSystemService("display")).unregisterDisplayListener(this.displayListener);
            NotificationListener.onLauncherStop();
            if (this.overlayManager != null) {
                OverlayController controller = this.overlayManager;
                if (!controller.destroyed) {
                    // The connection is marked stopped and the started bit is cleared. Unlike
                    // pause and resume, the mask is sent whatever the server version.
                    controller.connection.setStopped(true);
                    // the overlay is no longer started
                    controller.activityState &= ~1;
                    if (controller.overlay != null && controller.windowAttrs != null) {
                        try {
                            controller.overlay.setActivityState(controller.activityState);
                        } catch (RemoteException e) {
                        }
                    }
                }
            }
            mIsStarted = false;
        }
    }

    /**
     * Base for Rx consumers of views. The private constructor limits subclasses to those nested
     * here.
     */
    abstract class ViewConsumer implements Consumer<View> {
        private ViewConsumer() {
        }
    }

    /**
     * onChange is delivered on the given handler's thread and forwarded to handleContentChange.
     */
    final class HandlerContentObserver extends ContentObserver {
        HandlerContentObserver(Handler handler) {
            super(handler);
        }

        @Override // android.database.ContentObserver
        public final void onChange(boolean z) {
            super.onChange(z);
            Launcher.this.handleContentChange();
        }
    }

    /**
     * Holds one deferred item launch. reset() is called from the constructor so it starts empty.
     */
    final class PendingLaunch implements Runnable {
        Intent intent;
        Object arg;
        View view;

        public PendingLaunch() {
            reset();
        }

        public final void reset() {
            this.intent = null;
            this.arg = null;
            this.view = null;
        }

        @Override // java.lang.Runnable
        public final void run() {
            if (this.intent != null) {
                // An intent that isIntentValidInQuickstep rejects returns before reset, so the
                // held intent, arg and view stay in place.
                if (!Launcher.this.isIntentValidInQuickstep(this.intent)) {
                    return;
                }
                // isBackHomeCancelled is set before the item activity is started.
                Launcher.this.isBackHomeCancelled = true;
                Launcher.this.startItemActivity(this.intent, this.arg, this.view);
            }
            reset();
        }
    }

    /**
     * Reacts only when progress differs from the last value seen. Exactly 1.0 marks the overlay
     * open and exactly 0.0 marks it closed, each refreshing overlay state. For example, 0.5 only
     * scrolls the workspace and leaves isOverlayOpened as it was.
     */
    public final class LauncherOverlayCallbacks implements OffsetListener {
        @Override
        public final void onOffsetChanged(float progress) {
            if (workspace != null && Float.compare(lastScrollProgress, progress) != 0) {
                Log.d("Launcher", "LauncherOverlayCallbacksImpl_onScrollChanged:" + progress);
                workspace.onOverlayScroll(progress);
                if (Float.compare(1.0f, progress) == 0) {
                    isOverlayOpened = true;
                    refreshOverlayState();
                } else if (Float.compare(0.0f, progress) == 0) {
                    isOverlayOpened = false;
                    refreshOverlayState();
                }
                lastScrollProgress = progress;
            }
        }
    }

    /**
     * Binder callback for app transition animations. It holds the launcher weakly.
     */
    static final class TransitionCallback extends IMiuiAppTransitionAnimationHelper.Stub {
        private WeakReference<Launcher> launcherRef;

        public TransitionCallback(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        @Override // com.miui.internal.transition.IMiuiAppTransitionAnimationHelper
        public final MiuiAppTransitionAnimationSpec getSpec(String str, int i) {
            // getShowingItemBitmap fills this rect. If the launcher has been collected, the spec
            // carries a null bitmap and an empty rect.
            Rect rect = new Rect();
            Launcher launcher = this.launcherRef.get();
            return new MiuiAppTransitionAnimationSpec(launcher != null ? launcher.getShowingItemBitmap(str, i, rect) : null, rect);
        }

        @Override // com.miui.internal.transition.IMiuiAppTransitionAnimationHelper
        public final void notifyMiuiAnimationEnd() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.onTransitionEnd();
            }
        }

        @Override // com.miui.internal.transition.IMiuiAppTransitionAnimationHelper
        public final void notifyMiuiAnimationStart() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.onTransitionStart();
            }
        }
    }

    /**
     * Views with transient state are skipped so that a view the framework is keeping for an
     * ongoing animation or selection is not reset under it.
     */
    final class SafeViewConsumer extends ViewAlphaConsumer {
        private SafeViewConsumer() {
            super();
        }

        @Override // com.miui.home.launcher.Launcher.ViewAlphaConsumer
        public final void resetView(View view) {
            if (view != null && !view.hasTransientState()) {
                super.resetView(view);
            }
        }

        @Override
        public final void accept(View view) throws Exception {
            resetView(view);
        }
    }

    /**
     * new Handler() binds to the constructing thread's Looper, so this must be created on a thread
     * that has one, and onChange runs there.
     */
    final class SettingsObserver extends ContentObserver {

        public SettingsObserver() {
            super(new Handler());
        }

        @Override // android.database.ContentObserver
        public final void onChange(boolean z) {
            Launcher.this.onSettingsChanged();
        }
    }

    /**
     * Returns a view to rest: running animations are cancelled, alpha and scale go back to 1, and
     * translation is zeroed only for views that implement Translatable.
     */
    final class ViewResetConsumer extends ViewConsumer {
        private ViewResetConsumer() {
            super();
        }

        @Override
        public final void accept(View view) throws Exception {
            if (view != null) {
                view.animate().cancel();
                view.setAlpha(1.0f);
                if (view instanceof Translatable) {
                    view.setTranslationY(0.0f);
                    view.setTranslationX(0.0f);
                }
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.invalidate();
            }
        }
    }

    public interface IconIndexProvider {
        int getIconIndex(ShortcutIcon icon);
    }

    /**
     * onResume acts only on WORKSPACE and APPS before resetting to NONE.
     */
    public enum State {
        NONE,
        WORKSPACE,
        WORKSPACE_SPRING_LOADED,
        APPS,
        APPS_SPRING_LOADED,
        WIDGETS,
        WIDGETS_SPRING_LOADED;
    }

    static final class CellSpan {
        public String title;
        /**
         * -1 means no cell has been assigned.
         */
        public int cellX = -1;
        public int cellY = -1;

        private CellSpan() {
        }
    }
}
