/*
 * Home-screen activity that receives items from the model's bind callbacks and files them into
 * shared collections: the folder map, the container -100 item list, the filtered all-apps list and
 * the synchronized set of tracked shortcuts. Later methods read those collections for folder and
 * icon lookup, folder badge totals, icon refreshes, widget re-binding and diagnostic dumps. Screen
 * modes are integer codes passed to setState; drag start and end, closing the hidden-apps view and
 * closing folders move between them. Work that must run after the current layout pass, such as
 * gadget cleanup, folder reopening and empty-cell filling, is posted to the workspace's message
 * queue.
 */
package com.miui.home.launcher;
import android.arch.lifecycle.LifecycleOwner;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;
import com.miui.home.launcher.allapps.PredictiveAppProvider;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.shortcuts.DeepShortcutInfo;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.SpringInterpolator;
import com.miui.home.launcher.util.UserManagerCompat;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;
import io.reactivex.functions.Consumer;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class Launcher extends AppCompatActivity implements LifecycleOwner, View.OnClickListener, View.OnLongClickListener, DragController.DragListener, ItemIcon.IconListener, ActivityFinisher.Exempt, LauncherModel.Callbacks, ThemeUtils.DarkModeListener, DefaultLauncherContract.Host {
    private boolean isTransitioning;
    /**
     * Starts at 7, the same state that closeHideAppsView and onDragEnd return to.
     */
    int currentState = 7;
    public boolean isLoading = false;
    boolean isLoadingSomething = false;
    public DeviceProfile2 contentProvider;
    private Bundle pendingInstanceState;
    private Bundle savedState;
    /**
     * Guarded by synchronizing on the set itself; trackDeepShortcut, updateShortcutIcons and dump
     * all lock it before reading or writing.
     */
    private HashSet<ShortcutInfo2> workspaceItems = new HashSet<>();
    private ArrayList<ItemInfo> pendingItems = new ArrayList<>();
    /**
     * Keyed by item id and filled by bindItem, so hasFolder only sees folders that were bound
     * before it is called.
     */
    public HashMap<Long, FolderInfo> folderInfos = new HashMap<>();
    /**
     * Holds every bound item whose container is -100, not only widgets; restorePaiWidgets filters
     * it by type.
     */
    public ArrayList<ItemInfo> appWidgetInfos = new ArrayList<>();
    /**
     * Rebuilt by bindAllApplications and holds only apps whose type is 4.
     */
    public ArrayList<AppInfo> allAppsItems = new ArrayList<>();
    boolean isCreating = true;
    boolean isEditingThumbnails = false;
    boolean isAllAppsVisible = false;
    boolean isBackHomeCancelled = false;
    /**
     * True only while the posted fillEmptyCells runnable is moving cells.
     */
    private boolean isDragging = false;
    boolean folderOpening;
    /**
     * Reused for every folder close; closeFolderAnimated cancels it before setting a new duration
     * and values.
     */
    private ValueAnimator folderAnimator;
    public DragController dragController;
    public DragLayer dragLayer;
    public Workspace workspace;
    DropTargetBar dropTargetBar;
    public FolderCling folderCling;
    ViewGroup freeStyleTipLayer;
    View maskView;
    ScreenContent screenContent;
    public HotSeats hotSeats;
    public LauncherAppWidgetHost appWidgetHost;
    private AppWidgetManager appWidgetManager;
    WorkspaceThumbnailView workspaceThumbnailView;
    public HideAppsViewPlaceHolder hideAppsPlaceHolder;
    LauncherModel badgeRefresher;
    private ErrorBar errorBar;
    private BroadcastReceiver broadcastReceiver;
    private com.miui.home.launcher.util.CallbackHost defaultStateObserver = new com.miui.home.launcher.util.DefaultCallbackHost();
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    PendingLaunch pendingLaunch = new PendingLaunch();
    /**
     * Deferred all-apps refresh that bindAllApplications hands to queueRunnable; it reads the
     * cache snapshot when it runs rather than the list passed at bind time.
     */
    private Runnable gadgetRunnable = new Runnable() {
        @Override
        public final void run() {
            Launcher.this.updateAllApps(Launcher.this.getCacheSnapshot());
        }
    };

    /**
     * Binder stub that gives the system the launch-animation bitmap and bounds for an item and
     * reports animation start and end. It holds the activity only through a WeakReference, so once
     * the activity is collected it returns a spec with a null bitmap and an empty Rect, and its
     * notifications do nothing.
     */
    static final class AppTransitionAnimationHelper extends IMiuiAppTransitionAnimationHelper.Stub {
        private WeakReference<Launcher> launcherRef;

        public AppTransitionAnimationHelper(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final MiuiAppTransitionAnimationSpec getSpec(String str, int i) {
            Rect rect = new Rect();
            Launcher launcher = this.launcherRef.get();
            Bitmap bitmap = launcher != null ? launcher.getShowingItemBitmap(str, i, rect) : null;
            return new MiuiAppTransitionAnimationSpec(bitmap, rect);
        }

        @Override
        public final void notifyMiuiAnimationEnd() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.onTransitionEnd();
            }
        }

        @Override
        public final void notifyMiuiAnimationStart() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.onTransitionStart();
            }
        }
    }

    /**
     * Hides a view by setting its alpha to 0; null views are ignored.
     */
    class AlphaResetConsumer implements Consumer<View> {
        private AlphaResetConsumer() {
        }

        public void hideView(View view) {
            if (view != null) {
                view.setAlpha(0.0f);
            }
        }

        @Override
        public void accept(View view) {
            hideView(view);
        }
    }

    /**
     * Same as AlphaResetConsumer except that views with transient state, such as a running
     * animation, keep their current alpha.
     */
    final class SafeViewConsumer extends AlphaResetConsumer {
        private SafeViewConsumer() {
            super();
        }

        @Override
        public final void hideView(View view) {
            if (view != null) {
                if (!view.hasTransientState()) {
                    super.hideView(view);
                }
            }
        }

        @Override
        public final void accept(View view) {
            hideView(view);
        }
    }

    abstract class ViewConsumer implements Consumer<View> {
        private ViewConsumer() {
        }
    }

    /**
     * Restores a view to its resting look. The running animation is cancelled first so it cannot
     * overwrite the reset values on its next frame. Translation is zeroed only for
     * TranslatableView instances; alpha and scale go back to 1 for every view.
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
     * Deferred widget configuration that holds the activity weakly. currentLoadingItem is set
     * before configureWidget so the later result can be matched to this pending widget; nothing
     * happens if the activity is gone.
     */
    static final class BindWorkspaceRunnable implements Runnable {
        PendingAppWidgetInfo info;
        WeakReference<Launcher> launcherRef;
        int appWidgetId;

        BindWorkspaceRunnable(Launcher launcher, int i, PendingAppWidgetInfo pendingAppWidgetInfo) {
            this.info = pendingAppWidgetInfo;
            this.launcherRef = new WeakReference<>(launcher);
            this.appWidgetId = i;
        }

        @Override
        public final void run() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.currentLoadingItem = this.info;
                launcher.configureWidget(this.info.providerInfo, this.appWidgetId);
            }
        }
    }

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

    /**
     * new Handler() binds to the Looper of the thread that builds the observer, so it must be
     * built on a thread that has one, normally the main thread.
     */
    final class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean z) {
            Launcher.this.refreshHeadSetSettings();
        }
    }

    /**
     * cellX and cellY start at -1 until a position is assigned.
     */
    static final class CellSpan {
        public String title;
        public int cellX = -1;
        public int cellY = -1;

        private CellSpan() {
        }
    }

    // Back-ease-out curve that overshoots slightly before settling at 1.
    static final class OvershootInterpolator implements Interpolator {
        static final OvershootInterpolator INSTANCE = new OvershootInterpolator();
        private float tension = 1.70158f;

        public OvershootInterpolator() {
        }

        @Override
        public final float getInterpolation(float f) {
            // With tension t and g = f - 1 the value is g²((t+1)g + t) + 1. f=0 gives 0 and f=1
            // gives 1; f=0.5 gives 0.25 × (-1.3508 + 1.7016) + 1 ≈ 1.088, the overshoot above 1.
            float f3 = this.tension;
            float f2 = f - 1.0f;
            return f2 * f2 * (((f3 + 1.0f) * f2) + f3) + 1.0f;
        }
    }

    /**
     * Always returns to state 7. When z is true the pending count is reloaded; otherwise the
     * hidden-apps container is shown again with id 1 and a flag saying the request comes from this
     * close.
     */
    public final void closeHideAppsView(boolean z) {
        setState(7, null);
        if (z) {
            loadPendingCount();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_close_hide_apps_verify", true);
        this.hideAppsPlaceHolder.showContainer(1, bundle);
    }

    final void setErrorBarVisibility(int i) {
        this.errorBar.show(i);
    }

    @Override
    protected final void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextUtils.wrap(context));
    }

    /**
     * The removal runs on the workspace's queue, after the current UI work. Gadgets returned for
     * id 14 have their views removed first, and then each is deleted from the database.
     */
    final void restoreGadgets(final Context context) {
        context.getContentResolver();
        Runnable r2 = new Runnable() {
            @Override
            public final void run() {
                ArrayList gadgetInfos = Launcher.this.getAllGadgetsByUser(14);
                Launcher.this.removeGadgets(gadgetInfos);
                for (GadgetInfo gadgetInfo : (ArrayList<GadgetInfo>) gadgetInfos) {
                    LauncherModel.deleteItem(context, gadgetInfo);
                }
            }
        };
        this.workspace.post(r2);
    }

    /**
     * Returns null when the shortcut has no folder, because findFolderIcon returns null for a null
     * FolderInfo.
     */
    public final FolderIcon getFolderIcon(ShortcutInfo2 shortcutInfo2) {
        return findFolderIcon(getFolderForItem(shortcutInfo2));
    }

    public final FolderInfo getFolder(long j) {
        return this.folderInfos.get(Long.valueOf(j));
    }

    final boolean closeFolderAnimated(boolean z) {
        // Folders are not closed while a drag is in progress.
        if (isInDragMode()) {
            return false;
        }
        if (this.folderCling.showing) {
            this.isBackHomeCancelled = true;
            // If the folder is still opening, pending callbacks are flushed first so the close
            // does not run with half-finished open work.
            if (this.folderOpening) {
                flushPendingCallbacks();
            }
            ShortcutIcon.setEnableLoadingAnim(false);
            setFolderVisible(true);
            this.folderCling.onClose(z);
            // The shared animator is cancelled before it is reconfigured, so a running open or
            // close cannot fight the new one.
            this.folderAnimator.cancel();
            if (z) {
                this.folderAnimator.setDuration(Folder.ANIMATION_DURATION);
                this.folderAnimator.setFloatValues(new float[]{1.0f, 0.0f});
                this.folderAnimator.setInterpolator(new SpringInterpolator());
                this.folderAnimator.start();
            } else {
                this.screenContent.setScaleX(1.0f);
                this.screenContent.setScaleY(1.0f);
                this.screenContent.setAlpha(1.0f);
                setWorkspaceAlpha(1.0f);
                refreshOverlayState();
            }
            postFsGestureCallback();
            this.defaultStateObserver.trigger();
        }
        return false;
    }

    /**
     * The folder is opened on the workspace's queue, after the current layout and event work.
     */
    public final void postFolderUpdate(final FolderInfo folderInfo) {
        this.workspace.post(new Runnable() {
            @Override
            public final void run() {
                Launcher.this.openFolder(folderInfo);
            }
        });
    }

    /**
     * Only shortcuts with a non-null deepShortcut are tracked; others are ignored.
     */
    public final void trackDeepShortcut(ShortcutInfo2 shortcutInfo2) {
        synchronized (this.workspaceItems) {
            if (shortcutInfo2.deepShortcut != null) {
                this.workspaceItems.add(shortcutInfo2);
            }
        }
    }

    @Override
    public final void updateShortcutIcons(ArrayList<String> arrayList) {
        // A null or empty package list returns at once without taking the lock.
        if (arrayList != null && arrayList.size() != 0) {
            synchronized (this.workspaceItems) {
                // Works on a copy of the set so the loop does not iterate the live collection.
                ArrayList arrayList2 = new ArrayList<>(this.workspaceItems);
                if (arrayList2.isEmpty()) {
                    return;
                }
                for (int size = arrayList2.size() - 1; size >= 0; size--) {
                    ShortcutInfo2 shortcutInfo2 = (ShortcutInfo2) arrayList2.get(size);
                    // Only item types 0 and 11 whose package is in the list are reset and redrawn;
                    // an item with no icon view is reset only.
                    if (arrayList.contains(shortcutInfo2.getPackage()) && (shortcutInfo2.itemType == 0 || shortcutInfo2.itemType == 11)) {
                        shortcutInfo2.reset();
                        ShortcutIcon icon = shortcutInfo2.getIcon();
                        if (icon != null) {
                            icon.refresh(this, shortcutInfo2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void removeDeepShortcut(ShortcutInfo2 shortcutInfo2) {
        // Only item type 14 is removed; other types are ignored.
        if (shortcutInfo2.itemType == 14) {
            removeShortcutFromList(shortcutInfo2, null, true, false);
        }
    }

    public final void removeFromAllApps(ShortcutInfo2 shortcutInfo2) {
        this.allAppsItems.remove(shortcutInfo2);
        PredictiveAppProvider.getInstance().removeRecentApp(shortcutInfo2.getComponentKey());
    }

    public final void removeGadgetsByType(int i) {
        // Iterates a copy because matching gadgets are removed from this.gadgets inside the loop.
        // A gadget whose screen has no cell layout is left in place.
        for (Gadget gadget : new ArrayList<>(this.gadgets)) {
            GadgetInfo gadgetInfo = (GadgetInfo) gadget.getTag();
            if (gadgetInfo.type == i) {
                CellLayout cellLayout = this.workspace.getCellLayout(gadgetInfo.screen);
                if (cellLayout != null) {
                    cellLayout.removeView(gadget);
                    this.gadgets.remove(gadget);
                    // The view is detached and released before its info is passed to addItem with
                    // false.
                    gadget.release();
                    addItem(gadgetInfo, false);
                }
            }
        }
    }

    /**
     * Does nothing unless the auto-fill setting is on. The work is posted and skipped if a drag
     * has started by then, so cells are never moved under an active drag.
     */
    final void fillEmptyCells(final ItemInfo itemInfo) {
        Log.d("Launcher", "Start filling empty cell");
        if (DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn()) {
            this.workspace.post(new Runnable() {
                @Override
                public final void run() {
                    if (Launcher.this.dragController.isDragging()) {
                        Log.d("Launcher", "Fail to fill empty cell, because it is dragging now.");
                        return;
                    }
                    Launcher.this.isDragging = true;
                    Workspace workspace = Launcher.this.workspace;
                    ItemInfo emptyItem = itemInfo;
                    Log.d("Launcher.Workspace", "Start filling empty cell auto.");
                    CellLayout screenLayout = workspace.getScreenLayout(workspace.getScreenIndex(emptyItem.screen));
                    if (screenLayout != null) {
                        int i = emptyItem.cellX;
                        int i2 = emptyItem.cellY;
                        Log.d("Launcher.CellLayout", String.format("Start filling empty cell auto on cellX=%d,cellY=%d with mHCells=%d,mVCells=%d", new Object[]{Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(screenLayout.cellCountX), Integer.valueOf(screenLayout.cellCountY)}));
                        // Runs only when the removed item's cell is inside the grid and still
                        // empty.
                        if (i < screenLayout.cellCountX && i2 < screenLayout.cellCountY && screenLayout.cells[i][i2] == null) {
                            screenLayout.resetOccupancy();
                            // Shift every later 1x1 item one slot back into the gap.
                            int i4 = screenLayout.positionToIndex(i, i2);
                            // i4 is always the free slot. Each later 1x1 item moves into it, and
                            // the slot it leaves becomes the new free slot; larger items stay put
                            // and are jumped over. With a gap at index 2, item A at 3, a 2x1
                            // widget at 4 and item B at 5: A moves to 2, the widget stays, and B
                            // moves to 3.
                            int i3 = i4 + 1;
                            while (i3 < screenLayout.cellCount) {
                                screenLayout.indexToPosition(i3, screenLayout.tempPosition);
                                View view = screenLayout.cells[screenLayout.tempPosition[0]][screenLayout.tempPosition[1]];
                                if (view != null && (view.getTag() instanceof ItemInfo)) {
                                    ItemInfo movedItem = (ItemInfo) view.getTag();
                                    if (movedItem.spanX <= 1 && movedItem.spanY <= 1) {
                                        screenLayout.cells[screenLayout.tempPosition[0]][screenLayout.tempPosition[1]] = null;
                                        screenLayout.indexToPosition(i4, screenLayout.tempPosition);
                                        Log.d("Launcher.CellLayout", String.format("Move item from (%d,%d) to (%d,%d)", new Object[]{Integer.valueOf(movedItem.cellX), Integer.valueOf(movedItem.cellY), Integer.valueOf(screenLayout.tempPosition[0]), Integer.valueOf(screenLayout.tempPosition[1])}));
                                        movedItem.cellX = screenLayout.tempPosition[0];
                                        movedItem.cellY = screenLayout.tempPosition[1];
                                        screenLayout.cells[screenLayout.tempPosition[0]][screenLayout.tempPosition[1]] = view;
                                        i4 = i3;
                                    }
                                }
                                i3++;
                            }
                            // Occupancy is reset before the moves and rebuilt afterwards from the
                            // updated cells. The layout request is posted so it runs after this
                            // runnable returns.
                            screenLayout.updateOccupancy();
                            screenLayout.post(screenLayout::requestLayout);
                        } else {
                            Log.d("Launcher.CellLayout", "Fail to fill empty cell auto");
                        }
                    }
                    Launcher.this.isDragging = false;
                }
            });
        } else {
            Log.d("Launcher", "The switch of auto filling empty doesn't turn on");
        }
    }

    @Override
    public final void onWallpaperColorModeChanged() {
        // Sent through LocalBroadcastManager, so only receivers inside this app's process get the
        // new color mode.
        Intent intent = new Intent("miui.intent.action.MINUS_SCREEN_WALLPAPER");
        intent.putExtra("WALLPAPER_COLOR_MODE", ThemeUtils.getWallpaperColorMode());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public final void bindItem(ItemInfo itemInfo) {
        // Items with container -100 are recorded for later lookups, such as restorePaiWidgets.
        if (itemInfo.container == -100) {
            this.appWidgetInfos.add(itemInfo);
        }
        if (itemInfo instanceof FolderInfo) {
            this.folderInfos.put(Long.valueOf(itemInfo.id), (FolderInfo) itemInfo);
        }
        // Items with container -101 are placed by cellX alone. Shortcuts are added to their folder
        // only if that folder was bound earlier; otherwise they fall through to addItemAt with the
        // folder id as container.
        if (itemInfo.container == -101) {
            addItemToScreen(itemInfo, itemInfo.cellX, true, null);
        } else if (!(itemInfo instanceof ShortcutInfo2) || !hasFolder(itemInfo.container)) {
            addItemAt(itemInfo, itemInfo.screen, itemInfo.container, itemInfo.cellX, itemInfo.cellY, true, null);
        } else {
            ShortcutInfo2 shortcutInfo2 = (ShortcutInfo2) itemInfo;
            FolderInfo folderForItem = getFolderForItem(shortcutInfo2);
            if (folderForItem != null) {
                folderForItem.addItemWithRank(shortcutInfo2, false);
                // Adding to the folder assigns a rank, so the database row is rewritten to match.
                LauncherModel.updateItemInDb(this, itemInfo);
                trackDeepShortcut(shortcutInfo2);
            }
        }
    }

    @Override
    public final void bindItems(ArrayList<ItemInfo> arrayList) {
        // The whole batch is dropped if the workspace has not been created.
        if (this.workspace != null) {
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                bindItem(arrayList.get(i));
            }
        }
    }

    @Override
    public final void bindAllApplications(ArrayList<AppInfo> arrayList) {
        // allAppsItems is cleared and refilled with type 4 apps only. The full list still drives
        // updateAllApps: it is deferred through gadgetRunnable, or applied at once when
        // queueRunnable returns false.
        updateComponentKeyMap(arrayList, true);
        this.allAppsItems.clear();
        Iterator<AppInfo> it = arrayList.iterator();
        while (it.hasNext()) {
            AppInfo appInfo = it.next();
            if (appInfo.type == 4) {
                this.allAppsItems.add(appInfo);
            }
        }
        if (!queueRunnable(this.gadgetRunnable)) {
            updateAllApps(arrayList);
        }
    }

    // Re-binds the restored widgets of a package once their provider is installed.
    @Override
    public final void restorePaiWidgets(String str) {
        // When the loading flag is set but no bound widget is flagged, the flag is cleared so
        // later calls skip the scan. When the flag is false, needPai stays false and the method
        // returns at once.
        boolean paiWidgetLoading = DefaultPrefManager.sInstance.getPaiWidgetLoading();
        String str2 = "Launcher";
        boolean needPai = false;
        if (paiWidgetLoading) {
            for (ItemInfo itemInfo : this.appWidgetInfos) {
                if ((itemInfo instanceof LauncherAppWidgetInfo) && ((LauncherAppWidgetInfo) itemInfo).isFlagged()) {
                    needPai = true;
                    break;
                }
            }
            if (!needPai) {
                Log.i(str2, "no restore widget. Set it load pai false.");
                DefaultPrefManager.sInstance.setPaiWidgetLoading(false);
            }
        }
        if (!needPai) {
            Log.i(str2, "no need to pai. return!");
            return;
        }
        // Collects each flagged widget of package str once; the contains check drops duplicates.
        ArrayList<LauncherAppWidgetInfo> arrayList = new ArrayList<>();
        for (ItemInfo next : this.appWidgetInfos) {
            if (next instanceof LauncherAppWidgetInfo) {
                LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) next;
                if (str.equals(launcherAppWidgetInfo.providerName.getPackageName()) && launcherAppWidgetInfo.isFlagged() && !arrayList.contains(launcherAppWidgetInfo)) {
                    arrayList.add(launcherAppWidgetInfo);
                }
            }
        }
        if (arrayList.isEmpty()) {
            Log.i(str2, "widgetInfoList is empty..  return !!");
            return;
        }
        List<AppWidgetProviderInfo> installedProviders = this.appWidgetManager.getInstalledProviders();
        // Each collected widget is deleted from the database and its view removed before the
        // provider lookup. It is re-bound only when an installed provider matches its name and
        // bindWidget succeeds.
        for (LauncherAppWidgetInfo launcherAppWidgetInfo2 : arrayList) {
            LauncherModel.deleteItem(this, launcherAppWidgetInfo2);
            this.appWidgetInfos.remove(launcherAppWidgetInfo2);
            this.workspace.removeWidgetView(launcherAppWidgetInfo2);
            for (AppWidgetProviderInfo appWidgetProviderInfo : installedProviders) {
                if (appWidgetProviderInfo.provider.equals(launcherAppWidgetInfo2.providerName)) {
                    Log.i(str2, "update pai widget. Info" + launcherAppWidgetInfo2.providerName);
                    if (com.miui.home.launcher.util.platform.WidgetBinder.bindWidget(this, launcherAppWidgetInfo2.appWidgetId, launcherAppWidgetInfo2.providerName)) {
                        // Clearing bit 8 unflags the widget. The view is re-bound and the database
                        // updated only when badgeRefresher is set.
                        launcherAppWidgetInfo2.flags &= ~8;
                        if (this.badgeRefresher != null) {
                            bindAppWidget(launcherAppWidgetInfo2);
                            this.badgeRefresher.updateItem(this, launcherAppWidgetInfo2);
                        }
                    }
                    break;
                }
            }
        }
    }

    public final boolean flingDragLayer(float f, float f2) {
        // The second and fourth arguments are fixed at 0.
        return this.dragLayer.fling(f, 0.0f, f2, 0.0f);
    }

    /**
     * Animates the drag layer's anchor from its current value to (f, f2) and its offsets to 0 as
     * progress runs from 1 to 0. With anchorX 100 and f 40, f3 is -60, so at progress 0.5 anchorX
     * is 40 + 30 = 70.
     */
    public final boolean animateDragLayerReturn(float f, float f2) {
        DragLayer dragLayer = this.dragLayer;
        float f3 = f - dragLayer.anchorX;
        float f4 = 0.0f - dragLayer.offsetX;
        float f5 = f2 - dragLayer.anchorY;
        float f6 = 0.0f - dragLayer.offsetY;
        // If all four deltas are zero, nothing animates and false is returned.
        if (f3 == 0.0f && f4 == 0.0f && f5 == 0.0f && f6 == 0.0f) {
            return false;
        }
        ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f});
        ofFloat.addUpdateListener(animation -> {
            float progress = (Float) animation.getAnimatedValue();
            dragLayer.anchorX = f - (f3 * progress);
            dragLayer.offsetX = 0.0f - (f4 * progress);
            dragLayer.anchorY = f2 - (f5 * progress);
            dragLayer.offsetY = 0.0f - (f6 * progress);
            dragLayer.invalidate();
        });
        ofFloat.start();
        return true;
    }

    public final boolean hasFolder(long j) {
        return this.folderInfos.containsKey(Long.valueOf(j));
    }

    /**
     * Workspace folders (container -100) are found by view tag and hotseat folders (-101) through
     * the hotseat. Any other container gives null.
     */
    public final FolderIcon findFolderIcon(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return null;
        }
        if (folderInfo.container == -100) {
            return (FolderIcon) this.workspace.findViewWithTag(folderInfo);
        }
        if (folderInfo.container == -101) {
            return (FolderIcon) this.hotSeats.getFolderView(folderInfo);
        }
        return null;
    }

    public final void setFolderVisible(boolean z) {
        // No-op when no folder is showing.
        if (isFolderShowing()) {
            this.folderCling.setVisible(z);
        }
    }

    public final boolean hasGadgetOfType(int i) {
        for (Gadget tag : this.gadgets) {
            if (((GadgetInfo) tag.getTag()).type == i) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // While a transition blocks input, every key event is swallowed and not dispatched.
        if (isTransitionBlocked()) {
            return false;
        }
        if (keyEvent.getAction() == 0) {
            int keyCode = keyEvent.getKeyCode();
            // HOME is consumed on key down and on a key up that was not cancelled, so the
            // framework never handles it here.
            if (keyCode == 3) {
                return true;
            }
            // VOLUME_DOWN logs a state dump only in debug mode with the debug.launcher2.dumpstate
            // property set to a non-zero value; otherwise it is dispatched normally.
            if (keyCode == 25 && LauncherUtils2.isDebugMode() && MiuiSettingsUtils.getIntFromSystemProperties("debug.launcher2.dumpstate", 0) != 0) {
                Log.d("Launcher", "BEGIN launcher2 dump state for launcher ".concat(String.valueOf(this)));
                Log.d("Launcher", "mSavedState=" + this.savedState);
                Log.d("Launcher", "mWorkspaceLoading=" + this.isCreating);
                Log.d("Launcher", "mWaitingForResult=" + this.isTransitioning);
                Log.d("Launcher", "mSavedInstanceState=" + this.pendingInstanceState);
                Log.d("Launcher", "mDesktopItems.size=" + this.appWidgetInfos.size());
                Log.d("Launcher", "mFolders.size=" + this.folderInfos.size());
                LauncherModel model = this.badgeRefresher;
                Log.d("Launcher.Model", "mCallbacks=" + model.callbacks);
                if (model.loaderTask != null) {
                    LauncherModel.LoaderTask loaderTask = model.loaderTask;
                    Log.d("Launcher.Model", "mLoader.mLoaderThread.mContext=" + loaderTask.context);
                    Log.d("Launcher.Model", "mLoader.mLoaderThread.mIsLaunching=" + loaderTask.isLaunching);
                    Log.d("Launcher.Model", "mLoader.mLoaderThread.mStopped=" + loaderTask.stopped);
                    Log.d("Launcher.Model", "mLoader.mLoaderThread.mLoadAndBindStepFinished=" + loaderTask.loadAndBindStepFinished);
                } else {
                    Log.d("Launcher.Model", "mLoaderTask=null");
                }
                Log.d("Launcher", "END launcher2 dump state");
                return true;
            }
        } else if (keyEvent.getAction() == 1 && !keyEvent.isCanceled() && keyEvent.getKeyCode() == 3) {
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Touches are dropped during a blocked transition or when MainApplication has no launcher
        // registered.
        if (isTransitionBlocked() || MainApplication.getLauncher() == null) {
            return false;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public final void dump(String str, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] strArr) {
        super.dump(str, fileDescriptor, printWriter, strArr);
        // Any error while dumping is logged and not thrown, so the rest of the system dump still
        // completes.
        try {
            printWriter.println("poco --- Launcher loaded itemtype 14 deepshortcut: ");
            synchronized (this.workspaceItems) {
                // Lists only tracked shortcuts of type 14, read from a copy taken under the set's
                // lock.
                ArrayList arrayList = new ArrayList<>(this.workspaceItems);
                for (int size = arrayList.size() - 1; size >= 0; size--) {
                    ShortcutInfo2 shortcutInfo2 = (ShortcutInfo2) arrayList.get(size);
                    if (14 == shortcutInfo2.itemType) {
                        printWriter.println(" " + shortcutInfo2.getPackage() + " " + shortcutInfo2.getIntentUri() + " " + shortcutInfo2.getUserId());
                    }
                }
            }
            printWriter.println("poco --- Launcher totalShortcuts: ");
            UserManagerCompat instance = UserManagerCompat.getInstance(this);
            for (UserHandle userHandle : instance.getUserProfiles()) {
                // Only unlocked user profiles are queried for shortcuts.
                if (instance.isUserUnlocked(userHandle)) {
                    for (DeepShortcutInfo deepShortcutInfo : DeepShortcutManager.getInstance(this).getShortcutsForUser(userHandle)) {
                        String idAndUser = deepShortcutInfo.shortcutInfo.getId() + " " + LauncherUtils.getUserId(deepShortcutInfo.shortcutInfo.getUserHandle());
                        printWriter.println(" " + deepShortcutInfo.shortcutInfo.getPackage() + " " + idAndUser + " " + deepShortcutInfo.shortcutInfo.isPinned());
                    }
                }
            }
            this.badgeRefresher.dumpModel("poco", printWriter);
        } catch (Throwable th) {
            Log.e("Launcher", "dump: error", th);
        }
    }

    @Override
    public final void onDragStart(DragGroup dragGroup) {
        // Only single-view drags with current drag info change state.
        if (dragGroup != null && dragGroup.dragViews.length == 1) {
            if (dragGroup.getCurrentDragInfo() == null) {
                return;
            }
            if (isNotOverlayState()) {
                // From the non-overlay state, a workspace drag from a container other than -101,
                // on a screen type other than 2, in the widgets state and with no scroll in
                // progress either enables lock-screen cells when that setting is on or switches to
                // state 10.
                if (dragGroup.getCurrentDragInfo().container != -101 && this.workspace.getCurrentScreenType() != 2 && isInWidgetsState() && !this.workspace.isScrolling()) {
                    if (DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn()) {
                        LauncherUtils2.enableLockScreenCells(this);
                        return;
                    }
                    setState(10, null);
                }
                return;
            }
            // From an overlay state, the switch to state 9 happens only from state 7; onDragEnd
            // switches 9 back to 7.
            if (this.currentState == 7) {
                setState(9, null);
            }
        }
    }

    @Override
    public final void onDragEnd(DragGroup dragGroup) {
        if (dragGroup.getCurrentDragInfo() == null) {
            return;
        }
        if (9 == this.currentState) {
            setState(7, null);
        }
    }

    public final void updateFolderBadge(FolderInfo folderInfo) {
        if (folderInfo != null) {
            FolderIcon findFolderIcon = findFolderIcon(folderInfo);
            if (findFolderIcon != null) {
                // Iterates a snapshot of the folder's items. Placeholders are skipped, and a badge
                // text that does not parse as an integer, including null, adds nothing; badges
                // "3", "2" and "new" give a total of 5.
                Iterator<ShortcutInfo2> it = new HashSet<>(folderInfo.items).iterator();
                int i = 0;
                while (it.hasNext()) {
                    ShortcutInfo2 shortcutInfo2 = it.next();
                    if (!shortcutInfo2.isPlaceholder()) {
                        try {
                            i += Integer.parseInt(shortcutInfo2.badgeText);
                        } catch (NumberFormatException unused) {
                        }
                    }
                }
                // A total of 0 clears the folder badge instead of showing "0".
                if (i == 0) {
                    findFolderIcon.setMessage(null, true);
                } else {
                    findFolderIcon.setMessage(String.valueOf(i), true);
                }
            }
        }
    }

    public final void switchToState(int i) {
        setState(i, null);
    }

    public final SharedPreferences getWorldReadablePreferences() {
        // File name is the package name plus a fixed suffix, opened in the mode from
        // LauncherConstants on the context SystemUtil supplies.
        return SystemUtil.getNormalBaseContext().getSharedPreferences(getPackageName() + "_world_readable_preferences", LauncherConstants.MODE_WORLD_READABLE);
    }
}
