/*
 * Hosts the home screen activity's model-binding callbacks, which clear, restore and finish
 * loading the workspace. It also handles the system app-transition hooks, sync of pinned deep
 * shortcuts with the platform, lock-screen provider checks and assorted view helpers.
 * clearWorkspace empties every screen before items are bound again, and onFinishRestore then
 * places items queued in pendingItems and applies any deferred instance state. onHomeReady does
 * its work only while the activity is still creating. workspaceItems and appInfoMap are each
 * locked on themselves, and readers copy them under that lock. isBackHomeCancelled is shared by
 * PendingLaunch, cancelBackHomeAnimation and the transition callbacks.
 */
package com.miui.home.launcher;
import android.arch.lifecycle.LifecycleOwner;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.Toast;
import com.mi.globallauncher.branch.BranchSearchGuide;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.PredictionModel;
import com.miui.home.launcher.commercial.cloudconfig.AdManager;
import com.miui.home.launcher.commercial.preinstall.ad.PreinstallFolderShortcutsAdapter;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherContract;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetAutoChangeService;
import com.miui.home.launcher.guide.NotificationGuideHelper;
import com.miui.home.launcher.overlay.OffsetListener;
import com.miui.home.launcher.shortcuts.DeepShortcutInfo;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.RxTimer;
import com.miui.home.launcher.util.UserAppUtils;
import com.miui.home.launcher.util.UserManagerCompat;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.home.settings.iconpack.IconPackManager;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import com.miui.launcher.utils.ContentProviderUtils;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MamlUtils;
import com.widget.CommonDialog;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class Launcher extends AppCompatActivity implements LifecycleOwner, View.OnClickListener,
        View.OnLongClickListener, DragController.DragListener, ItemIcon.Callbacks, ActivityFinisher.Exempt,
        LauncherModel.Callbacks, ThemeUtils.DarkModeListener, DefaultLauncherContract.Host {
    private static boolean sInitialized;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    public LauncherAppWidgetHost appWidgetHost;
    public IconLoader iconCache;
    public DeviceProfile2 contentProvider;
    public boolean isLoading = false;
    View pendingDropView = null;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    /**
     * Starting state value; canAcceptDrop treats the value 9 specially and leaves every other
     * value to the workspace.
     */
    int currentState = 7;
    /**
     * Set by BindWorkspaceRunnable just before configureWidget runs, so the item being configured
     * is recorded first.
     */
    ItemInfo currentLoadingItem = null;
    public ArrayList<ItemInfo> appWidgetInfos = new ArrayList<>();
    /**
     * Guarded by its own monitor; bindAppsAdded, reconcileShortcuts and getWorkspaceItems all copy
     * it under that lock and work on the copy.
     */
    private HashSet<ShortcutInfo2> workspaceItems = new HashSet<>();
    /**
     * Items held back until restore finishes; onFinishRestore adds each one to the workspace
     * container and then clears the list.
     */
    private ArrayList<ItemInfo> pendingItems = new ArrayList<>();
    /**
     * Keyed by folder id; onFinishRestore posts one Launcher$26 task per folder, and
     * pausePreinstallAdManagers walks the values.
     */
    public HashMap<Long, FolderInfo> folderInfos = new HashMap<>();
    /**
     * Locked on itself in removeFromCache and getAllAppInfos; entries are keyed by each AppInfo's
     * getKey().
     */
    private final HashMap<ComponentKey, AppInfo> appInfoMap = new HashMap<>();
    /**
     * True when the last lock-screen check was served by the ad provider; the next fallback
     * request receives it and then it is reset to false.
     */
    private boolean hasLockScreenAd = false;
    /**
     * Set only after appWidgetHost.startListening succeeds, so a failed start is tried again on
     * the next call.
     */
    private boolean isActivityVisible;
    /**
     * Stamped in clearWorkspace, which marks when a rebind of the workspace begins.
     */
    private long startTimeMillis;
    public NotificationGuideHelper branchGuide;
    /**
     * Held until onFinishRestore, which then hands it to the superclass restore so views exist
     * before their state is applied.
     */
    private Bundle pendingInstanceState;
    /**
     * When non-null at the end of restore, focus is moved to the current screen and the bundle is
     * dropped.
     */
    private Bundle savedState;
    public Workspace workspace;
    MinusOneScreenView minusOneScreen;
    DropTargetBar dropTargetBar;
    public HotSeats hotSeats;
    ForceTouchLayer forceTouchLayer;
    WorkspaceThumbnailView workspaceThumbnailView;
    Background background;
    public FolderCling folderCling;
    private Animation exitEditAnimation;
    private Animation enterEditAnimation;
    LauncherCore appState;
    public DeviceProfile currentDeviceProfile;

    /**
     * Forwards the overlay scroll offset to the workspace, but only when it differs from the last
     * one seen. isOverlayOpen changes only at the two ends: moving from 0.4 to 1.0 opens it,
     * moving back through 0.6 leaves it open, and it closes only on reaching 0.0. Each change at
     * an end also refreshes the overlay state.
     */
    public final class LauncherOverlayCallbacks implements OffsetListener {
        @Override
        public final void onOffsetChanged(float progress) {
            if (Launcher.this.workspace != null && Float.compare(Launcher.this.lastScrollProgress, progress) != 0) {
                Log.d("Launcher", "LauncherOverlayCallbacksImpl_onScrollChanged:" + String.valueOf(progress));
                Launcher.this.workspace.setOverlayProgress(progress);
                if (Float.compare(1.0F, progress) == 0) {
                    Launcher.this.isOverlayOpen = true;
                    Launcher.this.refreshOverlayState();
                } else if (Float.compare(0.0F, progress) == 0) {
                    Launcher.this.isOverlayOpen = false;
                    Launcher.this.refreshOverlayState();
                }

                // Stored only inside the change check, so a repeated value skips the whole block,
                // logging included.
                Launcher.this.lastScrollProgress = progress;
            }

        }
    }

    /**
     * Bridges the system transition helper to the launcher through a weak reference, which does
     * not keep the activity from being collected. Once the launcher is gone, getSpec returns a
     * spec with a null bitmap and an empty Rect, and both notifications are ignored.
     */
    static final class TransitionCallback extends IMiuiAppTransitionAnimationHelper.a_2 {
        private WeakReference<Launcher> launcherRef;

        public TransitionCallback(Launcher c) {
            this.launcherRef = new WeakReference<>(c);
        }

        @Override
        public final MiuiAppTransitionAnimationSpec getSpec(String packageName, int userId) {
            Rect outRect = new Rect();
            Bitmap b = null;
            Launcher c = this.launcherRef.get();
            if (c != null) {
                // getShowingItemBitmap fills outRect with the bounds of the icon shown for this
                // package and user.
                b = c.getShowingItemBitmap(packageName, userId, outRect);
            }

            return new MiuiAppTransitionAnimationSpec(b, outRect);
        }

        @Override
        public final void notifyMiuiAnimationEnd() {
            Launcher c = this.launcherRef.get();
            if (c != null) {
                c.onTransitionEnd();
            }

        }

        @Override
        public final void notifyMiuiAnimationStart() {
            Launcher c = this.launcherRef.get();
            if (c != null) {
                c.onTransitionStart();
            }

        }
    }

    /**
     * One-shot launch request whose fields are filled before it is posted. run starts the activity
     * only when an intent is set and canStartActivity agrees. The fields are cleared after a
     * launch or when no intent was set, but they are kept when canStartActivity refuses, because
     * that path returns before reset.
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

        @Override
        public final void run() {
            if (this.intent != null) {
                if (!Launcher.canStartActivity(Launcher.this, this.intent)) {
                    return;
                }

                // Marks the back-home animation as cancelled before launching, so a following
                // onTransitionStart flushes the pending callbacks instead of starting the
                // animation.
                Launcher.this.isBackHomeCancelled = true;
                Launcher.this.startItemActivity(this.intent, this.arg, this.view);
            }

            reset();
        }
    }

    /**
     * Deferred widget configuration holding only a weak reference to the launcher; nothing happens
     * if the activity has been collected before the task runs.
     */
    static final class BindWorkspaceRunnable implements Runnable {
        PendingAppWidgetInfo info;
        WeakReference<Launcher> launcherRef;
        int appWidgetId;

        BindWorkspaceRunnable(Launcher c, int appWidgetId, PendingAppWidgetInfo info) {
            this.info = info;
            this.launcherRef = new WeakReference<>(c);
            this.appWidgetId = appWidgetId;
        }

        @Override
        public final void run() {
            Launcher c = this.launcherRef.get();
            if (c != null) {
                c.currentLoadingItem = this.info;
                c.configureWidget(this.info.providerInfo, this.appWidgetId);
            }
        }
    }

    /**
     * Cell position with a title; -1 in cellX and cellY marks a position not yet set. The byte
     * constructor only forwards to the private one.
     */
    static final class CellSpan {
        public String title;
        public int cellX = -1;
        public int cellY = -1;

        private CellSpan() {
        }

        CellSpan(byte b) {
            this();
        }
    }

    /**
     * Adds newly installed apps to the screen, then refreshes deep shortcuts. Each item must have
     * an intent, and its component plus user must be among the launcher activities of every
     * package and user (null filters). Items that fail are only logged. Items that pass go to
     * addItemToScreen when their container is -101, using cellX as the position, and to
     * addItemAtPosition otherwise. Deep shortcuts from the added packages then get their disabled
     * flag recomputed.
     */
    private void bindAppsAdded(ArrayList<ShortcutInfo2> apps) {
        List<AppKey> availablePackages = UserAppUtils.getLauncherActivities(getApplicationContext(), (String) null, (UserHandle) null);
        Iterator<ShortcutInfo2> it = apps.iterator();
        while (it.hasNext()) {
            ShortcutInfo2 info = it.next();
            // AppKey matches on component and user together, so the same activity under another
            // profile does not count.
            if (info.intent == null || !availablePackages.contains(new AppKey(info.intent.getComponent(), info.getUser()))) {
                StringBuilder sb = new StringBuilder("bindAppsAdded : info.intent");
                String str = ",";
                Log.d("Launcher", sb.append(info.intent == null).append(str).append(availablePackages.toString()).toString());
            } else {
                // Drops any cached activity info before the item is placed.
                info.setActivityInfo((LauncherActivityInfo) null);
                Log.d("Launcher", "add item to launcher when bind apps added " + info.intent.getComponent());
                if (info.container == -101L) {
                    addItemToScreen(info, info.cellX, false, null);
                } else {
                    addItemAtPosition(info, info.screenId, info.container, info.cellX, info.cellY, null);
                }
            }
        }

        if (!LauncherUtils2.isGuideDisabled() && branchGuide != null) {
            branchGuide.showTipOnAppIcon(this);
        }
        // Posted to the workspace queue, so removal runs for every app in the list, skipped ones
        // too, after this bind pass returns.
        workspace.post(() -> removePackages(apps));
        // Refresh the disabled state of deep shortcuts that belong to the added packages.
        synchronized (this.workspaceItems) {
            // Snapshot taken under the lock; the loops below read only the copy.
            ArrayList<ShortcutInfo2> tmpWorkspaceItems = new ArrayList<>(this.workspaceItems);
            boolean withShortcuts = DeepShortcutManager.getInstance(this).isEnabled();
            LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(this);
            // Returning inside the synchronized block still releases the lock, so an empty
            // workspace simply ends the refresh.
            if (tmpWorkspaceItems.isEmpty()) {
                return;
            }

            // Every workspace item is checked against every added app, so the cost grows with
            // items times apps.
            for (int i = tmpWorkspaceItems.size() - 1; i >= 0; i--) {
                ShortcutInfo2 info = tmpWorkspaceItems.get(i);
                for (ShortcutInfo2 app : apps) {
                    if (info.isDeepShortcut() && TextUtils.equals(app.getPackageName(), info.getPackageName())) {
                        ApplicationInfo appInfo = launcherApps.getApplicationInfo(info.getPackageName(), 1 << 30, info.getUser());
                        if (appInfo != null) {
                            // Disabled when bit 30 of the app's flags is set or deep shortcuts are
                            // turned off. For example, with shortcuts off the result is true even
                            // when the bit is clear. Bit 1 of info.flags is then set or cleared,
                            // and updateStatus runs only when the state actually changed.
                            boolean disabled = (appInfo.flags & 1 << 30) != 0 || !withShortcuts;
                            if (info.isDisabled() != disabled) {
                                if (disabled) {
                                    info.flags |= 1;
                                } else {
                                    info.flags &= ~1;
                                }

                                info.updateStatus();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true in state 9 for every value of accepts except 7; in any other state the
     * workspace decides.
     */
    private boolean canAcceptDrop(int accepts) {
        if (this.currentState == 9) {
            return accepts != 7;
        } else {
            return this.workspace.canAcceptDrop();
        }
    }

    /**
     * The Boolean argument is unused and only fits the signature of an Rx consumer. A failed start
     * is swallowed and leaves isActivityVisible false.
     */
    private void startListening(Boolean unused) {
        if (!this.isActivityVisible) {
            try {
                this.appWidgetHost.startListening();
                this.isActivityVisible = true;
            } catch (Exception e) {
                // ignored
            }
        }

    }

    /**
     * Reads the message and discards it; used as an Rx error handler that does nothing else.
     */
    private static void ignoreError(Throwable e) {
        e.getMessage();
    }

    /**
     * Removes each info by its key under the map's lock; a key that is not present is passed over
     * by HashMap.remove.
     */
    private void removeFromCache(ArrayList<AppInfo> infos) {
        synchronized (this.appInfoMap) {
            for (int i = 0; i < infos.size(); i++) {
                this.appInfoMap.remove(infos.get(i).getKey());
            }

        }
    }

    /**
     * Loads a fresh icon from the app context and installs it only when it is non-null and the
     * icon currently held is not a MAML drawable. Returns whether the icon was replaced.
     */
    private boolean loadDrawableIfNeeded(ShortcutInfo2 info) {
        Drawable icon = info.loadIcon(this.appState.context);
        if (icon != null && !MamlUtils.isMamlDrawable(info.icon)) {
            info.icon = icon;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks the process state as killing before killing its own pid; the argument is unused and
     * only matches a consumer signature.
     */
    private static void killProcessIfNeeded(Boolean unused) {
        if (MainApplication.getProcessState().needKill()) {
            MainApplication.getProcessState().setKilling(true);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private static void logReloadClockError(Throwable e) {
        Log.e("Launcher.DualClock", "reloadClockIfNeed error.", e);
    }

    private void removePackages(ArrayList<ShortcutInfo2> apps) {
        for (ShortcutInfo2 info : apps) {
            removePackage(info.getPackageName());
        }
    }

    /**
     * Measures the view again at its current measured width and height in exact mode, then lays it
     * out at the origin, so a layout happens without waiting for the next pass; null is a no-op.
     */
    public static void performLayoutNow(View view) {
        if (view != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), 1073741824), View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), 1073741824));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }

    /**
     * Null-safe check that the item's type is 0.
     */
    private static boolean isOnDesktop(ShortcutInfo2 info) {
        return info != null && info.itemType == 0;
    }

    /**
     * Status 4 is set before the model rebinds the item, and the on-screen icon, if one exists, is
     * rebound with the updated info.
     */
    private void refreshItemIcon(ShortcutInfo2 info) {
        info.status = 4;
        LauncherModel.bindItem(this, info);
        ShortcutIcon shortcutIcon = info.getShortcutIcon();
        if (shortcutIcon != null) {
            shortcutIcon.bind(this, info);
        }
    }

    private static void ignoreFailure(Throwable e) {
    }

    private static void logStartLoaderError(Throwable e) {
        Log.d("Launcher", "startLoader", e);
    }

    /**
     * Entering edit mode plays the enter animation on the hotseat and makes it invisible, keeping
     * its layout space; leaving plays the exit animation and shows it again. The background is
     * switched first.
     */
    private void updateEditingModeViews(boolean editing) {
        if (editing) {
            this.background.setEnterEditingMode();
        } else {
            this.background.setExitEditingMode();
        }
        this.hotSeats.startAnimation(editing ? this.enterEditAnimation : this.exitEditAnimation);
        this.hotSeats.setVisibility(editing ? 4 : 0);
    }

    private static void logRegisterWidgetListenerError(Throwable e) {
        Log.d("Launcher", "tryToRegisterWidgetListener", e);
    }

    /**
     * With whenReady, performReload waits until runWhenReady fires; otherwise a reload is
     * scheduled with no delay.
     */
    private void requestReload(boolean whenReady) {
        if (whenReady) {
            runWhenReady(() -> performReload());
            return;
        }
        scheduleReload(0L);
    }

    // Update checks for a non-default lock screen provider are throttled unless forced.
    private Boolean checkLockScreenProvider(boolean force) {
        String provider = ThemeUtils.getProviderAuthority(this);
        // An empty authority or the none provider ends the check with FALSE and leaves the
        // timestamp alone.
        if (!TextUtils.isEmpty(provider) && !"com.miui.home.none_provider".equals(provider)) {
            if (!force && ThemeUtils.DEFAULT_PROVIDER_AUTHORITY.equals(provider)) {
                long currentTimeMillis = System.currentTimeMillis();
                long lastUpdateTime = ThemeUtils.getLastUpdateTime(this);
                int intervalMinutes = ThemeUtils.getUpdateIntervalMinutes(this);
                // Throttle window: with a 30 minute interval the limit is 1,800,000 ms, so a check
                // 10 minutes after the last one returns FALSE. A clock set back, where now is
                // earlier than the last time, skips the throttle.
                if (currentTimeMillis >= lastUpdateTime && currentTimeMillis - lastUpdateTime < intervalMinutes * 60000) {
                    return Boolean.FALSE;
                }
            }
            // The timestamp is saved before the existence check, so a missing provider also starts
            // a new throttle window.
            ThemeUtils.setLastUpdateTime(this, System.currentTimeMillis());
            if (!ContentProviderUtils.isProviderExists(this, Uri.parse("content://".concat(String.valueOf(provider))))) {
                return Boolean.FALSE;
            }
            // The ad provider is tried first with the ad flag false. If it reports an update, the
            // flag is set and the timestamp is zeroed, so the next unforced check passes the
            // throttle at once, because now minus 0 far exceeds any interval.
            if (!requestProviderUpdate("com.xiaomi.ad.LockScreenAdProvider", force, provider, false)) {
                // Fallback to the configured provider, passing whether the ad provider served the
                // previous check; the flag is cleared afterwards.
                boolean updated = requestProviderUpdate(provider, force, provider, this.hasLockScreenAd);
                this.hasLockScreenAd = false;
                return updated;
            }
            this.hasLockScreenAd = true;
            ThemeUtils.setLastUpdateTime(this, 0L);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    private static void logMigrateError(Throwable e) {
        Log.d("Launcher", "migrateData", e);
    }

    /**
     * Looks up the calendar activity on the computation scheduler and hands the result to
     * Launcher$45 on the main thread; errors go to logCalendarError.
     */
    static void queryCalendarActivity(Launcher launcher) {
        ComponentName name = new ComponentName("com.android.calendar", "com.android.calendar.homepage.AllInOneActivity");
        launcher.iconCache.appsRepository.queryActivity(name).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Launcher$45(launcher, name), e -> logCalendarError(e));
    }

    /**
     * Acts only when the lock wallpaper provider has changed: resets the lock wallpaper, then
     * broadcasts so the keyguard applies it.
     */
    static void applyLockScreenWallpaper(Launcher launcher) {
        if (ThemeUtils.isLockWallpaperProviderChanged()) {
            ThemeUtils.resetLockWallpaper((Context) launcher);
            launcher.sendBroadcast(new Intent("com.miui.keyguard.setwallpaper"));
        }
    }

    /**
     * Gadgets get event 3 before the list is cleared, so each current gadget receives it.
     * removeAllViewsInLayout empties each screen without asking for a layout per screen.
     */
    @Override
    public final void clearWorkspace() {
        this.startTimeMillis = System.currentTimeMillis();
        this.dispatchGadgetEvent(3);
        this.gadgets.clear();
        Workspace workspace = this.workspace;
        int screenCount = workspace.getScreenCount();

        for (int i = 0; i < screenCount; ++i) {
            workspace.getScreenAt(i).removeAllViewsInLayout();
        }
    }

    @Override
    public final void onFinishRestore() {
        // A layer that is gone becomes invisible here; onHomeReady later makes it visible and uses
        // that change to decide on the deferred folder animation.
        if (this.forceTouchLayer.getVisibility() == 8) {
            this.forceTouchLayer.setVisibility(4);
        }
        if (this.savedState != null) {
            if (!this.workspace.hasFocus()) {
                this.workspace.getCurrentScreen().requestFocus();
            }

            this.savedState = null;
        }

        // Instance state kept back during load is applied only now that the bound views exist, and
        // then dropped.
        if (this.pendingInstanceState != null) {
            super.onRestoreInstanceState(this.pendingInstanceState);
            this.pendingInstanceState = null;
        }

        // Each queued item is placed in container -100 at its saved screen and cell; the list is
        // cleared whether or not it held items.
        if (this.pendingItems.size() > 0) {
            Iterator<ItemInfo> pendingItemIterator = this.pendingItems.iterator();
            while (pendingItemIterator.hasNext()) {
                ItemInfo item = pendingItemIterator.next();
                this.addItemAtPosition(item, item.screenId, -100L, item.cellX, item.cellY, null);
            }
        }
        this.pendingItems.clear();
        System.currentTimeMillis();
        // One Launcher$26 task per folder is posted to the workspace, so the folder work runs
        // after this callback returns.
        Iterator<FolderInfo> folderInfoIterator = this.folderInfos.values().iterator();
        while (folderInfoIterator.hasNext()) {
            FolderInfo folder = folderInfoIterator.next();
            this.workspace.post(new Launcher$26(this, folder));
        }
    }

    @Override
    public final void refreshState() {
        this.ensureYesterdayTimestamp();
    }

    /**
     * Finishes the first load: refreshes grid, layout, hotseat, install-progress readiness,
     * gadgets, overlay and empty folders. Later calls do nothing once isCreating is false.
     */
    @Override
    public final void onHomeReady() {
        if (!this.isCreating) {
            return;
        }
        LauncherDataUtils.refreshIconGrid();
        this.homeDataCreateTime = DefaultPrefManager.sInstance.getLong("home_data_create_time_key", -1L);
        this.sendBroadcast(new Intent("com.miui.home.intent.action.UPDATE_WALLPAPER_SURFACE"));
        if (!LocaleInfo.p) {
            this.updateAppsInstallState(false);
        }

        this.workspace.refreshLayoutState();
        this.hotSeats.refresh();
        if (LauncherDataUtils.hasMisplacedIcons()) {
            Toast.makeText(this, this.getResources().getString(com.miui.home.R.string.toast_screen_icons_misplaced), 0).show();
        }

        InstallProgressUtils progressUtils = InstallProgressUtils.getInstance(this);
        if (progressUtils.context != null) {
            Intent intent = new Intent("launcher_progress_manager_ready");
            intent.addFlags(16777216);
            progressUtils.context.sendBroadcast(intent, "miui.permission.USE_INTERNAL_GENERAL_API");
            progressUtils.lastUpdateTime = 0L;
            if (progressUtils.readyListener != null) {
                progressUtils.readyListener.onReady();
            }
        }
        // Cleared here, after loading completes.
        this.pendingReload = false;
        GadgetAutoChangeService.start(this);
        this.refreshOverlayState();
        this.recycleEmptyFolders();
        this.workspace.refreshDisplay();
        // Collects a view through scheduleDeferredAction. That happens only when the force-touch
        // layer was not yet visible, a deferred item id is set and folder animation is wanted;
        // otherwise lastView stays null.
        ZoomInConsumer viewConsumer = new ZoomInConsumer((byte) 0);
        if (this.forceTouchLayer.getVisibility() != 0) {
            this.forceTouchLayer.setVisibility(0);
            new AlphaResetConsumer((byte) 0);
            if (-1L != this.deferredItemId && this.shouldAnimateFolder) {
                this.scheduleDeferredAction(viewConsumer);
            }
        }
        // With a captured view, refreshAfterWorkspaceLoad waits for that view's animation to end
        // and then removes the listener so it fires once; without one it runs right away.
        View view = viewConsumer.lastView;
        if (view != null) {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animator) {
                    Launcher.this.refreshAfterWorkspaceLoad();
                    view.animate().setListener(null);
                }
            });
        } else {
            this.refreshAfterWorkspaceLoad();
        }
        // On a tablet layout with no icon pack applied, refreshItems runs on the io scheduler once
        // RxTimer signals after waiting 2000; errors are only logged.
        if (LauncherUtils2.isTabletLayout() && !IconPackManager.isIconPackApplied()) {
            RxTimer.waitUntilReady(2000).observeOn(Schedulers.io())
                    .subscribe((Consumer<Boolean>) b -> refreshItems(b), (Consumer<Throwable>) e -> logDebugError(e));
        }
        LauncherUtils2.applyLauncher(this);
        if (LauncherUtils2.isTabletLayout()) {
            AdManager.AdManagerHolder.getInstance().onConfigUpdated();
        }
        this.updateNewFeatureTag();
    }

    /**
     * The page indicator tag is shown when either the branch guide is unseen and allowed, or quick
     * search has a new feature to show. The analytics event is sent only on a change from hidden
     * to shown, tracked by newFeatureTagShown.
     */
    public final void updateNewFeatureTag() {
        if ((LauncherUtils2.hasSeenNewFeature(this) || !BranchSearchGuide.shouldShowGuide())
                && !BranchSearchManager.sInstance.shouldShowNewFeatureForQuickSearch()) {
            this.workspace.getPageIndicator().setVisible(false);
            this.newFeatureTagShown = false;
        } else {
            this.workspace.getPageIndicator().setVisible(true);
            if (!this.newFeatureTagShown) {
                AnalyticsEvent.create("New_Feature_Tag_Show").send();
                this.newFeatureTagShown = true;
            }
        }

    }

    /**
     * Syncs workspace deep shortcuts with the platform. Matched shortcuts are updated, pinned ones
     * missing from the workspace are added, and workspace entries the platform no longer lists are
     * removed, each through LocaleInfo.b. Profiles that are locked are read for ids only, so their
     * entries are neither updated nor removed.
     */
    public final void reconcileShortcuts() {
        if (!LocaleInfo.a()) {
            return;
        }
        boolean shortcutsSupported = DeepShortcutManager.getInstance(this.appState.context).isEnabled();
        if (!shortcutsSupported) {
            return;
        }
        HashMap<String, ShortcutInfo2> existingKeys = new HashMap<>();
        synchronized (workspaceItems) {
            ArrayList<ShortcutInfo2> tmpWorkspaceItems = new ArrayList<>(workspaceItems);
            for (int i = tmpWorkspaceItems.size() - 1; i >= 0; i--) {
                final ShortcutInfo2 appInfo = tmpWorkspaceItems.get(i);
                if (14 == appInfo.itemType) {
                    // Key is the shortcut id followed by the user id; for example, id "note" for
                    // user 10 gives "note10".
                    String strId = appInfo.getShortcutId() + appInfo.getUserId();
                    existingKeys.put(strId, appInfo);

                }
            }
        }

        UserManagerCompat userManagerCompat = UserManagerCompat.getInstance(this);
        List<UserHandle> profiles = userManagerCompat.getUserProfiles();
        HashSet<Integer> validUsers = new HashSet<>();
        for (UserHandle user : profiles) {
            validUsers.add(LauncherUtils.getUserId(user));
            // Only unlocked profiles are queried; a locked profile's user id still goes into
            // validUsers above.
            if (userManagerCompat.isUserUnlocked(user)) {
                final List<DeepShortcutInfo> shortcuts = DeepShortcutManager.getInstance(this).getShortcutsForUser(user);
                for (DeepShortcutInfo si : shortcuts) {
                    String id = si.shortcutInfo.getId();
                    id += LauncherUtils.getUserId(si.shortcutInfo.getUserHandle());
                    boolean missingShortcut = true;
                    // Matched entries are removed from the map, so what remains after a profile's
                    // scan are entries the platform no longer reports.
                    if (existingKeys.containsKey(id)) {
                        ShortcutInfo2 realShortcutInfo = existingKeys.remove(id);
                        missingShortcut = false;
                        LocaleInfo.b(new SizeUtils(realShortcutInfo, null, si,
                                this, shortcutsSupported));
                    }
                    // Only pinned shortcuts absent from the workspace are added, using an intent
                    // built from the shortcut.
                    if (missingShortcut && si.shortcutInfo.isPinned()) {
                        Intent intent = LauncherUtils2.createShortcutIntent(si);
                        LocaleInfo.b(() -> addMissingDeepShortcut(intent, si));
                    }
                }
                // Leftovers belonging to this profile are scheduled for removal; they stay in the
                // map, and the final loop skips them because their user is valid.
                for (ShortcutInfo2 missing : existingKeys.values()) {
                    if (missing.getUserId() == LauncherUtils.getUserId(user)) {
                        LocaleInfo.b(new SizeUtils(null, missing,
                                null, this, shortcutsSupported));
                    }
                }
            }
        }

        // Entries whose user no longer exists among the profiles are removed here.
        for (ShortcutInfo2 missing : existingKeys.values()) {
            if (!validUsers.contains(missing.getUserId())) {
                LocaleInfo.b(new SizeUtils(null, missing, null,
                        this, shortcutsSupported));
            }
        }

    }

    /**
     * Besides setting the flag, pending callbacks are flushed only while a folder is opening.
     */
    public final void cancelBackHomeAnimation() {
        this.isBackHomeCancelled = true;
        if (this.folderOpening) {
            this.flushPendingCallbacks();
        }

    }

    /**
     * When cancelled, pending callbacks are flushed. Otherwise onBackHomeStart is posted and a
     * 1500 ms fallback finisher is armed; removing it first keeps a single pending copy.
     */
    public final void onTransitionStart() {
        if (this.isBackHomeCancelled) {
            this.flushPendingCallbacks();
        } else {
            this.handler.post(() -> onBackHomeStart());
            this.isBackHomeAnimated = false;
            this.handler.removeCallbacks(this.backHomeFinisher);
            this.handler.postDelayed(this.backHomeFinisher, 1500L);
        }
    }

    /**
     * Clears the cancel flag for the next transition and posts the finisher without waiting for
     * the fallback delay.
     */
    public final void onTransitionEnd() {
        this.isBackHomeCancelled = false;
        this.handler.post(this.backHomeFinisher);
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate without holding it.
     */
    public final ArrayList<ShortcutInfo2> getWorkspaceItems() {
        synchronized (this.workspaceItems) {
            return new ArrayList<>(this.workspaceItems);
        }
    }

    public final ArrayList<AppInfo> getAllAppInfos() {
        synchronized (this.appInfoMap) {
            return new ArrayList<>(this.appInfoMap.values());
        }
    }

    public final boolean isWidgetThumbnailShowing() {
        return this.widgetThumbnailContainer.getVisibility() == 0;
    }

    /**
     * True only when bindings are waiting and the workspace is not in the middle of loading.
     */
    public final boolean hasPendingBindings() {
        return !this.bindingMap.isEmpty() && !this.workspace.isLoadingSomething();
    }

    public final boolean isCreated() {
        return !this.isCreating;
    }

    /**
     * Counts as the apps state when either state field says APPS.
     */
    public final boolean isInAppsState() {
        return this.state == State.APPS || this.mCurrentState == State.APPS;
    }

    public final boolean isHideAppsPlaceHolderShowing() {
        return this.hideAppsPlaceHolder.getVisibility() == 0;
    }

    /**
     * Replaces the shown predictions with the fetched ones only when the prediction source matches
     * what is currently shown.
     */
    public final void updatePredictedApps() {
        PredictionModel provider = PredictionModel.getInstance();
        List<ComponentKey> mixedPredictions = this.allAppsContainer.getPredictedApps();
        if (provider.predictionSource.matches(mixedPredictions)) {
            this.allAppsContainer.setPredictedApps(PredictionModel.getInstance().getFetchedPredictions());
        }
    }

    public final boolean isEditModeTopMenuShowing() {
        return this.editModeTopMenu != null && this.editModeTopMenu.getVisibility() == 0;
    }

    /**
     * Bottom dialog dimmed to 0.6; OK goes to onResetHideAppsLock and cancel to onHideAppsClick.
     * The dialog is kept in hideAppsDialog.
     */
    public final void showCloseHideAppsDialog() {
        this.hideAppsDialog = CommonDialog.create(new CommonDialog.Builder(this).setDimAmount2(0.6F).setBottomGravity()
                .setTitle(com.miui.home.R.string.close_hide_apps_dialog_title)
                .setContentRes(com.miui.home.R.string.close_hide_apps_dialog_msg)
                .setPositiveButton(android.R.string.ok, this::onResetHideAppsLock)
                .setNegativeButton(android.R.string.cancel, this::onHideAppsClick).params);
        this.hideAppsDialog.show();
    }

    /**
     * Computes the remind type on the computation scheduler and handles it on the main thread;
     * errors go to logFingerprintError.
     */
    @SuppressLint("CheckResult")
    public final void checkFingerprintRemind() {
        Observable.fromCallable((Callable<Integer>) this::getFingerprintRemindType).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Integer>) this::handleFingerprintDialog,
                        (Consumer<Throwable>) e -> logFingerprintError(e));
    }

    /**
     * While the all-apps transition runs, the update is put off: after 5000 ms onLongChanged is
     * called on the main thread. Otherwise the current alphabetical list is set again on the
     * content view so categories are rebuilt.
     */
    public final void updateAppCategoryAfterUpdate() {
        if (this.allAppsTransitionController != null && this.allAppsTransitionController.isRunning()) {
            Observable.timer(5000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(l -> {
                this.onLongChanged(l);
            });
        } else {
            Log.i("Launcher", "updateAppCategoryAfterUpdate");
            if (this.allAppsContainer != null && this.allAppsContainer.getAlphabeticalAppsList() != null) {
                AllAppsContainerView allAppsContainerView = this.allAppsContainer;
                List<AppInfo> apps = this.allAppsContainer.getAlphabeticalAppsList().apps;
                allAppsContainerView.allAppsContentView.setApps(apps, null, null);
            }
        }
    }

    /**
     * recreating is set before recreate so code running during recreation can tell the restart was
     * forced.
     */
    public final void forceRecreate() {
        this.recreating = true;
        this.recreate();
    }

    /**
     * Pauses the ad manager of each folder whose adapter is a preinstall adapter; other folders
     * are left alone.
     */
    public final void pausePreinstallAdManagers() {
        for (FolderInfo folderInfo : this.folderInfos.values()) {
            if (folderInfo.adapter instanceof PreinstallFolderShortcutsAdapter) {
                ((PreinstallFolderShortcutsAdapter) folderInfo.adapter).manager.pause();
            }
        }
    }

    /**
     * Raw consumer that sets a view's alpha to 0; accept casts its argument, so an object that is
     * not a View fails the cast, while null is ignored.
     */
    class AlphaResetConsumer implements Consumer {

        private AlphaResetConsumer() {
        }

        AlphaResetConsumer(byte b) {
            this();
        }

        public void hideView(View view) {
            if (view != null) {
                view.setAlpha(0.0F);
            }
        }

        @Override
        public void accept(Object o) {
            hideView((View) o);
        }
    }

    /**
     * Same as its parent, but leaves alone any view that has transient state.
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
        public final void accept(Object o) {
            hideView((View) o);
        }
    }

    /**
     * Typed View consumer with no members of its own beyond the constructors.
     */
    abstract class ViewConsumer implements Consumer<View> {

        private ViewConsumer() {
        }

        ViewConsumer(byte b) {
            this();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the observer; each
     * change refreshes the add button state.
     */
    final class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            Launcher.refreshAddButtonState(Launcher.this);
        }
    }

    public interface IconIndexProvider {
        int getIconIndex(ShortcutIcon shortcutIcon);
    }

    /**
     * Overshoot curve with s = t - 1 and tension T: f = s²((T+1)s + T) + 1. At t=0 it gives 0 and
     * at t=1 it gives 1. At t=0.5, s = -0.5 and the bracket is 2.70158 × -0.5 + 1.70158 = 0.35079,
     * so f = 0.25 × 0.35079 + 1 ≈ 1.088, past the end value. The shared INSTANCE can be reused
     * because the tension never changes.
     */
    static final class OvershootInterpolator implements Interpolator {
        static final OvershootInterpolator INSTANCE = new OvershootInterpolator();
        private float tension = 1.70158F;

        public OvershootInterpolator() {
        }

        @Override
        public final float getInterpolation(float t) {
            float tension = this.tension;
            float shifted = t - 1.0F;
            return shifted * shifted * ((tension + 1.0F) * shifted + tension) + 1.0F;
        }
    }
}
