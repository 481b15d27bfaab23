/*
 * Runs the home-screen activity. It turns long clicks into workspace or folder drags, or into a
 * state change with a ripple. It handles home intents: double-press detection, locating an app's
 * icon, and returning to the default screen. It sends some options-menu items to the scene screen
 * and tears down shared launcher state in onDestroy. Nested helpers pass outside events back into
 * the activity: overlay scroll offsets, app-transition callbacks held through a weak reference,
 * settings changes, and one deferred activity start. If the shared LauncherCore already points to
 * another Launcher when this one is destroyed, onDestroy kills the process instead of releasing
 * that shared state.
 */
package com.miui.home.launcher;
import android.arch.lifecycle.LifecycleOwner;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import com.mi.android.globallaunches.commonlib.concurrent.AsyncThreadHelper;
import com.mi.android.globallaunches.commonlib.helper.CommonLibHelper;
import com.mi.globallauncher.branch.BranchSearchGuide;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.launcher.anim.TranslationAnimatable;
import com.miui.home.launcher.callbacks.StateCallbacks;
import com.miui.home.launcher.commercial.recommend.RecommendReceiver;
import com.miui.home.launcher.config.LauncherFlags;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.defaultlauncher.DefaultDialogs;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherContract;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetManager;
import com.miui.home.launcher.overlay.OffsetListener;
import com.miui.home.launcher.overlay.OverlayController;
import com.miui.home.launcher.overlay.OverlayServiceConnection;
import com.miui.home.launcher.pageindicators.PageIndicator;
import com.miui.home.launcher.popup.PopupContainerWithArrow;
import com.miui.home.launcher.drag.TouchState;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.upsidescene.SceneScreen$7;
import com.miui.home.launcher.util.ActionQueue;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import com.miui.launcher.utils.LauncherUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import io.reactivex.functions.Consumer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Launcher extends AppCompatActivity
        implements LifecycleOwner, View.OnClickListener,
        View.OnLongClickListener, DragController.DragListener, ItemIcon.IconCallback,
        StateCallbacks, LauncherModel.Callbacks,
        ThemeUtils.ThemeChangeListener,
        DefaultLauncherContract.Host {
    /**
     * Static so it outlives this instance; onDestroy records isChangingConfigurations() here and
     * reads it right away to decide whether to kill the process.
     */
    private static boolean sIsChangingConfig = false;
    /**
     * When set, any destroy caused by a configuration change kills the process, even on devices
     * without high pixel density.
     */
    private static boolean sFlagDebounce = false;

    /**
     * Sends each new overlay offset to the workspace. Only the exact values 1 and 0 change
     * isOverlayOpen, so 0.4 scrolls the workspace but leaves the open flag and overlay state as
     * they were, while 1.0 marks the overlay open and refreshes.
     */
    public final class LauncherOverlayCallbacks implements OffsetListener {
        @Override
        public final void onOffsetChanged(float offset) {
            // A repeated offset equal to lastScrollProgress is dropped, so no scroll or refresh
            // happens. While workspace is null the offset is not recorded either, so the first
            // offset after the workspace exists still gets through.
            if (workspace != null && Float.compare(lastScrollProgress, offset) != 0) {
                Log.d("Launcher", "LauncherOverlayCallbacksImpl_onScrollChanged:" + offset);
                workspace.onOverlayScroll(offset);
                if (Float.compare(1, offset) == 0) {
                    isOverlayOpen = true;
                    refreshOverlayState();
                } else if (Float.compare(0, offset) == 0) {
                    isOverlayOpen = false;
                    refreshOverlayState();
                }
                // Stored only after forwarding, so the next call with the same value is skipped.
                lastScrollProgress = offset;
            }
        }
    }

    /**
     * Binder stub called by the system app-transition helper. It holds the launcher only through a
     * weak reference, so the remote side never keeps a destroyed activity alive. Each method
     * checks for a cleared reference and then does nothing, or returns an empty spec.
     */
    static final class TransitionCallback extends IMiuiAppTransitionAnimationHelper.Stub {
        private WeakReference<Launcher> launcherRef;

        public TransitionCallback(Launcher launcher) {
            launcherRef = new WeakReference<Launcher>(launcher);
        }

        @Override
        public final MiuiAppTransitionAnimationSpec getSpec(String pkg, int taskId) {
            // If the launcher is gone, the spec carries a null icon and this still-empty rect.
            Rect rect = new Rect();
            Launcher launcher = launcherRef.get();
            Bitmap icon = launcher != null ? launcher.getShowingItemBitmap(pkg, taskId, rect) : null;
            return new MiuiAppTransitionAnimationSpec(icon, rect);
        }

        @Override
        public final void notifyMiuiAnimationEnd() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.onTransitionEnd();
            }
        }

        @Override
        public final void notifyMiuiAnimationStart() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.onTransitionStart();
            }
        }
    }

    public LauncherAppWidgetHost appWidgetHost;
    LauncherCore appState;
    private ThemeUtils broadcastReceiver2 = new ThemeUtils();
    public DragController dragController;
    public DragLayer dragLayer;
    WorkspaceThumbnailView workspaceThumbnailView;
    boolean isAnimating = false;
    /**
     * Items whose onRemoved() is called for each entry during onDestroy.
     */
    public ArrayList<ItemInfo> appWidgetInfos = new ArrayList<>();
    Background background;
    public Workspace workspace;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    public DeviceProfile2 contentProvider;
    public boolean isLoading = false;
    /**
     * Each folder's commercialProvider is destroyed in onDestroy.
     */
    public HashMap<Long, FolderInfo> folderInfos = new HashMap<>();
    /**
     * Last overlay offset passed to the workspace; used to drop duplicates.
     */
    float lastScrollProgress;
    public FolderCling folderCling;
    public DefaultLauncherPresenter defaultLauncherHelper;

    OverlayController overlayManager;
    private View fixedView;
    ActionQueue actionQueue;
    private BroadcastReceiver appWidgetHostReceiver;

    private ValueAnimator folderAnimator;
    private boolean isInitialized = false;

    DropTargetBar dropTargetBar;
    Handler handler = new Handler();
    /**
     * Atomic flag that gates unbindService in onDestroy, so the connection is only unbound when it
     * is marked as bound.
     */
    private AtomicBoolean isFsgServiceConnected = new AtomicBoolean(false);
    /**
     * Gates appWidgetHost.stopListening() in onDestroy.
     */
    private boolean isActivityVisible;
    private boolean isHomeHidden = false;

    /**
     * Collects typed keys in onKeyDown. Once it holds text, the key press becomes a search
     * request.
     */
    private SpannableStringBuilder pendingTitle = null;
    /**
     * While true, long clicks are swallowed and start nothing.
     */
    private boolean isDragging = false;

    abstract class ViewConsumer implements Consumer<View> {
        private ViewConsumer() {
        }
    }

    /**
     * Like AlphaResetConsumer, but leaves alone any view that reports transient state, so its
     * alpha stays unchanged.
     */
    final class SafeViewConsumer extends AlphaResetConsumer {
        private SafeViewConsumer() {
            super();
        }

        @Override
        public final void hideView(View view) {
            if (view != null && !view.hasTransientState()) {
                super.hideView(view);
            }
        }

        @Override
        public final void accept(Object object) {
            hideView((View) object);
        }
    }

    /**
     * Hides a view by setting its alpha to 0. The view keeps its layout space and stays in the
     * hierarchy. A null view is ignored.
     */
    class AlphaResetConsumer implements Consumer {
        private AlphaResetConsumer() {
        }

        public void hideView(View view) {
            if (view != null) {
                view.setAlpha(0.0f);
            }
        }

        @Override
        public void accept(Object obj) {
            hideView((View) obj);
        }
    }

    /**
     * Puts a view back to its resting look. The running animation is cancelled first so it cannot
     * overwrite the reset values afterwards. Translation is reset only for TranslationAnimatable
     * views; other views keep their translation.
     */
    final class ViewResetConsumer extends ViewConsumer {
        private ViewResetConsumer() {
            super();
        }

        @Override
        public final void accept(View view) {
            if (view != null) {
                view.animate().cancel();
                view.setAlpha(1.0f);
                if (view instanceof TranslationAnimatable) {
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
     * new Handler() binds to the looper of the thread that builds this observer, so onChange calls
     * to updateFromSettings() arrive on that thread.
     */
    final class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            Launcher.this.updateFromSettings();
        }

    }

    public interface IconIndexProvider {
        int getIconIndex(ShortcutIcon shortcutIcon);
    }

    /**
     * Holds one deferred item launch. run() starts it and clears the fields. If checkKeyguard
     * refuses, it returns before reset(), so the intent, arg and view are kept for a later run.
     */
    final class PendingLaunch implements Runnable {
        Intent intent;
        Object arg;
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
            if (intent != null) {
                if (!Launcher.this.checkKeyguard(intent)) {
                    return;
                }
                // Set before startItemActivity, so the flag is already true while the launch is
                // under way.
                Launcher.this.pendingLaunchStarted = true;
                Launcher.this.startItemActivity(intent, arg, view);
            }
            reset();
        }
    }

    /**
     * Changes are delivered on the handler passed in, then forwarded to
     * onObservedContentChanged().
     */
    final class HandlerContentObserver extends ContentObserver {
        HandlerContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Launcher.this.onObservedContentChanged();
        }
    }

    static final class CellSpan {
        public String title;
        /**
         * -1 in cellX and cellY means no cell has been assigned yet.
         */
        public int cellX = -1;
        public int cellY = -1;

        private CellSpan() {
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from showing, both before initialization and
        // while the menu is disabled.
        return isInitialized && !isMenuDisabled();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Runs before the isInitialized check, so the assistant view is detached even when setup
        // never finished.
        detachAssistantView();
        if (!isInitialized) {
            return;
        }
        for (FolderInfo folderInfo : folderInfos.values()) {
            folderInfo.commercialProvider.destroy();
        }
        unregisterFsGestureCallback();
        if (LauncherUtils2.needsCleanup()) {
            LauncherUtils2.cleanup(MainApplication.getInstance());
        }
        // Another Launcher instance owns the shared LauncherCore now. The process is killed and
        // none of the shared state below is cleared.
        if (appState.launcher != this) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        TextKeyListener.getInstance().release();
        ThemeUtils.release();
        LauncherCore core = appState;
        // The core's launcher reference is cleared before the loader is stopped.
        core.launcher = null;
        core.model.stopLoader();
        LauncherListenerRegistry registry = LauncherListenerRegistry.getInstance(core.context);
        // Holds the list's lock while notifying. The primary listener goes first, then each weakly
        // held listener that is still alive; collected references are skipped.
        synchronized (registry.listeners) {
            if (registry.primaryListener != null) {
                registry.primaryListener.onLauncherDestroyed();
            }
            for (WeakReference<LauncherListenerRegistry.Listener> reference : registry.listeners) {
                LauncherListenerRegistry.Listener listener = reference.get();
                if (listener != null) {
                    listener.onLauncherDestroyed();
                }
            }
        }
        LauncherListenerRegistry.getInstance(core.context).setLauncher((Launcher) null);
        RecommendReceiver.getInstance().launcher = null;
        CommonLibHelper commonLibHelper = core.commonLibHelper;
        commonLibHelper.listeners.clear();
        commonLibHelper.context.unregisterReceiver(commonLibHelper.receiver);
        if (isActivityVisible) {
            try {
                // A NullPointerException here is only logged, so the rest of the teardown still
                // runs.
                appWidgetHost.stopListening();
            } catch (NullPointerException e) {
                Log.w("Launcher", "problem while stopping AppWidgetHost during Launcher destruction", e);
            }
        }
        for (ItemInfo itemInfo : appWidgetInfos) {
            itemInfo.onRemoved();
        }
        // Posted to a background thread, so unregistering the observers may finish after onDestroy
        // returns.
        AsyncThreadHelper.post(() -> {
            unregisterObservers();
        });
        if (appWidgetHostReceiver != null) {
            unregisterReceiver(appWidgetHostReceiver);
        }
        if (broadcastReceiver2 != null) {
            unregisterReceiver(broadcastReceiver2);
        }
        unregisterThemeReceiver();
        dispatchGadgetEvent(6);
        // Saved before the kill decision below.
        sIsChangingConfig = isChangingConfigurations();

        AnimationHelper.cancelAll();
        GadgetManager.releaseAll();
        actionQueue.actions.clear();
        if (isFsgServiceConnected.get()) {
            // Unbinding a connection that is not bound makes the platform throw
            // IllegalArgumentException, which the flag check avoids.
            unbindService(fsGestureConnection);
        }

        // During a configuration change the process is killed if the debounce flag is set or the
        // device has high pixel density; otherwise the activity is simply recreated.
        if (sIsChangingConfig) {
            LauncherUtils2.onConfigurationChanging();
            if (sFlagDebounce || DeviceFlags.hasHighPixelDensity()) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        defaultLauncherHelper.disposables.dispose();
        FolderCling.clearCache();
        if (folderCling != null) {
            FolderCling folderCling = this.folderCling;
            // If a folder is still open, its recommendations are marked as no longer showing.
            if (folderCling.openFolder != null) {
                FolderInfo folderInfo2 = folderCling.getFolderInfo();
                if (folderInfo2 != null) {
                    folderInfo2.recommendManager.setShowing(false);
                }
            }
        }

        // A null token removes every pending callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null);
        if (overlayManager != null) {
            OverlayController overlayController = overlayManager;
            // The receiver and observer are unregistered only on the first teardown, which avoids
            // a second unregister. The destroyed flag and the nulled callback fields are applied
            // every time, dropping references to the activity, listener and window.
            if (!overlayController.destroyed) {
                overlayController.activity.unregisterReceiver(overlayController.packageReceiver);
                overlayController.contentResolver.unregisterContentObserver(overlayController.switchObserver);
            }
            overlayController.destroyed = true;
            if (overlayController.overlayCallback != null) {
                overlayController.overlayCallback.activity = null;
                overlayController.overlayCallback.listener = null;
                overlayController.overlayCallback.window = null;
                overlayController.overlayCallback = null;
            }
            overlayController.connection.unbind();
            // The static connection instance is cleared after unbinding.
            OverlayServiceConnection.instance = null;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (overlayManager != null) {
            OverlayController overlayController = overlayManager;
            if (!overlayController.destroyed) {
                // Drops the overlay service connection when the window goes away, unless the
                // controller was already destroyed.
                overlayController.setOverlayService(null);
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        // Only keys the framework left unhandled reach the typed-title buffer, and only while the
        // input method is not in fullscreen mode. Key code 66 is KeyEvent.KEYCODE_ENTER, which is
        // kept out.
        if (!handled && !((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).isFullscreenMode() && keyCode != 66) {
            boolean gotKey = TextKeyListener.getInstance().onKeyDown(workspace, pendingTitle, keyCode, event);
            // The first key that leaves pendingTitle non-null and non-empty turns into
            // onSearchRequested(), and its result replaces handled.
            if (gotKey && pendingTitle != null && pendingTitle.length() > 0) {
                return onSearchRequested();
            }
        }
        return handled;
    }

    @Override
    public final boolean onKeyShortcut(int i, KeyEvent keyEvent) {
        keyEvent.hasModifiers(4096);
        return super.onKeyShortcut(i, keyEvent);
    }

    @Override
    public final boolean onLongClick(View view) {
        // An ongoing drag takes the long press without starting anything.
        if (isDragging) {
            return true;
        }
        if (isInteractionBlocked()) {
            // Returning false here tells the framework the long click was not handled.
            return false;
        }
        // A page indicator (while sShowHotseat is on) or the fixed view opens the apps view
        // instead of a drag. The guide flag is passed inverted.
        if (LauncherFlags.sShowHotseat && (view instanceof PageIndicator) || (view == fixedView && fixedView != null)) {
            if (!isInteractionBlocked()) {
                showAppsView(true, !BranchSearchGuide.shouldShowGuide());
            }
            return true;
        }

        CellLayout.CellInfo cellInfo;
        // Shortcut views keep the clicked view and get no cell info. Other views are resolved to
        // the CellLayout they are or sit in, and the cell stored in that layout's tag replaces the
        // clicked view. A null cell there leads to the empty-area branch below.
        if (isShortcutView(view)) {
            cellInfo = null;
        } else {
            CellLayout cellLayout;
            if (view instanceof CellLayout) {
                cellLayout = (CellLayout) view;
            } else if (view.getParent() instanceof CellLayout) {
                cellLayout = (CellLayout) view.getParent();
            } else {
                cellLayout = null;
            }

            if (cellLayout != null) {
                cellInfo = (CellLayout.CellInfo) cellLayout.getTag();
                view = cellInfo.cell;
            } else {
                view = null;
                cellInfo = null;
            }
        }

        if (view != null) {
            workspace.performHapticFeedback(0, 1);
            // When locked cells are on, a hint is shown and no drag starts.
            if (DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn()) {
                LauncherUtils2.showCellsLockedHint(this);
                workspace.lockedHintShown = true;
                return true;
            }
            // If the binding map has more than one entry and contains this view's tag, the view is
            // animated instead of dragged. With a single entry, for example, the normal drag below
            // runs.
            if (bindingMap != null && !bindingMap.isEmpty() && bindingMap.containsKey(view.getTag()) && bindingMap.size() != 1) {
                animateViewTransition(view, false, null);
            } else {
                if (isShortcutView(view)) {
                    folderCling.getFolder().startDrag(view);
                } else {
                    Workspace ws = workspace;
                    View cellView = cellInfo.cell;
                    // Workspace drags start only when no folder is open. dragInfo is set before
                    // startDrag, while the screen id and the layout's drag start are recorded only
                    // if the drag really began.
                    if (!ws.launcher.isFolderShowing()) {
                        ws.dragInfo = cellInfo;
                        cellView.clearFocus();
                        cellView.setPressed(false);
                        TouchState touchState = PopupContainerWithArrow.getTouchState(cellView);
                        if (ws.dragController.startDrag(cellView, ws, 0, touchState)) {
                            CellLayout cellLayout2 = ws.getCurrentCellLayout();
                            ws.dragInfo.screenId = cellLayout2.getScreenId();
                            cellLayout2.onDragStart(cellView);
                        }
                        ws.invalidate();
                    }
                }
                if (view.getTag() instanceof ShortcutInfo2) {
                    ((ShortcutInfo2) view.getTag()).onLongClicked();
                }
                // After a drag starts on an item from the binding map, the pending shortcuts are
                // cleared.
                if (bindingMap != null && bindingMap.containsKey(view.getTag())) {
                    clearPendingShortcuts();
                }
            }
        }
        else {
            boolean isEmpty;
            Workspace ws = workspace;
            int edge = GridUtils.getEdgeMargin();
            // Both bounds are strict. With an edge margin of 50 and a screen height of 2000, a
            // touch at y=30 or y=1950 is ignored and y=1000 counts.
            if (ws.lastTouchY > edge && ws.lastTouchY < GridUtils.getScreenHeight() - edge) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }

            if (isEmpty) {
                // The state change and ripple happen only when isNotLoadingState() is false.
                if (!isNotLoadingState()) {
                    workspace.performHapticFeedback(0, 1);
                    setState(8, null);
                    // ripple from the touch point, relative to the background's position on screen
                    Background bg = background;
                    int[] location = new int[2];
                    bg.getLocationOnScreen(location);
                    bg.rippleView.setCircleColor(ThemeUtils.isDarkMode() ? bg.secondaryCircleColor : bg.primaryCircleColor);
                    // With the touch at (500, 900) and the background placed at (0, 100) on
                    // screen, the ripple is centred at (500, 800).
                    bg.rippleView.startAnimation(bg.touchX - location[0], bg.touchY - location[1]);
                    bg.rippleAnimator.start();
                }
            }
        }
        // Every path that gets this far reports the long click as handled, even when nothing
        // started.
        return true;
    }

    @Override
    public final boolean onMenuOpened(int featureId, Menu menu) {
        // Returns false in most cases, so the system menu does not open. Checks run in this order:
        // index 0 of the minus-one screen, blocked interaction, open folder or default-screen
        // preview. True is returned only when a scene screen exists; otherwise the menu key
        // switches state.
        if (minusOneScreen != null && minusOneScreen.getCurrentScreenIndex() == 0) {
            return false;
        }
        if (isInteractionBlocked()) {
            return false;
        }
        if (isFolderShowing() || defaultScreenPreview.showing) {
            return false;
        }
        if (hasSceneScreen()) {
            return true;
        }
        if (isNotOverlayState()) {
            setState(7, null);
        } else if (!isNotLoadingState()) {
            setState(8, null);
        }
        return false;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            if (intent.getExtras().getBoolean("android.intent.extra.FROM_HOME_KEY")) {
                // A pendingTime of 0 means no first press is waiting. With a 300 ms double-tap
                // timeout, presses at t=1000 and t=1200 count as a double press (200 <= 300) and
                // reset pendingTime to 0. A press at t=1500 after t=1000 instead becomes the new
                // first press.
                if (pendingTime == 0) {
                    pendingTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - pendingTime <= ((long) ViewConfiguration.getDoubleTapTimeout())) {
                    pendingTime = 0;
                    // Settings.Secure.getInt throws when the key is missing, and startActivity
                    // throws when nothing handles the intent. Both are logged and ignored.
                    try {
                        if (Settings.Secure.getInt(getContentResolver(), "key_double_home_availability") == 1) {
                            Intent intent1 = new Intent("com.miui.intent.action.DOUBLE_CLICK");
                            intent1.setPackage("com.miui.tsmclient");
                            intent1.putExtra("event_source", "com_miui_home");
                            startActivity(intent1);
                        }
                    } catch (Exception e) {
                        Log.d("Launcher", "startMiPay", e);
                    }
                } else {
                    pendingTime = System.currentTimeMillis();
                }
            }
        }
        if (defaultLauncherHelper != null) {
            DefaultLauncherPresenter helper = defaultLauncherHelper;
            if (intent.hasExtra("source_from")) {
                int intExtra = intent.getIntExtra("source_from", -1);
                // The analytics result is 1 when this launcher is the default home and -1
                // otherwise, reported only for intents that carry source_from.
                int i = helper.isDefaultHome() ? 1 : -1;
                AnalyticsEvent.create("Set_Default_Result").put("source", DefaultDialogs.getSourceName(intExtra)).put("result", i).track();
            }
        }
        isDualClockEnabled = true;
        // A blocked transition stops handling after the analytics and flag update but before any
        // MAIN-intent work.
        if (isTransitionBlocked()) {
            return;
        }
        if ("android.intent.action.MAIN".equals(intent.getAction())) {
            getWindow().closeAllPanels();
            isTransitioning = false;
            if (hideAppsDialog != null && hideAppsDialog.isShowing()) {
                hideAppsDialog.dismiss();
                hideAppsPlaceHolder.hide();
            }
            if (tipsPopup != null && tipsPopup.popupWindow.isShowing()) {
                tipsPopup.popupWindow.dismiss();
            }
            if (guideDialog != null && guideDialog.isShowing()) {
                guideDialog.dismiss();
            }
            BranchSearchManager.hideDeepViewDialog(getSupportFragmentManager());
            boolean locateSuccess = false;
            String locateApp = intent.getStringExtra("locate_app");
            // Locating goes ahead only when the app maps to exactly one shortcut for the current
            // user. Zero or several matches fall through to normal home handling.
            if (!TextUtils.isEmpty(locateApp)) {
                AbstractFloatingView.closeAllOpenViewsNoAnim(this);
                if (isFolderShowing()) {
                    closeFolderAnimated(false);
                }
                if (hasSceneScreen()) {
                    showSceneScreen();
                }
                if (isNotLoadingState()) {
                    setState(7, null);
                }
                ComponentName cn = toComponentName(locateApp);
                List<ShortcutInfo2> shortcutInfos = findShortcutsForComponent(cn, LauncherUtils.getUserId(android.os.Process.myUserHandle()));
                if (shortcutInfos != null && shortcutInfos.size() == 1) {
                    ShortcutInfo2 shortcutInfo = shortcutInfos.get(0);
                    if (shortcutInfo != null) {
                        FolderIcon folderIcon = getFolderIcon(shortcutInfo);
                        ItemInfo parentInfo = shortcutInfo;
                        if (folderIcon != null) {
                            parentInfo = (FolderInfo) folderIcon.getTag();
                        }
                        int index;
                        // An item outside container -101 is located on the screen of its parent,
                        // which is its folder if it has one. For container -101 the target is the
                        // current screen, or the next screen of another type when the current
                        // screen type is 2.
                        if (parentInfo.container != -101L) {
                            index = workspace.getScreenIndexById(parentInfo.screenId);
                        } else {
                            if (workspace.getCurrentScreenType() == 2) {
                                index = workspace.getNextTypeScreenIndex();
                            } else {
                                index = workspace.getCurrentScreenIndex();
                            }
                        }
                        boolean needScrollWorkspace = index != workspace.getCurrentScreenIndex();
                        int offset = getResources().getInteger(com.miui.home.R.integer.config_app_locate_interval);
                        // With a locate interval of 200, the reveal waits 500 ms, or 850 ms if the
                        // workspace must first scroll with a 350 ms snap. The scroll starts at 300
                        // ms, so the interval is left between the end of the scroll and the
                        // reveal.
                        int delay = offset + 300;
                        if (needScrollWorkspace) {
                            delay += workspace.getScreenSnapMaxDuration();
                        }
                        if (minusOneScreen != null && minusOneScreen.getCurrentScreenIndex() == 0) {
                            minusOneScreen.snapToScreen(1);
                        }
                        // an item inside a folder can only be located through its folder icon
                        boolean scheduled = true;
                        if (shortcutInfo.container == -100L || shortcutInfo.container == -101L) {
                            dragLayer.postDelayed(new Launcher$7(this, shortcutInfo), delay);
                        } else if (folderIcon != null) {
                            folderIcon.postDelayed(new Launcher$8(this, folderIcon, shortcutInfo, offset), delay);
                        } else {
                            scheduled = false;
                        }

                        if (scheduled) {
                            if (needScrollWorkspace) {
                                workspace.postDelayed(new Launcher$9(this, index), 300L);
                            }
                            // isAnimating makes later home presses skip closing open views and
                            // folders, so the reveal is not undone.
                            isAnimating = true;
                            locateSuccess = true;
                        }
                    }
                }
            }
            if (locateSuccess) {
                return;
            }

            // 0x400000: Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
            boolean shouldMoveToDefaultScreen = ((hasFocus && (intent.getFlags() & 0x400000) != 4194304) || intent.getBooleanExtra("ignore_bring_to_front", false));
            if (shouldMoveToDefaultScreen) {
                exitToWorkspace(true);
            } else {
                mCurrentState = State.WORKSPACE;
            }
            boolean fromRecents = intent.getBooleanExtra("filter_flag", false);
            // The rest runs only if the pause was under 100 ms ago or the intent is from recents
            // (filter_flag). A pause 50 ms ago continues; one 500 ms ago returns here.
            if (SystemClock.uptimeMillis() - mPauseTime > 100 && !fromRecents) {
                return;
            }
            if (hasSceneScreen()) {
                SceneScreen sceneScreen = getSceneScreen2();
                // The scene screen handles home first. If it declines, it snaps to the default
                // scene index.
                if (!sceneScreen.onHomePressed(true)) {
                    sceneScreen.screenView.snapToScreen(sceneScreen.sceneData.getSceneInfo().defaultScreenIndex, 0);
                }
            }
            // Removing the toggles view takes priority over all the other cleanup.
            if (hasTogglesView()) {
                removeTogglesView(true);
            } else if (shouldMoveToDefaultScreen) {
                if (widgetThumbnailContainer.getVisibility() != View.GONE) {
                    showWidgetThumbnails(false);
                }
                if (hideAppsPlaceHolder.getVisibility() != View.GONE) {
                    hideAppsPlaceHolder.hide();
                }
                if (defaultScreenPreview.getVisibility() != View.GONE) {
                    setDefaultPreviewShowing(false);
                }
                if (forceTouchLayer.isShowing()) {
                    forceTouchLayer.hide();
                } else {
                    isAllAppsVisible = dropTargetBar.isShowing();
                    boolean isFolderShowing = isFolderShowing();
                    // isDualClockEnabled was set true earlier in this method, so this check
                    // depends on whether a locate animation is running.
                    if (!isDualClockEnabled || !isAnimating) {
                        AbstractFloatingView.closeAllOpenViews(this, true);
                        if (isFolderShowing) {
                            closeFolderAnimated(true);
                        }
                    }

                    if (isNotLoadingState()) {
                        if (!isDualClockEnabled || !isAnimating) {
                            closeFolderAnimated(true);
                        }
                        // While the drop target bar was showing, the switch is delayed by the
                        // platform's medium animation duration. Otherwise the state changes right
                        // away.
                        if (isAllAppsVisible) {
                            workspace.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    switchToState(7);
                                }
                            }, (long) getResources().getInteger(android.R.integer.config_mediumAnimTime));
                        } else {
                            setState(7, null);
                        }
                    } else if (!isAllAppsVisible && !isFolderShowing) {
                        // With no folder or drop target bar showing, the minus-one screen is left
                        // first, then the workspace snaps to its default screen if it is not
                        // already there.
                        if (minusOneScreen != null && minusOneScreen.getCurrentScreenIndex() == 0) {
                            minusOneScreen.snapToScreen(1);
                        }
                        if (!workspace.isDefaultScreenShowing()) {
                            workspace.moveToDefaultScreen();
                        }
                    }
                }
            }
            if (overlayManager != null) {
                OverlayController overlayController = overlayManager;
                // mIsStarted is passed to the overlay service as 1 or 0.
                int started = this.mIsStarted ? 1 : 0;
                if (overlayController.overlayService != null) {
                    try {
                        overlayController.overlayService.closeOverlay(started);
                    } catch (RemoteException e) {
                        // the overlay service is gone, so there is nothing left to close
                    }
                }
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public final boolean onOptionsItemSelected(MenuItem item) {
        // With a scene screen, ids 2, 3 and 4 are handled here, tracked and consumed. Other ids,
        // and every id without a scene screen, go to the superclass and are tracked after it
        // returns.
        if (hasSceneScreen()) {
            SceneScreen sceneScreen = getSceneScreen2();
            boolean intercepted = false;
            switch (item.getItemId()) {
                case 2:
                    // Id 2 toggles scene edit mode in either direction.
                    if (sceneScreen.isInEditMode()) {
                        sceneScreen.exitEditMode(true);
                        intercepted = true;
                    } else {
                        sceneScreen.enterEditMode();
                        intercepted = true;
                    }
                    break;
                case 3:
                    // The reset confirmation is shown only when scene data exists, but the item
                    // counts as consumed either way.
                    if (sceneScreen.sceneData != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(sceneScreen.context);
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setTitle(android.R.string.dialog_alert_title);
                        builder.setMessage(sceneScreen.context.getString(com.miui.home.R.string.reset_scene_prompt));
                        builder.setCancelable(true);
                        builder.setNegativeButton(sceneScreen.context.getString(com.miui.home.R.string.cancel_action), null);
                        builder.setPositiveButton(sceneScreen.context.getString(com.miui.home.R.string.confirm_btn_label), new SceneScreen$7(sceneScreen));
                        builder.create().show();
                    }
                    intercepted = true;
                    break;
                case 4:
                    showSceneScreen();
                    intercepted = true;
                    break;
            }
            if (intercepted) {
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return true;
            }
        }
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

}
