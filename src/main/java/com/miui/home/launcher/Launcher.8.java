/*
 * Part of the home-screen activity that binds model data to views and keeps them in step with the
 * database. Items are placed into the hotseat or a workspace cell, with a fallback search for a
 * vacant cell, and each placement is inserted, moved or modified in the database to match. Package
 * changes flow through bindAppsChanged, which holds the model lock, clears drag state and marks
 * changed items as updating around handleAppsChanged; that method prunes bound shortcuts, cached
 * app entries and widgets. The set of bound workspace shortcuts is shared state, guarded by
 * synchronizing on the set itself, and readers copy it before iterating. Scene screens are
 * inflated from free-style data and slid in from above, after which the normal screen content is
 * hidden. Nested helpers provide the app-transition callback, view-reset consumers, an
 * overshooting interpolator and content observers for badges and settings.
 */
package com.miui.home.launcher;
import android.arch.lifecycle.LifecycleOwner;
import io.reactivex.Observable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.launcher.badge.BadgeInfo;
import com.miui.home.launcher.compat.ActivityLaunchInfo;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.popup.PopupManager;
import com.miui.home.launcher.install.ProgressShortcutInfo;
import com.miui.home.launcher.shortcuts.DeepShortcutInfo;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.upsidescene.data.FreeStyle;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.MultiHashMap;
import com.miui.home.launcher.util.PackageStateUtils;
import com.miui.home.launcher.util.PackageUserKey;
import com.miui.home.launcher.view.TranslatableView;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import com.miui.launcher.utils.LauncherUtils;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Serves as the model's Callbacks, drag listener and click handler, so the bind and handle
 * overrides below receive results pushed from LauncherModel.
 */
public final class Launcher extends AppCompatActivity implements LifecycleOwner, View.OnClickListener,
        View.OnLongClickListener, DragController.DragListener, ItemIcon.SecondaryPressListener,
        ActivityFinisher.Exempt, LauncherModel.Callbacks, ThemeUtils.DarkModeListener,
        BaseAction.DefaultLauncherContract.Host {
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnailView;
    public LauncherAppWidgetHost appWidgetHost;
    public PopupManager popupManager;
    public boolean isLoading = false;
    private BroadcastReceiver broadcastReceiver;
    public DragController dragController;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    public FolderCling folderCling;
    FrameLayout sceneContainer;
    ScreenContent screenContent;
    private SceneHolder<SceneScreen> sceneScreenHolder;
    public HotSeats hotSeats;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    boolean isEditingThumbnails = false;
    /**
     * Set by startItemActivity to the info of the item being dragged, or null when the launch has
     * no drag object.
     */
    ItemInfo currentLoadingItem = null;
    LauncherModel mModel;
    public LauncherController controller;
    /**
     * Bound shortcut infos; every access here synchronizes on this set, and loops work on an
     * ArrayList copy so removals during a pass cannot disturb iteration.
     */
    private HashSet<ShortcutInfo2> workspaceItems = new HashSet<>();
    /**
     * Items that could not be placed while deferral was requested; addItemToScreen and addItemAt
     * append here instead of searching for a free cell.
     */
    private ArrayList<ItemInfo> pendingItems = new ArrayList<>();
    /**
     * Folder infos keyed by folder id; removeItemInfo drops the entry when a folder goes away.
     */
    public HashMap<Long, FolderInfo> folderInfos = new HashMap<>();
    /**
     * Runnables queued by postBindRunnable.
     */
    private ArrayList<Runnable> mOnResumeTasks = new ArrayList<>();
    /**
     * Static flag set to true whenever a scene screen is added.
     */
    private static boolean sFlagDebounce;
    /**
     * Starts on the workspace; animateStateChange overwrites it.
     */
    State state = State.WORKSPACE;
    PendingLaunch pendingLaunch = new PendingLaunch();

    /**
     * Binder callback for the system app-transition animation; it holds the activity only through
     * a WeakReference, so the callback does not keep a finished Launcher reachable.
     */
    static final class TransitionCallback extends IMiuiAppTransitionAnimationHelper.Stub {
        private WeakReference<Launcher> launcherRef;

        public TransitionCallback(Launcher launcher) {
            launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final MiuiAppTransitionAnimationSpec getSpec(String packageName, int userId) {
            Rect rect = new Rect();
            Launcher launcher = launcherRef.get();
            Bitmap bitmap = launcher != null ? launcher.getShowingItemBitmap(packageName, userId, rect) : null;
            return new MiuiAppTransitionAnimationSpec(bitmap, rect);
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

    /**
     * Works only on an icon that is attached to a parent and tagged with its FolderInfo. It
     * removes the view, deletes the folder row, unbinds the info and frees its cells, in that
     * order. Otherwise nothing changes and a stack trace is logged through the passed Throwable.
     */
    final void removeFolder(FolderIcon icon) {
        ViewGroup parent = (ViewGroup) icon.getParent();
        FolderInfo info = (FolderInfo) icon.getTag();
        if (parent != null && info != null) {
            parent.removeView(icon);
            LauncherModel.deleteFolderFromDatabase(this, info);
            this.removeItemInfo(info);
            fillEmptyCells((ItemInfo) info);
        } else {
            Log.d("Launcher", "removeFolder failed, parent:" + parent + ",info:" + info, new Throwable());
        }
    }

    /**
     * Records the new state, then refreshes the soft-input mode and posts the gesture callback.
     */
    final void animateStateChange(State newState) {
        this.state = newState;
        this.updateSoftInputMode();
        this.postFsGestureCallback();
    }

    /**
     * Runs under the bound-set lock so it cannot interleave with handleAppsChanged or
     * collectShortcuts. A shortcut with status 4 is also dropped from all apps.
     */
    public final void removeItemFromBinding(ShortcutInfo2 shortcut, boolean removeProgress) {
        synchronized (this.workspaceItems) {
            this.workspaceItems.remove(shortcut);
            if (shortcut.status == 4) {
                this.removeFromAllApps(shortcut);
            }

            // Only shortcuts carrying a progress tag touch install progress; the package's
            // progress entry is always cleared, but the progress manager forgets the shortcut only
            // when removeProgress is true and it is a ProgressShortcutInfo.
            if (!TextUtils.isEmpty(shortcut.progressTag)) {
                if (removeProgress && shortcut instanceof ProgressShortcutInfo) {
                    InstallProgressUtils progressUtils = InstallProgressUtils.getInstance((Context) this);
                    ProgressShortcutInfo progressInfo = (ProgressShortcutInfo) shortcut;
                    if (progressUtils.progressManager != null) {
                        progressUtils.progressManager.removeShortcut(progressInfo);
                    }
                }

                InstallProgressUtils.getInstance((Context) this).removeProgress(shortcut.getPackageName());
            }

        }
    }

    /**
     * Both branches use request code 1. An ActivityLaunchInfo is first tied to the cell layout of
     * its screen, when that screen exists, and then launches itself; every other case starts the
     * raw intent for a result.
     */
    final void startItemActivity(DragObject dragObject, Intent intent) {
        this.currentLoadingItem = dragObject == null ? null : dragObject.getCurrentDragInfo();
        if (this.currentLoadingItem != null && this.currentLoadingItem instanceof ActivityLaunchInfo) {
            CellLayout layout = this.workspace.getCellLayoutById(this.currentLoadingItem.screenId);
            if (layout != null) {
                this.currentLoadingItem.attachCellLayout(layout);
            }

            ((ActivityLaunchInfo) this.currentLoadingItem).launch(this, 1);
        } else {
            this.startActivityForResult(intent, 1);
        }

    }

    /**
     * Refreshes every bound copy of a deep shortcut matched by package, id and user; an empty id
     * ends the call at once. For each match it rebuilds the icon, takes the short label or else
     * the long one, and updates the suspend bit. It writes the item to the database and refreshes
     * its icon view, then notifies each containing folder once. The outer while(true) runs a
     * single pass and returns.
     */
    @Override
    public final void updateDeepShortcut(DeepShortcutInfo deepShortcut, boolean enabled) {
        String shortcutId = deepShortcut.shortcutInfo.getId();
        if (!TextUtils.isEmpty(shortcutId)) {
            List<ShortcutInfo2> matches = this.findWorkspaceItems(deepShortcut.shortcutInfo.getPackage(), shortcutId,
                    LauncherUtils.getUserId(deepShortcut.shortcutInfo.getUserHandle()));
            if (!matches.isEmpty()) {
                ArrayList folderIds = new ArrayList();
                Iterator iterator = matches.iterator();

                while (true) {
                    boolean changed;
                    while (iterator.hasNext()) {
                        ShortcutInfo2 shortcut = (ShortcutInfo2) iterator.next();
                        changed = false;
                        Bitmap bitmap = LauncherIcons.createShortcutIcon(deepShortcut, this, true);
                        if (bitmap != null) {
                            shortcut.setIconBitmap(bitmap);
                            changed = true;
                        }

                        CharSequence label;
                        // Short label wins; when both labels are empty the title is left as it
                        // was.
                        if (TextUtils.isEmpty(deepShortcut.shortcutInfo.getShortLabel())) {
                            label = deepShortcut.shortcutInfo.getLongLabel();
                        } else {
                            label = deepShortcut.shortcutInfo.getShortLabel();
                        }

                        if (!TextUtils.isEmpty(label)) {
                            shortcut.setTitle(label, this.getApplicationContext());
                            changed = true;
                        }

                        boolean suspendChecked;
                        // With suspend support, a disabled shortcut of item type 14 gets bit 1 set
                        // directly. Any other shortcut mirrors the suspended flag of the activity
                        // its intent resolves to. Example: flags with that bit set turn
                        // runtimeStatusFlags 0 into 1, and a clear bit turns 3 into 3 & ~1 = 2. If
                        // the intent is null or resolves to nothing, the flags stay untouched.
                        if (LauncherUtils2.supportsSuspend) {
                            if (!enabled && shortcut.itemType == 14) {
                                shortcut.runtimeStatusFlags |= 1;
                            } else {
                                ApplicationInfo appInfo = null;
                                if (shortcut.intent != null) {
                                    LauncherActivityInfo activityInfo = LauncherAppsCompat
                                            .getInstance(MainApplication.getInstance())
                                            .resolveActivity(shortcut.intent, shortcut.getUser());
                                    if (activityInfo != null) {
                                        appInfo = activityInfo.getApplicationInfo();
                                    }
                                }

                                if (appInfo != null) {
                                    // ApplicationInfo.FLAG_SUSPENDED
                                    if ((appInfo.flags & 0x40000000) != 0) {
                                        shortcut.runtimeStatusFlags |= 1;
                                    } else {
                                        shortcut.runtimeStatusFlags &= ~1;
                                    }
                                }
                            }

                            suspendChecked = true;
                        } else {
                            suspendChecked = false;
                        }

                        // Whenever suspend support is on, suspendChecked is true, so every match
                        // is rewritten; without it, only matches whose icon or title changed are
                        // written.
                        if (suspendChecked || changed) {
                            LauncherModel.updateItemInDatabase(this.getApplicationContext(), shortcut);
                            ShortcutIcon icon = shortcut.getIconView();
                            if (icon != null) {
                                icon.updateInfo(this, shortcut);
                            }
                        }

                        // Collecting distinct container ids means a folder holding several
                        // matching shortcuts gets one listener notification rather than one per
                        // shortcut.
                        if (shortcut.isInFolder() && !folderIds.contains(shortcut.container)) {
                            folderIds.add(Long.valueOf(shortcut.container));
                        }
                    }

                    if (folderIds.size() > 0) {
                        iterator = folderIds.iterator();

                        while (iterator.hasNext()) {
                            Long folderId = (Long) iterator.next();
                            FolderInfo folder = this.getFolder(folderId.longValue());
                            if (folder != null) {
                                folder.notifyListener();
                            }
                        }
                    }

                    return;
                }
            }
        }

    }

    /**
     * Expects folder.listener to be set, since it is called without a null check after the info is
     * unbound.
     */
    final void removeItemInfo(FolderInfo folder) {
        this.folderInfos.remove(Long.valueOf(folder.id));
        folder.unbind();
        folder.listener.onFolderRemoved();
    }

    /**
     * The screen goes in at index 0 with match-parent size and becomes the first drop target. It
     * starts shifted up by the content height, fully above view. The posted runnable animates
     * translationY back to 0, and on completion hides the regular content (4 is INVISIBLE) and
     * clears isAnimating before the shown and animation-end hooks run. The overlay is dismissed as
     * soon as the animation starts.
     */
    final void addSceneScreen(SceneScreen screen) {
        sFlagDebounce = true;
        sceneContainer.addView(screen, 0, new FrameLayout.LayoutParams(-1, -1));
        dragController.insertDropTarget(0, screen);
        screen.prepareForShow();
        screen.setTranslationY(-screenContent.getHeight());
        // Posting defers the animation to the screen's message queue, after the addView and
        // prepareForShow calls above have run.
        screen.post(new Runnable() {
            @Override
            public final void run() {
                Animator animator = ObjectAnimator.ofFloat(Launcher.this.getSceneScreen2(), "translationY",
                        new float[]{0.0F});
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator finishedAnimator) {
                        SceneScreen sceneScreen = Launcher.this.getSceneScreen2();
                        Launcher.this.screenContent.setVisibility(4);
                        sceneScreen.isAnimating = false;
                        Launcher.this.onSceneScreenShown();
                        sceneScreen.setVisibilityState(4);
                        Launcher.this.onSceneScreenAnimationEnd();
                    }
                });
                animator.start();
                Launcher.this.dismissOverlay();
            }
        });
    }

    @Override
    public final void applySceneData(FreeStyle freeStyle) {
        if (freeStyle == null) {
            this.dismissOverlay();
            this.screenContent.setVisibility(0);
            this.screenContent.setTranslationY(0.0F);
        } else {
            SceneScreen screen = (SceneScreen) LayoutInflater.from(this)
                    .inflate(com.miui.home.R.layout.free_style_scene_screen, null);
            screen.setLauncher(this);
            screen.setFreeStyle(freeStyle);
            screen.setDragController(this.dragController);
            this.sceneScreenHolder = new SceneHolder<>(screen, DeviceFlags.hasHighPixelDensity() ? 2 : 3);
            this.addSceneScreen(screen);
        }

    }

    @Override
    public final void bindKeyMap(MultiHashMap<ComponentKey, String> keyMap, String key) {
        this.popupManager.shortcutKeyMap = keyMap;
        Observable.fromCallable((Callable<Boolean>) () -> checkKeyMap(keyMap, key)).subscribeOn(Schedulers.io())
                .subscribe((Consumer<Boolean>) checked -> onKeyMapChecked(checked),
                        (Consumer<Throwable>) error -> logShortcutError(error));
    }

    /**
     * Acts only on item type 5. The first gadget whose tag equals the item is stopped, destroyed
     * and its widget id released, unless that id is -1. The item's view is removed from the
     * workspace even when no live gadget is found.
     */
    public final void removeGadget(ItemInfo item) {
        if (item.itemType == 5) {
            Gadget found = null;
            Iterator<Gadget> iterator = this.gadgets.iterator();

            while (iterator.hasNext()) {
                Gadget gadget = iterator.next();
                if (gadget.getTag().equals(item)) {
                    found = gadget;
                    break;
                }
            }

            if (found != null) {
                this.gadgets.remove(found);
                found.onStop();
                found.onDestroy();
                int appWidgetId = ((GadgetInfo) item).appWidgetId;
                if (appWidgetId != -1) {
                    this.appWidgetHost.deleteAppWidgetId(appWidgetId);
                }
            }

            this.workspace.removeItemView(item);
        }

    }

    /**
     * Tries the hotseat first by writing container -101, screen -1, the given cellX and cellY -1.
     * It succeeds while the hotseat screen count is within the configured limit and HotSeats
     * accepts the item; an unsaved item (id -1) is inserted into the database before binding.
     * Otherwise a deferred item is queued without running onAdded, and any other item falls back
     * to addItemAt on container -100, screen -1, cell (0, 0), which will search for a vacant cell.
     */
    public final void addItemToScreen(ItemInfo item, int cellX, boolean deferred, Runnable onAdded) {
        item.container = -101L;
        item.screenId = -1L;
        item.cellX = cellX;
        item.cellY = -1;
        if (this.hotSeats.getScreenCount() <= DeviceConfig.getHotseatScreenLimit() && HotSeats.canAccept(item)) {
            if (item.id == -1L) {
                mModel.addItemToDatabase(this, item);
            }

            this.addItem(item, true);
            if (onAdded != null) {
                onAdded.run();
            }

        } else {
            if (deferred) {
                this.pendingItems.add(item);
            } else {
                this.addItemAtPosition(item, -1L, -100L, 0, 0, onAdded);
            }

        }
    }

    public final void addItemAtPosition(ItemInfo item, long screenId, long container, int cellX, int cellY,
                                        Runnable onAdded) {
        this.addItemAt(item, screenId, container, cellX, cellY, false, onAdded);
    }

    /**
     * Writes the requested position into the item, then snapshots it so a later vacant-cell search
     * can be detected by comparing positions. The retry runnable re-enters with the same arguments
     * and is handed to findVacantPosition for placements it resolves later.
     */
    public final void addItemAt(final ItemInfo item, final long screenId, final long container, final int cellX,
                                final int cellY, final boolean deferred, final Runnable onAdded) {
        Runnable retry = new Runnable() {
            @Override
            public final void run() {
                Launcher.this.addItemAt(item, screenId, container, cellX, cellY, deferred, onAdded);
            }
        };
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        ItemInfo original = item.copy();
        // If the cell is taken, a deferred item is queued and the call ends. Otherwise a vacant
        // position is searched: null means no room, so the item's row is deleted and onAdded never
        // runs.
        if (!this.workspace.canPlaceItem(item)) {
            if (deferred) {
                this.pendingItems.add(item);
                return;
            }

            Workspace.VacantPosition position = this.workspace.findVacantPosition(item, retry);
            if (position == null) {
                LauncherModel.deleteItemFromDatabase(this, item);
                return;
            }

            // Long.MAX_VALUE marks a placement that will be retried later
            if (position.screenId == Long.MAX_VALUE) {
                return;
            }

            // A found position always lands on container -100 and gets a fresh update time.
            // Example: a request for screen 3 cell (2, 1) that is occupied, resolved to screen 4
            // cell (0, 0), now differs from the snapshot, so the move branch below writes it.
            item.cellX = position.cellX;
            item.cellY = position.cellY;
            item.screenId = position.screenId;
            item.container = -100L;
            item.lastUpdateTime = DeviceConfig.getUpdateTime();
        }

        // An id of -1 means no row exists yet, so it is inserted; an existing row is moved when
        // the position changed and modified otherwise.
        if (item.id == -1L) {
            mModel.addItemToDatabase(this, item);
        } else if (!isSamePosition(item, original)) {
            LauncherModel.moveItemInDatabase(this, item, item.container, item.screenId, item.cellX, item.cellY);
        } else {
            LauncherModel.modifyItemInDatabase(this, item);
        }

        // Gadgets and app widgets need their own host setup; every other item goes through addItem
        // with its second argument false.
        if (item instanceof GadgetInfo) {
            this.addGadget((GadgetInfo) item, false);
        } else if (item instanceof LauncherAppWidgetInfo) {
            this.addAppWidget((LauncherAppWidgetInfo) item);
        } else {
            this.addItem(item, false);
        }

        if (onAdded != null) {
            onAdded.run();
        }

    }

    public final void postBindRunnable(Runnable runnable) {
        this.mOnResumeTasks.add(runnable);
    }

    /**
     * Copies the bound set under its lock and keeps only item type 14 shortcuts of the given user
     * and package, keyed by deep shortcut id. The loop runs from the end of the copy, so if two
     * shortcuts share an id, the later put wins: the one nearest the start of the copy.
     */
    public final void collectShortcuts(String packageName, int userId, HashMap<String, ShortcutInfo2> result) {
        synchronized (this.workspaceItems) {
            ArrayList<ShortcutInfo2> items = new ArrayList<>(this.workspaceItems);

            for (int index = items.size() - 1; index >= 0; --index) {
                ShortcutInfo2 shortcut = items.get(index);
                if (shortcut.itemType == 14 && shortcut.getUserId() == userId
                        && packageName.equals(shortcut.getPackageName())) {
                    result.put(shortcut.getDeepShortcutId(), shortcut);
                }
            }

        }
    }

    @Override
    public final void bindScreens(ArrayList<HomeIntentFactory.ScreenInfo> screens) {
        Workspace workspace = this.workspace;
        if (screens != null) {
            ArrayList<Integer> screenOrders = new ArrayList<>();

            for (int index = 0; index < screens.size(); ++index) {
                HomeIntentFactory.ScreenInfo screen = screens.get(index);
                workspace.screenIds.add(Long.valueOf(screen.screenId));
                workspace.screenTypes.put(screen.screenId, screen.screenType);
                screenOrders.add(Integer.valueOf(screen.screenOrder));
            }

            workspace.addScreens(screenOrders);
            workspace.defaultScreenId = workspace.preferenceHolder.getPreferences()
                    .getLong("pref_default_screen", -1L);
            if (workspace.defaultScreenId == -1L) {
                workspace.defaultScreenId = PreferenceManager.getDefaultSharedPreferences(workspace.mContext)
                        .getLong("pref_default_screen", -1L);
                workspace.setDefaultScreenId(workspace.defaultScreenId);
            }

            if (!workspace.screenIds.contains(workspace.defaultScreenId) && workspace.screenIds.size() > 0) {
                workspace.defaultScreenId = workspace.screenIds.get(0).longValue();
                workspace.setDefaultScreenId(workspace.defaultScreenId);
            }

            workspace.setCurrentScreenById(workspace.defaultScreenId);
        }

        // Runs even when screens is null: every cell layout whose screen has no content is set to
        // GONE (8).
        for (int index = 0; index < this.workspace.getScreenCount(); ++index) {
            long screenId = this.workspace.getScreenIdByIndex(index);
            if (!this.workspace.hasScreenContent(screenId)) {
                this.workspace.getCellLayoutAt(index).setVisibility(8);
            }
        }

    }

    @Override
    public final void handleAppsChanged(ArrayList<PackageChanges.RemovedPackage> removedPackages,
                                        ArrayList<ShortcutInfo2> addedShortcuts, Intent intent) {
        boolean packageAdded;
        // For a package-added intent every incoming shortcut is given status 4 before the removal
        // pass.
        if (intent != null && "android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            for (int index = 0; index < addedShortcuts.size(); ++index) {
                addedShortcuts.get(index).status = 4;
            }

            packageAdded = true;
        } else {
            packageAdded = false;
        }

        synchronized (this.workspaceItems) {
            ArrayList<ShortcutInfo2> items = new ArrayList<>(this.workspaceItems);
            // With no bound items, no removed packages and no added shortcuts there is nothing to
            // do, so this returns early.
            if (items.isEmpty() && removedPackages.isEmpty() && addedShortcuts.isEmpty()) {
                return;
            }

            // Walks the copied set backwards and lets at most one removed package decide each
            // shortcut, breaking after the first that applies. A row with item type other than 0
            // is deleted as soon as the package and user match and the package is not being
            // replaced. That delete happens before the preset-app check and before the updating
            // check.
            for (int index = items.size() - 1; index >= 0; --index) {
                ShortcutInfo2 shortcut = items.get(index);
                for (PackageChanges.RemovedPackage removed : removedPackages) {
                    boolean matches;
                    if (removed.packageName.equals(shortcut.getPackageName())
                            && removed.user.equals(shortcut.getUser())) {
                        if (shortcut.itemType != 0 && !removed.isReplacing) {
                            LauncherModel.deleteItemFromDatabase(this, shortcut);
                        }
                        // A preset app whose package is only being replaced does not count as a
                        // match, so the loop tries the next removed package for it.
                        matches = !shortcut.isPresetApp() || !removed.isReplacing;
                    } else {
                        matches = false;
                    }

                    if (!matches) {
                        continue;
                    }

                    // A package still updating only marks the shortcut as updating. Otherwise
                    // deletion is allowed for items that are neither restored nor silently
                    // removed, and is vetoed for kept packages, the default home package, or an
                    // intent whose component the launcher still resolves for that user.
                    if (LauncherUtils2.isPackageUpdating(removed.packageName, this)) {
                        shortcut.isUpdating = true;
                    } else {
                        Log.i("Launcher", "remove icon when bind apps removed: " + removed.packageName);
                        boolean deleteItem = !shortcut.isRestored && !removed.isSilent;
                        String packageName = shortcut.getPackageName();
                        if (PackageStateUtils.isKeptPackage(packageName)
                                || HomeIntentFactory.isDefaultHomePackage(this, packageName)
                                || shortcut.intent != null
                                && isComponentInLauncher(shortcut.intent.getComponent(), shortcut.getUser())) {
                            deleteItem = false;
                        }

                        this.removeShortcutFromList(shortcut, addedShortcuts, deleteItem, packageAdded);
                    }
                    break;
                }
            }

            // Widgets are pruned only for packages that are gone for good, not ones being
            // replaced.
            HashSet<String> packages = new HashSet<>();

            for (int index = 0; index < removedPackages.size(); ++index) {
                if (!removedPackages.get(index).isReplacing) {
                    packages.add(removedPackages.get(index).packageName);
                }
            }

            this.removeWidgetsForPackages(packages);
        }

        // Added shortcuts are bound after the lock on the bound set is released.
        this.bindAppsAdded(addedShortcuts);
    }

    @Override
    public final void bindAppsChanged(ArrayList<PackageChanges.RemovedPackage> removedPackages,
                                      ArrayList<AppInfo> addPackages, ArrayList<ShortcutInfo2> addedShortcuts,
                                      Intent intent) {
        Log.d("Launcher", "bindAppsChanged removedPackages:" + removedPackages.toString());
        Log.d("Launcher", "bindAppsChanged appsAddedLater:" + addPackages.toString());
        Log.d("Launcher", "bindAppsChanged addedShortcuts:" + addedShortcuts.toString());
        synchronized (this.mModel.lock) {
            this.dragController.cancelDrag();
            this.clearPendingShortcuts();
            CellLayout curCellLayout = this.workspace.getCurrentCellLayout();
            if (curCellLayout != null)
                curCellLayout.clearDragState();
            ArrayList<AppInfo> foundAppInfos = new ArrayList<>();
            Iterator<PackageChanges.RemovedPackage> removedIterator = removedPackages.iterator();
            while (removedIterator.hasNext()) {
                PackageChanges.RemovedPackage removedPackage = removedIterator.next();
                List cacheSnapshot = this.getCacheSnapshot();
                for (int index = 0; index < cacheSnapshot.size(); index++) {
                    AppInfo item = (AppInfo) cacheSnapshot.get(index);
                    if (item.getPackageName().equals(removedPackage.packageName)
                            && item.getUser().equals(removedPackage.user))
                        foundAppInfos.add(item);
                }
            }
            this.removeFromCache(foundAppInfos);
            updateComponentKeyMap(addPackages, false);
            markItemsUpdating(addPackages, true);
            markItemsUpdating(addedShortcuts, true);
            bindAllAppsChanged(foundAppInfos, addPackages, intent);
            this.handleAppsChanged(removedPackages, addedShortcuts, intent);
            markItemsUpdating(addPackages, false);
            markItemsUpdating(addedShortcuts, false);
            AppDataStorage.INSTANCE.onAppsChanged(removedPackages);
            return;
        }
    }

    public final void removeWidgetsForPackages(HashSet<String> packages) {
        // An empty set returns at once. Entries that are not LauncherAppWidgetInfo are skipped by
        // the inner do-while, and matches are removed through the iterator, so the list is not
        // modified behind it. The database row, list entry and workspace view go in that order,
        // and the call returns once the iterator is exhausted.
        if (!packages.isEmpty()) {
            Iterator<ItemInfo> iterator = this.appWidgetInfos.iterator();

            while (true) {
                while (true) {
                    ItemInfo item;
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }

                        item = iterator.next();
                    } while (!(item instanceof LauncherAppWidgetInfo));

                    LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) item;
                    // A widget with no host view is skipped, since its package cannot be read here.
                    if (widgetInfo.hostView != null && packages
                            .contains(widgetInfo.hostView.getAppWidgetInfo().provider.getPackageName())) {
                        LauncherModel.deleteItemFromDatabase(this, widgetInfo);
                        iterator.remove();
                        this.workspace.removeWidget(widgetInfo);
                    }
                }
            }
        }
    }

    /**
     * Badge updates run at once when queueRunnable declines the runnable, and otherwise later
     * through the queue, so the caller never needs to check which happened.
     */
    public final void runOrBindItems(final Set<PackageUserKey> keys, final Map<PackageUserKey, BadgeInfo> badges) {
        Launcher launcher = this;
        Runnable runnable = () -> {
            launcher.applyBadgeUpdates(keys, badges);
        };
        if (!this.queueRunnable(runnable)) {
            runnable.run();
        }

    }

    /**
     * A no-op when no toggles view is shown. Any scene screen hears of the removal before the view
     * is detached, and the field is nulled so a repeat call does nothing.
     */
    public final void removeTogglesView(boolean animate) {
        if (this.togglesSelectView != null) {
            if (this.hasSceneScreen()) {
                this.getSceneScreen2().onTogglesViewRemoved(animate);
            }

            this.dragLayer.removeView(this.togglesSelectView);
            this.togglesSelectView = null;
        }

    }

    /**
     * A null shortcut is ignored. Container -100 maps to the workspace and -101 to no group, which
     * throws. Any other container uses the folder view of the folder cling. Selection adds or
     * drops the shortcut's entry in the binding map, and then the selected items and the state
     * observer are refreshed.
     */
    public final void markIconSelected(boolean selected, ShortcutInfo2 shortcut) {
        if (shortcut != null) {
            ViewGroup group = null;
            if (shortcut.container == -100L) {
                group = this.workspace;
            } else if (shortcut.container != -101L) {
                group = this.folderCling.getFolder();
            }

            if (group == null) {
                throw new RuntimeException("can only check icon from workspace or folder");
            } else {
                if (selected) {
                    ((HashMap) this.bindingMap).put(shortcut, group);
                } else {
                    this.bindingMap.remove(shortcut);
                }

                PendingLaunch.onItemsSelected(this.getItemsArray());
                this.defaultStateObserver.notifyStateChanged();
            }
        }
    }

    public final void showAppsView(boolean animated, boolean fromUser) {
        this.enterDrawer(Launcher.State.APPS, animated, fromUser);
    }

    /**
     * A null or empty array does nothing. The selected icons are gathered into a pending group
     * folder and removed from the workspace. Only when a vacant cell exists is a folder added on
     * the current screen, laid out at once, shown and used as the drop target. The analytics event
     * is sent either way.
     */
    public final void groupIconsIntoFolder(ShortcutInfo2[] shortcuts, DragSource[] sources) {
        if (shortcuts != null && shortcuts.length != 0) {
            this.prepareGroupFolder(null, true, null, shortcuts, sources);
            this.workspace.removeSelectedIcons();
            int[] cell = this.workspace.getVacantCellForFolder();
            if (cell != null) {
                FolderIcon folderIcon = this.addFolder(this.workspace.getCurrentScreenId(), cell[0], cell[1]);
                this.performLayoutNow(folderIcon);
                this.workspace.showFolderIcon(folderIcon);
                this.dragController.drop((DropTarget) folderIcon);
            }

            AnalyticsEvent.create("New_Folder").put("type", "group_up").commit();
        }
    }

    /**
     * Puts a view back to full alpha and unit scale after cancelling its running property
     * animation; translation is zeroed only for TranslatableView, so other views keep their
     * offsets. Null is ignored.
     */
    final class ViewResetConsumer extends ViewConsumer {
        private ViewResetConsumer() {
            super();
        }

        @Override
        public final void accept(View view) {
            if (view != null) {
                view.animate().cancel();
                view.setAlpha(1.0F);
                if (view instanceof TranslatableView) {
                    view.setTranslationY(0.0F);
                    view.setTranslationX(0.0F);
                }

                view.setScaleX(1.0F);
                view.setScaleY(1.0F);
                view.invalidate();
            }
        }
    }

    /**
     * Both cells start at -1 until a position is assigned.
     */
    static final class CellSpan {
        public int cellX;
        public int cellY;
        public String title;

        private CellSpan() {
            this.cellX = -1;
            this.cellY = -1;
        }
    }

    public interface ShortcutIconIndexer {
        int indexOf(ShortcutIcon icon);
    }

    /** Ease-out curve that overshoots the end value before settling. */
    static final class BackOutInterpolator implements Interpolator {
        static final BackOutInterpolator INSTANCE = new BackOutInterpolator();
        private float tension = 1.70158F;

        public BackOutInterpolator() {
        }

        @Override
        public final float getInterpolation(float input) {
            float currentTension = tension;
            float shifted = input - 1.0F;
            return shifted * shifted * ((currentTension + 1.0F) * shifted + currentTension) + 1.0F;
        }
    }

    /**
     * Hides a view by setting alpha to 0 without changing visibility; accept casts its argument,
     * so it expects a View or null.
     */
    class AlphaResetConsumer implements Consumer {
        private AlphaResetConsumer() {
        }

        public void hideView(View view) {
            if (view != null) {
                view.setAlpha(0.0F);
            }

        }

        @Override
        public void accept(Object value) {
            this.hideView((View) value);
        }
    }

    abstract class ViewConsumer implements Consumer<View> {

        private ViewConsumer() {
        }
    }

    /**
     * Same hiding as its parent but leaves any view that reports transient state untouched.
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
        public final void accept(Object value) {
            this.hideView((View) value);
        }
    }

    public enum State {
        NONE, WORKSPACE, WORKSPACE_SPRING_LOADED, APPS, APPS_SPRING_LOADED, WIDGETS, WIDGETS_SPRING_LOADED;
    }

    public final class LauncherOverlayCallbacks implements PendingItemRunnable.OffsetListener {
        /**
         * Ignored while the workspace is null or the progress equals the last value seen.
         * Otherwise the workspace scroll is updated, and only the exact end points change
         * overlayShown: 1 marks it shown and 0 hidden, each followed by refreshOverlayState. The
         * progress is stored last so the next call can compare against it.
         */
        @Override
        public final void onOffsetChanged(float progress) {
            if (Launcher.this.workspace == null || Float.compare(Launcher.this.lastScrollProgress, progress) == 0) {
                return;
            }
            Log.d("Launcher", "LauncherOverlayCallbacksImpl_onScrollChanged:" + String.valueOf(progress));
            Launcher.this.workspace.onOverlayScrollChanged(progress);
            if (Float.compare(1.0f, progress) == 0) {
                Launcher.this.overlayShown = true;
                Launcher.this.refreshOverlayState();
            } else if (Float.compare(0.0f, progress) == 0) {
                Launcher.this.overlayShown = false;
                Launcher.this.refreshOverlayState();
            }
            Launcher.this.lastScrollProgress = progress;
        }
    }

    final class BadgeRefreshContentObserver extends ContentObserver {

        /**
         * Refreshes badges on every content change, on the thread of the given handler.
         */
        BadgeRefreshContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshBadges();
        }
    }

    final class SettingsObserver extends ContentObserver {
        /**
         * The no-argument Handler binds to the Looper of the constructing thread, so this must be
         * created on a thread that has one, and onChange then runs there.
         */
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            updateStockModel();
        }
    }

}
