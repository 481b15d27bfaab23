/*
 * Hosts the home screen as an activity that wires the workspace, hotseat, folders, all-apps
 * drawer, widget and default-screen previews, and the overlay page together, and reacts to model
 * callbacks, drags, clicks and back presses. Shared view fields such as workspace, hotSeats,
 * folderCling, dropTargetBar and the bindingMap are read by nearly every method, so their state
 * decides which branch runs. onBackPressed and onClick walk fixed priority chains and stop at the
 * first match, and onActivityResult dispatches on the request code. Nested classes carry overlay
 * scroll progress, window transition callbacks held through a weak reference, view-reset
 * consumers, content observers and one deferred item launch.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.allapps.hideapps.HideAppsContainerView;
import com.miui.home.launcher.allapps.hideapps.HideAppsContentContainerView;
import com.miui.home.launcher.anim.TranslatableView;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.compat.StatusBarHelper;
import com.miui.home.launcher.config.LauncherFlags;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherContract;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.overlay.DefOverlayManager2;
import com.miui.home.launcher.overlay.OffsetListener;
import com.miui.home.launcher.pageindicators.PageIndicator;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import io.reactivex.functions.Consumer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Activity that is its own lifecycle owner and also acts as click, long-click and drag listener,
 * model callback target, dark-mode listener and default-launcher presenter host.
 */
public final class Launcher extends AppCompatActivity
        implements LifecycleOwner, View.OnClickListener, View.OnLongClickListener,
        DragController.DragListener, ItemIcon.Callbacks, ActivityFinisher.Exempt,
        LauncherModel.Callbacks, RequestResultHandler.DarkModeListener, DefaultLauncherContract.Host {

    ForceTouchLayer forceTouchLayer;
    public AllAppsTransitionController allAppsTransitionController;
    public DefaultLauncherPresenter defaultLauncherHelper;
    LauncherTransitionHelper appsPageController;
    EditingEntryThumbnailView editingEntryThumbnail;
    private EditModeTopMenu editModeTopMenu;
    private TogglesSelectView togglesSelectView;
    private Animation enterAnimation;
    private Animation animation;
    float folderClingScaleY;
    private ValueAnimator appsAnimator;
    private ValueAnimator alphaAnimator;
    public DragLayer dragLayer;
    LinearLayout launcherMenu;
    LinearLayout launcherMenuContainer;
    private int defaultScreenIndex;
    public DragController dragController;
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnailView;
    DefaultScreenPreviewView defaultScreenPreview;
    public FolderCling folderCling;
    public HotSeats hotSeats;
    DropTargetBar dropTargetBar;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    public LauncherDelegate delegate;
    public boolean mIsLoading = false;
    boolean menuShowing = false;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    boolean mIsLoadingSomething = false;
    /**
     * Every read in updateAppsInstallState happens while synchronized on this set, and a copy is
     * taken under the lock before iterating.
     */
    private HashSet<ShortcutInfo2> workspaceItems = new HashSet<>();
    private ArrayList<ItemInfo> itemInfoList = new ArrayList<>();
    /**
     * Returned by getLifecycle, so lifecycle observers registered on this activity are driven by
     * this registry.
     */
    LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

    /**
     * Forces every existing screen thumbnail to rebuild its cache and redraw; screens whose
     * thumbnail is null are skipped. It is run directly or posted by postCacheRebuild.
     */
    private Runnable cacheRebuildTask = new Runnable() {
        @Override
        public final void run() {
            WorkspaceThumbnailView workspaceView = Launcher.this.workspaceThumbnailView;
            // The screen count is read on each pass, so the loop follows the thumbnail view's
            // current number of screens.
            for (int i = 0; i < workspaceView.getScreenCount(); i++) {
                if (workspaceView.getScreenThumbnail(i) != null) {
                    workspaceView.getScreenThumbnail(i).setForceRebuildCache(true);
                    workspaceView.getScreenThumbnail(i).invalidate();
                }
            }
        }
    };

    /**
     * Receives overlay scroll progress and forwards it to the workspace. Progress values between
     * the two ends only scroll; the opened flag changes only at exactly 0 or 1.
     */
    public final class LauncherOverlayCallbacks implements OffsetListener {
        @Override
        public final void onOffsetChanged(float scrollProgress) {
            if (Launcher.this.workspace != null
                    && Float.compare(Launcher.this.lastScrollProgress, scrollProgress) != 0) {
                Log.d("Launcher", "LauncherOverlayCallbacksImpl_onScrollChanged:".concat(String.valueOf(scrollProgress)));
                Launcher.this.workspace.onOverlayScrollChanged(scrollProgress);
                // Only the exact end values switch overlayOpened. For example, 0.5 scrolls the
                // workspace but leaves the flag as it was, 1.0 sets it true and 0.0 sets it false,
                // and each of those two end values refreshes the overlay state.
                if (Float.compare(1.0f, scrollProgress) == 0) {
                    Launcher.this.overlayOpened = true;
                    Launcher.this.refreshOverlayState();
                } else if (Float.compare(0.0f, scrollProgress) == 0) {
                    Launcher.this.overlayOpened = false;
                    Launcher.this.refreshOverlayState();
                }
                // Stored only after a call that passed the check, so the next call is compared
                // against the last value that was actually handled.
                Launcher.this.lastScrollProgress = scrollProgress;
            }
        }
    }

    /**
     * Binder stub that feeds app-launch transition data. It holds the activity only weakly, so
     * this stub does not keep a destroyed Launcher reachable, and each callback becomes a no-op
     * once the reference is cleared.
     */
    static final class TransitionCallback extends IMiuiAppTransitionAnimationHelper.Stub {
        private WeakReference<Launcher> launcherRef;

        public TransitionCallback(Launcher launcher) {
            launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final MiuiAppTransitionAnimationSpec getSpec(String packageName, int userId) {
            // The rect is filled in by getShowingItemBitmap; when the activity is gone the spec
            // carries a null bitmap and an empty rect.
            Rect rectAppBounds = new Rect();
            Launcher launcher = launcherRef.get();
            Bitmap bitmap = launcher != null ? launcher.getShowingItemBitmap(packageName, userId, rectAppBounds) : null;
            return new MiuiAppTransitionAnimationSpec(bitmap, rectAppBounds);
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
     * Restores a view's animated properties to defaults. The running animation is cancelled first
     * so it cannot write its values back over the reset. A null view is ignored.
     */
    final class ViewResetConsumer extends ViewConsumer {
        private ViewResetConsumer() {
            super((byte) 0);
        }

        ViewResetConsumer(byte marker) {
            this();
        }

        @Override
        public final void accept(View view) {
            if (view != null) {
                view.animate().cancel();
                view.setAlpha(1.0f);
                // Translation is reset only for TranslatableView; any other view keeps its current
                // translation while alpha and scale are reset.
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

    // The byte constructor lets inner subclasses reach the private one.
    abstract class ViewConsumer implements Consumer<View> {
        private ViewConsumer() {
        }

        ViewConsumer(byte marker) {
            this();
        }
    }

    /**
     * Hides views through AlphaResetConsumer, but skips null views and views that report transient
     * state, leaving those untouched; accept simply delegates to hideView.
     */
    final class SafeViewConsumer extends AlphaResetConsumer {
        private SafeViewConsumer() {
            super((byte) 0);
        }

        SafeViewConsumer(byte marker) {
            this();
        }

        @Override
        public final void hideView(View view) {
            if (view != null && !view.hasTransientState()) {
                super.hideView(view);
            }
        }

        @Override
        public final void accept(View view) {
            hideView(view);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this observer, so
     * the observer must be created on a thread that has one. Each change calls
     * onForceWindowAnimationsSettingChanged.
     */
    final class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            Launcher.this.onForceWindowAnimationsSettingChanged();
        }
    }

    /**
     * Holds a single deferred item launch. onActivityResult runs it when request 1003 returns OK
     * and resets it otherwise.
     */
    final class PendingLaunchRunnable implements Runnable {
        Intent intent;
        Object tag;
        View view;

        /**
         * Starts with all three fields null, so running it before they are set does nothing except
         * reset.
         */
        public PendingLaunchRunnable() {
            reset();
        }

        public final void reset() {
            intent = null;
            tag = null;
            view = null;
        }

        @Override
        public final void run() {
            // If canLaunchPendingIntent refuses, the early return skips reset, so intent, tag and
            // view stay as they were.
            if (intent != null) {
                if (!Launcher.this.canLaunchPendingIntent(intent)) {
                    return;
                }
                // The flag is set to true before startActivityFromItem is called.
                Launcher.this.launchFromPending = true;
                Launcher.this.startActivityFromItem(intent, tag, view);
            }
            reset();
        }
    }

    /**
     * Observer whose callbacks arrive on the supplied handler and are forwarded to
     * handleObservedChange.
     */
    final class ContentChangeObserver extends ContentObserver {
        ContentChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Launcher.this.handleObservedChange();
        }
    }

    public interface IconIndexProvider {
        int getIconIndex(ShortcutIcon shortcutIcon);
    }

    /**
     * Removes each listed shortcut from every place it may appear, in order: folder contents,
     * workspace cells, hotseat, then the binding map. An empty list only cancels the drag.
     */
    public final void removeItems(ArrayList<ShortcutInfo2> list) {
        // Any drag in progress is cancelled before views are removed.
        this.dragController.cancelDrag();
        for (ShortcutInfo2 shortcutInfo : list) {
            // Only items with a positive container id are looked up as folder contents; if no
            // folder is found the item is skipped here.
            if (shortcutInfo.container > 0L) {
                FolderInfo folderForItem = getFolderForItem(shortcutInfo);
                if (folderForItem != null) {
                    folderForItem.removeItemById(shortcutInfo.id);
                }
            }
        }

        Workspace workspace = this.workspace;
        for (ShortcutInfo2 shortcutInfo : list) {
            // Items whose screen id maps to no cell layout are skipped in this pass, and the item
            // info is dropped from the helper only when a layout was found.
            CellLayout cellLayoutById = workspace.getCellLayout(shortcutInfo.screenId);
            if (cellLayoutById != null) {
                cellLayoutById.removeItemById(shortcutInfo.id);
                workspace.itemHelper.removeItemInfo((ItemInfo) shortcutInfo);
            }
        }

        HotSeats hotSeats = this.hotSeats;
        for (ShortcutInfo2 shortcutInfo : list) {
            // Hotseat children are scanned from the last index down. For each shortcut at most one
            // child is affected: either a matching shortcut view is removed or a folder that held
            // it removes the item, then the scan stops.
            for (int screenIndex = hotSeats.getScreenCount() - 1; screenIndex >= 0; screenIndex--) {
                View childAt = hotSeats.getChild(screenIndex);
                ItemInfo itemInfo = (ItemInfo) childAt.getTag();
                if (itemInfo instanceof ShortcutInfo2) {
                    if (itemInfo.id == shortcutInfo.id) {
                        hotSeats.removeView(childAt);
                        break;
                    }
                } else if (itemInfo instanceof FolderInfo && ((FolderInfo) itemInfo).removeItemById(shortcutInfo.id)) {
                    break;
                }
            }
        }

        for (ShortcutInfo2 shortcutInfo : list) {
            // Every listed item is dropped from the binding map, whether or not it was found in a
            // view above.
            removeItemFromBinding(shortcutInfo, false);
        }
    }

    /**
     * Switches between the widget thumbnail picker and the editing workspace. A call made while
     * the container already has a started animation is ignored.
     */
    public final void showWidgetThumbnails(boolean show) {
        if (widgetThumbnailContainer.getAnimation() != null
                && widgetThumbnailContainer.getAnimation().hasStarted()) {
            return;
        }
        if (show) {
            // The screen type is set before reload so the adapter loads thumbnails that match the
            // current screen.
            widgetThumbnailContainer.setScreenType(workspace.getCurrentScreenType());
            widgetThumbnailContainer.thumbnailAdapter.reload();
            widgetThumbnailContainer.setVisibility(0);
            widgetThumbnailContainer.startAnimation(enterAnimation);
            // Visibility 8 is GONE: the editing thumbnail, workspace, top menu and hotseat are
            // removed from layout while the picker shows, and any open folder is closed.
            editingEntryThumbnail.setVisibility(8);
            workspace.setVisibility(8);
            if (editModeTopMenu != null) {
                editModeTopMenu.setVisibility(8);
            }
            workspace.onShowWidgetThumbnails();
            hotSeats.setVisibility(8);
            closeFolderAnimated(true);
            return;
        }
        widgetThumbnailContainer.startAnimation(animation);
        workspace.setVisibility(0);
        // The top menu comes back only in editing mode and only when the drop target container is
        // not shown.
        if (editModeTopMenu != null && !dropTargetBar.dropTargetContainer.isShown() && isInEditingMode()) {
            editModeTopMenu.setVisibility(0);
        }
        showEditingThumbnailIfNeeded();
        // Visibility 4 is INVISIBLE, so in editing mode the hotseat keeps its layout space but is
        // not drawn; otherwise it is VISIBLE.
        hotSeats.setVisibility(isInEditingMode() ? 4 : 0);
    }

    /**
     * Creates the toggle picker once and adds it to the drag layer with MATCH_PARENT in both
     * directions; later calls do nothing while the field is set.
     */
    public final void showTogglesSelectView() {
        if (togglesSelectView == null) {
            togglesSelectView = new TogglesSelectView(getApplicationContext(), this);
            dragLayer.addView(togglesSelectView, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    public final void showScreen(int screenIndex) {
        workspace.snapToScreen(screenIndex);
    }

    /**
     * Removes gadget views from their screens and unbinds each one. Only gadgets spanning exactly
     * 1x1 are also removed from the workspace item helper; larger ones are taken only out of the
     * cell layout.
     */
    public final void removeGadgets(ArrayList<GadgetInfo> list) {
        dragController.cancelDrag();
        Workspace workspace = this.workspace;
        for (GadgetInfo gadgetInfo : list) {
            CellLayout layout = workspace.getCellLayout(gadgetInfo.screenId);
            if (layout != null) {
                layout.removeItemById(gadgetInfo.id);
                if (gadgetInfo.spanX == 1 && gadgetInfo.spanY == 1) {
                    workspace.itemHelper.removeItemInfo(gadgetInfo);
                }
            }
        }
        for (GadgetInfo gadgetInfo : list) {
            unbindItem((ItemInfo) gadgetInfo);
        }
    }

    public final void setSystemBarsDark(boolean dark) {
        StatusBarHelper.applyDarkStyle(getWindow(), dark);
    }

    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * Syncs bit 0 of each app shortcut's flags with the installed app's state and writes changed
     * shortcuts to the database. Non-app shortcuts and apps whose info cannot be found are
     * skipped.
     */
    @Override
    public final void updateAppsInstallState(boolean pendingInstalled) {
        synchronized (workspaceItems) {
            // The set is copied under the lock, and an empty copy returns at once.
            ArrayList<ShortcutInfo2> list = new ArrayList<>(workspaceItems);
            LauncherAppsCompat instance = LauncherAppsCompat.getInstance(this);
            if (list.isEmpty()) {
                return;
            }
            for (ShortcutInfo2 shortcutInfo2 : list) {
                if (shortcutInfo2.isAppShortcut()) {
                    ApplicationInfo applicationInfo = instance.getApplicationInfo(shortcutInfo2.getPackageName(),
                            1073741824, shortcutInfo2.getUser());
                    if (applicationInfo != null) {
                        boolean flagged;
                        // The shortcut is flagged when the app reports that bit, or else when
                        // pendingInstalled is false. For example, bit clear and pendingInstalled
                        // true gives false, so bit 0 is cleared and the row is updated.
                        if ((applicationInfo.flags & 1073741824) != 0) {
                            flagged = true;
                        } else {
                            flagged = !pendingInstalled;
                        }
                        // The database is written only when the computed value differs from the
                        // current one, so unchanged shortcuts cost no write.
                        if (shortcutInfo2.isFlagSet() != flagged) {
                            if (flagged) {
                                shortcutInfo2.flags |= 1;
                            } else {
                                // -2 has every bit set except bit 0, so this clears only that bit;
                                // flags 3 becomes 2.
                                shortcutInfo2.flags &= -2;
                            }
                            shortcutInfo2.updateInDb();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    /**
     * Does nothing when the requested state equals the current one. Opening closes any folder,
     * shows the container, refreshes the checkboxes and animates 0 to 1; closing animates 1 to 0
     * and notifies LauncherMenuHelper.
     */
    public final void setMenuShowing(boolean show) {
        if (menuShowing != show) {
            menuShowing = show;
            if (show) {
                closeFolderAnimated(true);
                launcherMenuContainer.setVisibility(0);
                ((LauncherMenu) launcherMenu).updateCheckBoxes();
                // The same animator is reused in both directions, so its values are reset before
                // every start.
                appsAnimator.setFloatValues(0.0f, 1.0f);
                appsAnimator.start();
                return;
            }
            appsAnimator.setFloatValues(1.0f, 0.0f);
            appsAnimator.start();
            LauncherMenuHelper.onMenuClosed(this);
        }
    }

    @Override
    public final boolean isDefaultLauncher() {
        return isFolderShowing() || isAppsStateVisible();
    }

    /**
     * Relayouts the workspace, hotseat and workspace thumbnails, and dismisses the force-touch
     * layer if it is active.
     */
    public final void refreshLayouts() {
        this.workspace.relayout();
        this.hotSeats.requestLayout();
        this.workspaceThumbnailView.refresh();
        if (this.forceTouchLayer.isActive()) {
            this.forceTouchLayer.dismiss();
        }
    }

    /**
     * Runs or schedules cacheRebuildTask on the workspace thumbnail view.
     */
    public final void postCacheRebuild(boolean immediate) {
        // Any queued run is removed first, so at most one is ever pending, and an immediate run
        // also cancels a queued one.
        this.workspaceThumbnailView.removeCallbacks(this.cacheRebuildTask);
        // When the view is not attached nothing runs, and because the queued run was already
        // removed, no rebuild is left pending.
        if (this.workspaceThumbnailView.isAttached) {
            if (immediate) {
                this.cacheRebuildTask.run();
            } else {
                this.workspaceThumbnailView.post(this.cacheRebuildTask);
            }
        }
    }

    /**
     * Toggles the default-screen preview; a call with the current state does nothing.
     */
    public final void setDefaultPreviewShowing(boolean show) {
        if (this.defaultScreenPreview.isShowing != show) {
            this.defaultScreenPreview.setIsShowing(show);
            if (show) {
                // The current default screen index is remembered when the preview opens.
                this.defaultScreenIndex = this.workspace.getDefaultScreenIndex();
                this.workspace.setVisibility(8);
                this.editingEntryThumbnail.setVisibility(8);
                this.defaultScreenPreview.setVisibility(0);
                this.defaultScreenPreview.startAnimation(this.enterAnimation);
                // In this branch show is always true.
                this.defaultScreenPreview.populateThumbnails(show);
                LauncherUtils2.announce(com.miui.home.R.string.announce_for_open_default_preview);
                return;
            }
            // Closing shows the workspace again and starts the alpha animator; the preview itself
            // is not set GONE here.
            this.workspace.setVisibility(0);
            showEditingThumbnailIfNeeded();
            this.alphaAnimator.start();
            LauncherUtils2.announce(com.miui.home.R.string.announce_for_close_default_preview);
        }
    }

    public final boolean isInDragMode() {
        return this.dropTargetBar.dragStateController.isActive();
    }

    /**
     * True while a drag is active or its state is animating, a folder is open, or transitions are
     * blocked.
     */
    public final boolean isAnyOverlayActive() {
        return this.dropTargetBar.dragStateController.isActive() || this.dropTargetBar.dragStateController.isAnimating()
                || isFolderShowing() || isTransitionBlocked();
    }

    /**
     * Returns to the normal workspace state and reports whether anything had to change.
     */
    public final boolean exitToWorkspace(boolean animated) {
        boolean stateChanged;
        // No change is needed only when the launcher is already in WORKSPACE and the workspace is
        // in NORMAL; every other combination counts as changed.
        if (this.state == State.WORKSPACE
                && this.workspace.getState() == Workspace.State.NORMAL) {
            stateChanged = false;
        } else {
            stateChanged = true;
        }
        // The view animation also runs when nothing changed but the all-apps transition is still
        // running, so an unfinished transition is still carried to NORMAL.
        if (stateChanged || this.allAppsTransitionController.transitionAnimation.isRunning()) {
            AbstractFloatingView.closeAllOpenViews(this);
            this.workspace.setVisibility(0);
            this.appsPageController.animateTo(this.state, this.workspace.getState(),
                    Workspace.State.NORMAL, animated);
        }
        // The state change is animated on every call, even when stateChanged is false.
        animateStateChange(State.WORKSPACE);
        if (stateChanged) {
            // Event type 32 is TYPE_WINDOW_STATE_CHANGED; it is sent only when the state really
            // changed.
            getWindow().getDecorView().sendAccessibilityEvent(32);
        }
        return stateChanged;
    }

    public final boolean isFolderShowing() {
        return folderCling != null && folderCling.opened;
    }

    /**
     * Returns the folder view only while a folder is open, otherwise null.
     */
    final View getOpenFolderCling() {
        if (isFolderShowing()) {
            return folderCling;
        }
        return null;
    }

    /**
     * The array holds the binding map's keys in the map's iteration order.
     */
    public final ShortcutInfo2[] getItemsArray() {
        ShortcutInfo2[] shortcutInfo2Arr = new ShortcutInfo2[bindingMap.size()];
        bindingMap.keySet().toArray(shortcutInfo2Arr);
        return shortcutInfo2Arr;
    }

    /**
     * The map's values are copied into a DragSource array; a value that is not a DragSource would
     * make toArray throw ArrayStoreException.
     */
    final DragSource[] getFolderInfosArray() {
        DragSource[] dragSources = new DragSource[bindingMap.size()];
        bindingMap.values().toArray(dragSources);
        return dragSources;
    }

    /**
     * Dispatches each activity result by request code. resultCode -1 is RESULT_OK and 0 is
     * RESULT_CANCELED.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        new StringBuilder("onActivityResult requestCode: ").append(requestCode)
                .append(",resultCode: ").append(resultCode);
        // Cleared for every result before any branch runs, including the early returns.
        isTransitioning = false;
        // Codes of 10000 and above are not handled here; the original intent and both codes are
        // forwarded as a local broadcast and the method returns.
        if (requestCode >= 10000) {
            Intent starter = new Intent("miui.intent.action.MINUS_SCREEN_ONRESUME_pocolauncher");
            starter.putExtra("reintentdata", intent);
            starter.putExtra("requestCode", requestCode);
            starter.putExtra("resultCode", resultCode);
            LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(starter);
            return;
        }
        // A shortcut picker result adds the shortcut on OK; any other result releases the
        // background task.
        if (requestCode == 1) {
            if (resultCode == -1) {
                addShortcutFromIntent(intent);
            } else {
                releaseBackgroundTask();
            }
        } else if (requestCode == 5) {
            // A widget configuration result. On OK the pending item must be a
            // PendingAppWidgetInfo, otherwise the failure is logged and the method returns.
            if (resultCode == -1) {
                if (!(currentLoadingItem instanceof PendingAppWidgetInfo)) {
                    Log.d("Launcher",
                            "completeAddAppWidget error, mLastAddInfo isn't class(LauncherAppWidgetProviderInfo)");
                    return;
                }
                PendingAppWidgetInfo lastAddInfo = (PendingAppWidgetInfo) currentLoadingItem;
                int appWidgetId;
                // The widget id comes from the appWidgetId extra, or -1 when there are no extras;
                // with a null intent it is taken from the pending info's cellIndex.
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        appWidgetId = extras.getInt("appWidgetId", -1);
                        Log.d("Launcher",
                                "completeAddAppWidget with Intent extras appWidgetId=".concat(String.valueOf(appWidgetId)));
                    } else {
                        appWidgetId = -1;
                    }
                } else {
                    appWidgetId = lastAddInfo.cellIndex;
                    Log.d("Launcher",
                            "completeAddAppWidget with mLastAddInfo appWidgetId=".concat(String.valueOf(appWidgetId)));
                }
                // An id of -1 means no widget was bound, so nothing is added, but the background
                // task is still released below.
                if (appWidgetId == -1) {
                    Log.d("Launcher", "completeAddAppWidget error, invalidate appWidgetId");
                } else {
                    LauncherAppWidgetInfo launcherInfo = new LauncherAppWidgetInfo(appWidgetId, lastAddInfo);
                    // A pending screen id of -1 places the widget on the current screen through
                    // addItemAtPosition with container -100 at the pending cell; otherwise the
                    // host view is built, styled, tagged, sized and added to the workspace
                    // directly.
                    if (lastAddInfo.screenId == -1L) {
                        addItemAtPosition(launcherInfo, this.workspace.getCurrentScreenId(),
                                -100L, lastAddInfo.cellX, lastAddInfo.cellY, null);
                    } else {
                        LocaleInfo.addAppWidget(this, launcherInfo);
                        this.appWidgetInfos.add(launcherInfo);
                        launcherInfo.hostView = createWidgetView(appWidgetId,
                                lastAddInfo.providerInfo, launcherInfo);
                        applyWidgetStyle(this, lastAddInfo.providerInfo,
                                launcherInfo.hostView);
                        launcherInfo.hostView.setAppWidget(appWidgetId, lastAddInfo.providerInfo);
                        launcherInfo.hostView.setTag(launcherInfo);
                        Rect rect = this.workspace.getCurrentCellLayout()
                                .getCellRect(lastAddInfo.spanX, lastAddInfo.spanY, null);
                        launcherInfo.hostView.updateAppWidgetSize(null, rect.left,
                                rect.top, rect.right, rect.bottom);
                        this.workspace.addWidgetView(launcherInfo.hostView, isAnyOverlayActive());
                    }
                }
                // On the OK path the background task is released on stop instead of at once.
                releaseBackgroundTaskOnStop();
                return;
            }
            // On cancel, a widget id present in the intent is deleted from the host so it is not
            // left allocated.
            if (resultCode == 0 && intent != null) {
                int appWidgetId = intent.getIntExtra("appWidgetId", -1);
                if (appWidgetId != -1) {
                    this.appWidgetHost.deleteAppWidgetId(appWidgetId);
                }
            }
            releaseBackgroundTask();
        } else if (requestCode == 7) {
            // A shortcut whose name equals the toggle title string opens the toggle picker; any
            // other shortcut is started as an activity.
            if (resultCode == -1) {
                if (getResources().getText(com.miui.home.R.string.toggle_title).equals(
                        intent.getStringExtra("android.intent.extra.shortcut.NAME"))) {
                    showTogglesSelectView();
                } else {
                    startItemActivity(null, intent);
                }
            }
        } else if (requestCode == 2000) {
            if (resultCode == -1) {
                onFingerprintSet();
            } else {
                fingerprintSettingsAction.run();
            }
        } else if (requestCode == 10) {
            if (resultCode == -1) {
                RequestResultHandler.handleResult(this, intent);
            }
        } else if (requestCode == 11) {
            if (resultCode == -1) {
                SceneScreen screen = getSceneScreen2();
                if (screen != null) {
                    screen.handleActivityResult(intent);
                }
            }
        } else if (requestCode == 1001) {
            // Results for folder recommendations are ignored unless a folder is open. OK hides
            // recommendations in every folder that has them enabled and matches the open folder
            // id, then closes the folder; otherwise the button is unchecked and recommendations
            // are shown again.
            if (!folderCling.opened) {
                return;
            }
            if (resultCode == -1) {
                for (FolderInfo folderInfo : folderInfos.values()) {
                    if (folderInfo.recommendManager.isRecommendEnabled()
                            && folderCling.getFolderId() == folderInfo.id) {
                        folderInfo.setRecommendHidden(true);
                    }
                }
                folderCling.setOpened(true);
                folderCling.close();
            } else {
                FolderCling cling = folderCling;
                cling.setRecommendButtonChecked(false);
                cling.getFolderInfo().setRecommendHidden(false);
                cling.setOpened(true);
            }
        } else if (requestCode == 1002) {
            if (resultCode == -1) {
                folderCling.handleResult(intent);
            }
        } else if (requestCode == 1003) {
            // The deferred launch runs only on OK; any other result discards it.
            if (resultCode == -1) {
                pendingLaunch.run();
            } else {
                pendingLaunch.reset();
            }
        } else if (requestCode == 1004) {
            // On OK with a pending bind task, the task is posted after a 200 ms delay; otherwise
            // the background task is released.
            if (resultCode == -1 && pendingBindWidgetTask != null) {
                handler.postDelayed(pendingBindWidgetTask, 200L);
            } else {
                releaseBackgroundTask();
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        // Once attached, the overlay manager refreshes its window layout, when one exists.
        super.onAttachedToWindow();
        if (mOverlayManager != null) {
            mOverlayManager.refreshWindowLayout();
        }
    }

    /**
     * Back is handled by the first matching case in a fixed order: force-touch layer, active drag,
     * widget picker, hidden-apps placeholder, default preview, floating views, folder, pending
     * shortcuts, states 13 and 10, menu, scene screen, toggles, apps drawer, and finally state 7.
     */
    @Override
    public final void onBackPressed() {
        if (this.forceTouchLayer.isActive()) {
            this.forceTouchLayer.dismiss();
            return;
        }
        // While dragging, back is consumed and nothing else happens.
        if (this.dropTargetBar.isDragging()) {
            return;
        }
        if (this.widgetThumbnailContainer.getVisibility() != 8) {
            showWidgetThumbnails(false);
            return;
        }
        if (this.hideAppsPlaceHolder.getVisibility() == 0) {
            this.hideAppsPlaceHolder.hide();
            return;
        }
        if (this.defaultScreenPreview.getVisibility() != 8) {
            setDefaultPreviewShowing(false);
            // Closing the preview in state 7 also makes the hotseat and fixed view visible again.
            if (this.currentState == 7) {
                this.hotSeats.setVisibility(0);
                this.fixedView.setVisibility(0);
            }
            return;
        }
        if (AbstractFloatingView.handleBackPressed(this)) {
            return;
        }
        if (this.folderCling.handleBack()) {
            return;
        }
        if (!this.bindingMap.isEmpty()) {
            clearPendingShortcuts();
            return;
        }
        // State 13 goes to 8 when returnToEditing is set and to 7 otherwise.
        if (this.currentState == 13) {
            if (returnToEditing) {
                setState(8, null);
                return;
            }
            setState(7, null);
            return;
        }
        if (this.currentState == 10) {
            setState(8, null);
            return;
        }
        if (this.launcherMenuContainer.getVisibility() == 0) {
            setMenuShowing(false);
            return;
        }
        if (hasSceneScreen() && getSceneScreen2().handleBackPressed(false)) {
            return;
        }
        if (hasTogglesView()) {
            removeTogglesView(true);
            return;
        }
        // Inside the apps drawer each case below consumes the press; only the last one leaves the
        // drawer.
        if (isAppsStateVisible()) {
            // When this check is true, back only resets the drawer scroll and stays in the drawer.
            if (this.allAppsContainer.isCurrentPageAtTop()) {
                this.allAppsContainer.allAppsContentView.resetScroll();
                return;
            }
            // With hidden apps active and search results visible, select mode is exited only when
            // the hidden content is showing, but the press is consumed either way.
            if (this.allAppsContainer.hideViewActive && this.allAppsContainer.isSearchResultVisible()) {
                AllAppsContainerView container = this.allAppsContainer;
                if (container.hideViewActive) {
                    HideAppsContainerView hideAppsView = container.hideAppsContainerView;
                    if (hideAppsView.isContentShowing()) {
                        hideAppsView.contentContainer.selectView.exitSelectMode();
                    }
                }
                return;
            }
            if (this.allAppsContainer.hideViewActive && this.allAppsContainer.isHideAppsLocked()) {
                AllAppsContainerView container = this.allAppsContainer;
                if (container.hideViewActive) {
                    HideAppsContainerView hideAppsView = container.hideAppsContainerView;
                    if (hideAppsView.isContentShowing() && hideAppsView.contentContainer.isSelectPage()) {
                        HideAppsContentContainerView contentView = hideAppsView.contentContainer;
                        // In a locked hidden-apps select page, back steps back only from page
                        // index 1; other pages just consume the press.
                        if (contentView.currentPage == 1) {
                            contentView.selectView.goBack();
                        }
                    }
                }
                return;
            }
            if (this.allAppsContainer.isSearchResultVisible()) {
                AllAppsContainerView container = this.allAppsContainer;
                if (container.searchBarController != null) {
                    // When quick search is open and its result content is not visible, back clears
                    // the query and stays in search instead of exiting it.
                    if (BranchSearchManager.sInstance.isQuickSearchOpen()
                            && container.searchResultContainerView.contentView.getVisibility() != 0) {
                        container.searchBarController.setQuery("");
                        return;
                    }
                    container.searchBarController.exitSearch(true);
                }
                return;
            }
            // No drawer-specific case matched, so back leaves the drawer with animation.
            exitToWorkspace(true);
            return;
        }
        // Fallback: touch state is reset, the error bar is hidden and the launcher goes to state
        // 7.
        this.dragLayer.resetTouchState();
        this.errorBar.setShowing(false);
        setState(7, null);
    }

    /**
     * Every return path reports the click to the analytics helper exactly once.
     */
    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        draggedItem = null;
        // While a drag is active, clicks are swallowed after tracking.
        if (dropTargetBar.dragStateController.isActive()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // A page indicator (when the hotseat flag is set) or the fixed view opens the apps view,
        // unless it is already visible.
        if ((LauncherFlags.sShowHotseat && v instanceof PageIndicator)
                || (v == fixedView && fixedView != null)) {
            if (!isAppsStateVisible()) {
                showAppsView(true, BranchSearchManager.sInstance.shouldEnterSearch());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        Object tag = v.getTag();
        if (tag instanceof ShortcutInfo2) {
            // The search keyboard is hidden before the shortcut handles the click; if handleClick
            // returns false, control falls through to the final tracking call.
            allAppsContainer.searchBarController.hideKeyboard();
            if (((ShortcutInfo2) tag).handleClick(this, v)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
        } else if (tag instanceof FolderInfo) {
            // Clicking a folder posts an update for that folder.
            postFolderUpdate((FolderInfo) tag);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Reacts to configuration changes only when dark mode is supported.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (LauncherUtils2.supportsDarkMode()) {
            SystemUtil.setSystemUiMode(this);
            if (SystemUtil.isFollowSystemUiMode()
                    && SystemUtil.needToChangeColorWhenFollowSystem()) {
                // When following the system mode needs a color change, colors are marked for
                // refresh and the drawer background switches to system night mode.
                needRefreshColors = true;
                DrawerBackgroundUtils.setSystemNightMode();
            }
            // On a system UI mode change the launcher is recreated, and each bound widget host
            // view then receives updateAppWidgetOptions with an empty Bundle.
            if (SystemUtil.isSystemUiModeChanged()) {
                recreateLauncher();
                Bundle updateBundle = new Bundle();
                for (ItemInfo itemInfo : this.appWidgetInfos) {
                    if (itemInfo instanceof LauncherAppWidgetInfo) {
                        LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) itemInfo;
                        if (launcherAppWidgetInfo.hostView != null) {
                            launcherAppWidgetInfo.hostView.updateAppWidgetOptions(updateBundle);
                        }
                    }
                }
            }
            if (mOverlayManager != null) {
                DefOverlayManager2 overlayManager = mOverlayManager;
                // The overlay manager is notified of the mode change, and it reconnects only when
                // it already has a client.
                DefOverlayManager2.onSystemUiModeChanged(this);
                if (overlayManager.client != null) {
                    overlayManager.reconnect();
                }
            }
        }
    }
}
