/*
 * Hosts the home-screen activity: it keeps the workspace, folder, gadget and shortcut state, and
 * updates that state as the model binds items, packages change and the overlay scrolls. Work that
 * arrives while the first load is still running is queued in pendingRunnables2.
 * refreshAfterWorkspaceLoad clears isCreating and then runs that queue, alongside label, indicator
 * and gadget refreshes that it pushes to background threads. The system app-transition helper
 * calls back through TransitionCallback, and getIconBitmap finds the visible icon whose bitmap and
 * bounds animate a launch. workspaceItems is shared with background work and is only read or
 * iterated while holding its own lock.
 */
package com.miui.home.launcher;
import android.arch.lifecycle.LifecycleOwner;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import com.mi.android.globallaunches.commonlib.concurrent.AsyncThreadHelper;
import com.mi.android.pocolauncher.assistant.ui.PocoAssistHolderView;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.PredictiveAppProvider;
import com.miui.home.launcher.allapps.hideapps.HideAppsContentContainerView;
import com.miui.home.launcher.anim.TranslatableView;
import com.miui.home.launcher.commercial.recommend.RecommendManager;
import com.miui.home.launcher.config.LauncherFlags;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherContract;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.guide.NotificationGuideHelper;
import com.miui.home.launcher.indicator.NewInstallIndicatorController;
import com.miui.home.launcher.overlay.OverlayCallbacks;
import com.miui.home.launcher.personalbridge.ShortcutParse;
import com.miui.home.launcher.popup.PopupContainerWithArrow;
import com.miui.home.launcher.popup.PopupManager;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.util.CollectionUtils2;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.MultiHashMap;
import com.miui.home.launcher.util.PermissionUtils;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import com.miui.launcher.utils.MamlUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class Launcher extends AppCompatActivity implements LifecycleOwner, View.OnClickListener, View.OnLongClickListener, DragController.DragListener, ItemIcon.Listener, ActivityFinisher.Exempt, LauncherModel.Callbacks, ThemeUtils.DarkModeListener, DefaultLauncherContract.Host {
    public boolean isLoading = false;
    boolean isLoadingSomething = false;
    public boolean hasPendingBind = false;
    public boolean isPendingRestore = false;
    public Workspace workspace;
    /**
     * Runnables deferred until the workspace finishes loading; refreshAfterWorkspaceLoad runs them
     * in insertion order once, then empties the list.
     */
    private ArrayList<Runnable> pendingRunnables2 = new ArrayList<>();
    private ArrayList<ItemInfo> pendingItems = new ArrayList<>();
    /**
     * Background label updates touch these shortcuts, so every read synchronizes on the set
     * itself, and findMatchingShortcuts copies it before iterating.
     */
    private HashSet<ShortcutInfo2> workspaceItems = new HashSet<>();
    private ValueAnimator folderAnimator;
    private ValueAnimator folderClingAnimator;
    float folderClingScaleY;
    public HashMap<Long, FolderInfo> folderInfos = new HashMap<>();
    public FolderCling folderCling;
    /**
     * Stays true until refreshAfterWorkspaceLoad ends the first load; while set, getIconBitmap
     * finds no icon and returns null.
     */
    boolean isCreating = true;
    DropTargetBar dropTargetBar;
    WorkspaceThumbnailView workspaceThumbnailView;
    EditingEntryThumbnailView editingEntryThumbnail;
    private SceneScreenHolder<SceneScreen> sceneScreenHolder;
    public NotificationGuideHelper branchGuide;
    MinusOneScreenView minusOneScreen;
    public PopupManager popupManager;
    public DefaultLauncherPresenter defaultLauncherPresenter;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    public ArrayList<ItemInfo> desktopItems = new ArrayList<>();
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * activity.
     */
    Handler handler = new Handler();
    /**
     * A LinkedHashMap, so clearPendingShortcuts visits bindings in the order they were added.
     */
    HashMap<ShortcutInfo2, DragSource> bindingMap = new LinkedHashMap<>();

    /**
     * Forwards overlay scroll progress to the workspace and tracks whether the overlay fully
     * covers the home screen.
     */
    public final class LauncherOverlayCallbacks implements OverlayCallbacks {
        @Override
        public final void onScrollChanged(float offset) {
            // An offset exactly equal to the previous one is ignored. When workspace is null,
            // lastScrollProgress is not updated either, so the same offset is handled again later.
            if (Launcher.this.workspace == null || Float.compare(Launcher.this.lastScrollProgress, offset) == 0) {
                return;
            }
            Log.d("Launcher", "LauncherOverlayCallbacksImpl_onScrollChanged:" + offset);
            Launcher.this.workspace.onOverlayScrollChanged(offset);

            // Only the exact endpoints change the flag. Going 1.0 then 0.5 leaves
            // isOverlayFullyShown true until an offset of exactly 0.0 arrives.
            if (Float.compare(1.0f, offset) == 0) {
                Launcher.this.isOverlayFullyShown = true;
                Launcher.this.refreshOverlayState();
            } else if (Float.compare(0.0f, offset) == 0) {
                Launcher.this.isOverlayFullyShown = false;
                Launcher.this.refreshOverlayState();
            }

            // Stored last, so the equality check in the next call compares against the offset just
            // handled.
            Launcher.this.lastScrollProgress = offset;
        }
    }

    /**
     * While true, isWorkspaceSwipeAllowed refuses the swipe-down gesture.
     */
    boolean isOverlayFullyShown;
    private Animation animation;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    boolean isAnimating = false;
    boolean isAllAppsVisible = false;
    private boolean isHomeHidden = false;
    private Bundle savedState;
    private ErrorBar errorBar;
    public DeviceProfile2 contentProvider;
    private View currentThumbnailView = null;

    /**
     * Binder stub the system transition helper calls during app launch animations. The activity is
     * held weakly, so once it is collected getSpec returns a spec with a null bitmap and an empty
     * Rect, and both notify calls do nothing.
     */
    static final class TransitionCallback extends IMiuiAppTransitionAnimationHelper.Stub {
        private WeakReference<Launcher> launcherRef;

        public TransitionCallback(Launcher launcher) {
            launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final MiuiAppTransitionAnimationSpec getSpec(String str, int i) {
            Rect rect = new Rect();
            Launcher launcher = launcherRef.get();
            // The Rect is handed to getShowingItemBitmap, which may fill it with the icon bounds
            // that go into the spec.
            Bitmap bitmap = launcher == null ? null : launcher.getShowingItemBitmap(str, i, rect);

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

    // Restores the animated properties of a view to their resting values.
    final class ResetViewConsumer extends ViewConsumer {
        private ResetViewConsumer() {
            super();
        }

        @Override
        public final void accept(View view) {
            // The running animation is cancelled first so it cannot overwrite the reset values.
            // Translation is reset only for TranslatableView; any other view keeps its
            // translation.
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
     * Its private constructor means only classes nested in Launcher can extend it.
     */
    abstract class ViewConsumer implements Consumer<View> {
        private ViewConsumer() {}
    }

    // Leaves views that still have transient state untouched.
    final class TransientSafeConsumer extends ViewUpdater {
        private TransientSafeConsumer() {
            super();
        }

        @Override
        public final void apply(View view) {
            // Null views and views reporting transient state are skipped, so state another
            // component is still driving is not overwritten.
            if (view != null && !view.hasTransientState()) {
                super.apply(view);
            }
        }

        @Override
        public final void accept(View view) {
            // Lets the updater be passed wherever an Rx Consumer of View is expected.
            apply(view);
        }
    }

    final class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            // The Handler is bound to the constructing thread's looper, and onChange is delivered
            // there.
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            Launcher.onAssistSettingChanged(Launcher.this);
        }
    }

    /**
     * Holds a single pending launch. The caller fills intent, tag and view and then schedules run.
     */
    final class DelayedLaunchRunnable implements Runnable {
        Intent intent;
        Object tag;
        View view;

        public DelayedLaunchRunnable() {
            reset();
        }

        public final void reset() {
            intent = null;
            tag = null;
            view = null;
        }

        @Override
        public final void run() {
            // With no intent set, run only clears the fields.
            if (intent != null) {
                // A call intent without the call permission triggers the permission request, and
                // no launch happens on this run.
                if (!Launcher.checkCallPermission(Launcher.this, intent)) {
                    return;
                }
                // Marks the back-home flow as cancelled before launching; getIconBitmap sets the
                // flag back to false.
                Launcher.this.isBackHomeCancelled = true;
                Launcher.this.launchIntent(intent, tag, view);
            }
            // Clearing afterwards means running the same instance again without new fields
            // launches nothing.
            reset();
        }
    }

    final class HandlerContentObserver extends ContentObserver {
        HandlerContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Launcher.onContentSettingChanged(Launcher.this);
        }
    }

    static final class ItemPosition {
        public String name;
        /**
         * -1 in index and rank means no position has been recorded.
         */
        public int index = -1;
        public int rank = -1;

        private ItemPosition() {}
    }

    public interface IconIndexProvider {
        int getIconIndex(ShortcutIcon shortcutIcon);
    }

    /**
     * Copies the keys into an array, turns off the pending flag on each one, then empties the map.
     * Every shortcut that was bound loses its pending mark and its drag source.
     */
    private void clearPendingShortcuts() {
        ShortcutInfo2[] clearShortcuts = new ShortcutInfo2[bindingMap.size()];
        int i = 0;
        for (Map.Entry<ShortcutInfo2, DragSource> next : bindingMap.entrySet()) {
            clearShortcuts[i] = next.getKey();
            i++;
        }

        for (int i2 = 0; i2 < clearShortcuts.length; i2++) {
            clearShortcuts[i2].setPending(false);
        }
        bindingMap.clear();
    }

    private SceneScreen getSceneScreen() {
        // Returns null when there is no holder, its referent is gone, or the screen is not
        // showing, so callers can treat null as "not visible".
        SceneScreen screen = sceneScreenHolder != null ? sceneScreenHolder.get() : null;
        return (screen == null || !screen.isShowing()) ? null : screen;
    }

    private void showEditingThumbnailIfNeeded() {
        // Shows the editing entry thumbnail outside the overlay state, or when it is already the
        // current thumbnail view; in every other case its visibility is left as it is.
        if (isNotOverlayState() || currentThumbnailView == editingEntryThumbnail) {
            editingEntryThumbnail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Allowed only when the apps view is hidden, home is not hidden, no folder is open, the
     * overlay is not fully shown, and the current screen accepts a swipe down. Even then it is
     * refused when the minus-one screen exists and sits at index 0.
     */
    private boolean isWorkspaceSwipeAllowed() {
        boolean swapDown = false;
        if (!isAppsStateVisible()) {
            if (!isHomeHidden && !isFolderShowing() && !isOverlayFullyShown && workspace.canSwipeDown(workspace.getCurrentScreenId())) {
                swapDown = true;
            }

            if (minusOneScreen == null || minusOneScreen.getCurrentScreenIndex() != 0) {
                return swapDown;
            }
        }
        return false;
    }

    private void refreshAfterWorkspaceLoad() {
        int i;
        int i2;
        // Shows every workspace screen except those the workspace reports as hidden.
        for (i = 0; i < workspace.getScreenCount(); i++) {
            long screenId = workspace.getScreenIdByIndex(i);
            if (!workspace.isScreenHidden(screenId)) {
                workspace.getScreenAt(i).setVisibility(View.VISIBLE);
            }
        }

        FolderCling cling = this.folderCling;
        cling.recommendSwitchTitle = cling.mContext.getString(com.miui.home.R.string.recommend_apps_switch_title);
        RecommendManager.onWorkspaceLoaded();

        // Each folder preview refresh is posted to the workspace instead of run here, so it runs
        // on the UI thread in a later message.
        for (FolderInfo folderInfo : folderInfos.values()) {
            workspace.post(new Runnable() {
                @Override
                public void run() {
                    if (folderInfo.folderIcon != null) {
                        folderInfo.folderIcon.updatePreview();
                    }
                }
            });
        }

        // Holds the set's lock while iterating, so no background update can change it mid-loop.
        // Each label check runs on a background thread with an intent carrying only the old
        // component, and isLast is true only for the last element.
        synchronized (workspaceItems) {
            PackageManager packageManager = getPackageManager();
            Iterator<ShortcutInfo2> many = workspaceItems.iterator();
            while (many.hasNext()) {
                ShortcutInfo2 diff = many.next();
                Intent intent = diff.intent;

                final Intent oldIntent = new Intent();
                oldIntent.setComponent(intent.getComponent());

                boolean isLast = !many.hasNext();
                AsyncThreadHelper.post(() -> Launcher.this.updateShortcutLabel(diff, diff, packageManager, oldIntent, isLast));
            }
        }
        // Indicator components are gathered only when the provider's database has loaded. The map
        // is built on an io thread and delivered on the main thread, and an empty set skips the
        // work entirely.
        if (Utilities.isNewInstallIndicatorSupported()) {
            HashSet hashSet = new HashSet<>();
            LauncherProvider launcherProvider = MainApplication.getInstance().launcherProvider;
            if (launcherProvider != null && launcherProvider.databaseHelper.isLoaded) {
                hashSet.addAll(NewInstallIndicatorController.InstanceHolder.getInstance().getIndicatorComponents(folderInfos.values(), new HashSet<AppInfo>(getCacheSnapshot())));
            }

            if (!CollectionUtils2.isEmpty(hashSet)) {
                Observable.create((ObservableOnSubscribe<Object>) subscriber -> loadNewInstallMap(hashSet, subscriber)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Object>) value -> Launcher.this.onNewInstallMapLoaded(hashSet, (Map) value), (Consumer<Throwable>) error -> Launcher.logNewInstallError(error));
            }
        }
        if (Utilities.sAsyncRefreshEnabled) {
            // Runs the workspace refresh on an io thread; the returned Boolean is not used.
            Observable.fromCallable((Callable<Boolean>) () -> refreshWorkspaceCallable()).subscribeOn(Schedulers.io()).subscribe();
        }
        // Cleared before the queue is drained, so deferred runnables see the load as finished.
        isCreating = false;
        if (pendingRunnables2.size() > 0) {
            for (i2 = 0; i2 < pendingRunnables2.size(); i2++) {
                pendingRunnables2.get(i2).run();
            }
            pendingRunnables2.clear();
        }
        // The flag is written right after the refresh is scheduled, so the first guide is set up
        // only once.
        if (DefaultPrefManager.sInstance.needShowFirstGuide()) {
            scheduleDelayedRefresh();
            DefaultPrefManager.sInstance.setFirstGuideShown();
        }

        startTextContentService();
        postAsyncGadgetUpdate();

        // Popup refresh and the notification listener update both depend on popupManager existing.
        if (popupManager != null) {
            popupManager.refresh();
            notifyNotificationListener();
        }

        if (!Utilities.isGuideTipDisabled() && branchGuide != null) {
            branchGuide.showTipOnAppIcon(this);
        }
    }

    private void flushPendingCallbacks() {
        // Removes the posted finisher before running it directly, so it runs now and not a second
        // time later from the handler.
        handler.removeCallbacks(backHomeFinisher);
        backHomeFinisher.run();

        Utilities.notifyBackHome(MainApplication.getContext());
    }

    /**
     * Empty folders are gathered in a first pass and removed in a second, so nothing is removed
     * while the iterator over folderInfos is open. A folder with an icon goes through
     * removeFolder; one without an icon loses its item info, and its cells are refilled.
     */
    private void recycleEmptyFolders() {
        Iterator<Map.Entry<Long, FolderInfo>> iterator = folderInfos.entrySet().iterator();
        ArrayList<FolderInfo> removeList = new ArrayList<>();
        while (iterator.hasNext()) {
            FolderInfo value = iterator.next().getValue();
            if (value.items.size() == 0) {
                removeList.add(value);
            }
        }
        Iterator<FolderInfo> it = removeList.iterator();
        while (it.hasNext()) {
            FolderInfo folderInfo = it.next();
            if (folderInfo.folderIcon != null) {
                removeFolder(folderInfo.folderIcon);
            } else {
                removeItemInfo(folderInfo);
                fillEmptyCells((ItemInfo) folderInfo);
            }
        }
    }

    private void updateSoftInputMode() {
        // Only when the flag is set, the apps state gets one soft input mode and every other state
        // gets the other.
        if (LauncherFlags.sAdjustSoftInput) {
            int state = isAppsStateVisible() ? 16 : 32;
            getWindow().setSoftInputMode(state);
        }
    }

    /**
     * Returns the bitmap of the visible icon for a component, or null. The icon is found only when
     * it is the item being dragged and it is visible in the current context: its open folder, the
     * current workspace screen, or container -101 while currentState is 7.
     */
    private Bitmap getIconBitmap(String componentString, int appWidgetId, Rect bounds) {
        ShortcutIcon icon = null;

        // No icon is looked up during creation, in drag mode, in the state isNotLoadingState
        // checks, or while the minus-one screen is at index 0.
        if (isCreating || isInDragMode() || isNotLoadingState() || (minusOneScreen != null && minusOneScreen.getCurrentScreenIndex() == 0)) {
            icon = null;
        } else {
            ComponentName component = toComponentName(componentString);
            if (isAppsStateVisible() && allAppsContainer != null) {
                icon = null;
            } else {
                List<ShortcutInfo2> sortedShortcuts = findShortcutsForComponent(component, appWidgetId);

                ShortcutInfo2 shorcutInfo2 = null;

                for (int i = 0; i < sortedShortcuts.size(); i++) {
                    // Compares by identity against draggedItem. If several entries matched, the
                    // last one would win.
                    if (draggedItem == sortedShortcuts.get(i)) {
                        shorcutInfo2 = sortedShortcuts.get(i);
                    }
                }

                // With no exact match, the lookup is retried with a package-only component, so any
                // class of that package can match.
                if (shorcutInfo2 == null && component != null) {
                    ComponentName newComp = new ComponentName(component.getPackageName(), "");
                    sortedShortcuts = findShortcutsForComponent(newComp, appWidgetId);
                }

                for (int i = 0; i < sortedShortcuts.size(); i++) {
                    if (draggedItem == sortedShortcuts.get(i)) {
                        shorcutInfo2 = sortedShortcuts.get(i);
                    }
                }

                ShortcutIcon itemIcon = null;

                if (shorcutInfo2 != null) {
                    // With no folder open, only a -101 item while currentState is 7, or a -100
                    // item on the current screen, qualifies. With a folder open, the item must
                    // belong to that folder.
                    if (!folderCling.isOpened) {
                        if (shorcutInfo2.container == -101 && currentState == 7) {
                            itemIcon = shorcutInfo2.getShortcutIcon();
                        } else if (shorcutInfo2.container == -100 && shorcutInfo2.screenId == workspace.getCurrentScreenId()) {
                            itemIcon = shorcutInfo2.getShortcutIcon();
                        } else {
                            itemIcon = null;
                        }
                    } else if (folderCling.getFolderId() == shorcutInfo2.container) {
                        itemIcon = shorcutInfo2.getShortcutIcon();
                    }
                }

                icon = itemIcon;
            }
        }

        // These steps run whether or not an icon was found: the back-home flag is reset, the icon
        // (if any) is invalidated later, and the pending finisher is cancelled.
        isBackHomeCancelled = false;
        Handler handler = this.handler;
        final ShortcutIcon launchIcon = icon;
        Runnable tmpIcon = new Runnable() {
            @Override
            public void run() {
                if (launchIcon != null) {
                    launchIcon.invalidate();
                }
            }
        };
        handler.post(tmpIcon);
        this.handler.removeCallbacks(backHomeFinisher);

        if (icon != null) {
            Rect rect = icon.getIconLocation();
            icon.getLocationOnScreen(tempCoordinates);

            // Bounds are copied only when both the caller's Rect and the icon location exist, and
            // that Rect is then kept as targetBounds.
            if (!(bounds == null || rect == null)) {
                bounds.set(rect.left, rect.top, rect.right, rect.bottom);
                targetBounds = bounds;
            }

            Drawable drawable = icon.getIcon().getDrawable();
            if (drawable != null) {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();

                // A drawable with a zero or negative intrinsic size produces no bitmap, and the
                // method returns null.
                if (intrinsicWidth > 0 && intrinsicHeight > 0) {

                    Bitmap bitmap = null;

                    // An existing bitmap is reused when possible: a BitmapDrawable's own bitmap,
                    // or an animated drawable's first frame.
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    } else if (MamlUtils.isMamlDrawable(drawable) && !LauncherUtils2.isMamlAnimationDisabled()) {
                        Drawable firstFrameDrawable = MamlUtils.getStartDrawable(drawable);

                        if (firstFrameDrawable != null) {
                            bitmap = ((BitmapDrawable) firstFrameDrawable).getBitmap();
                        }
                    }

                    // Otherwise the drawable is drawn into a fresh ARGB_8888 bitmap of its
                    // intrinsic size, for example 96x96 for a 96x96 icon.
                    if (bitmap == null) {
                        bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.draw(canvas);
                    }
                    return bitmap;
                }
            }
        }
        return null;
    }

    /**
     * Looks for a vacant area on the current screen only. It returns null when there is no current
     * layout or no room, and alert decides whether the out-of-space bar is shown.
     */
    private CellLayout.CellInfo findEmptyCellSlot(int cellX, int cellY, int spanX, int spanY, boolean alert) {
        CellLayout current = workspace.getCurrentCellLayout();

        CellLayout.CellInfo cellSlot = null;

        if (current != null) {
            int[] position = current.findVacantCell(cellX, cellY, spanX, spanY);

            if (position == null) {
                if (alert) {
                    setErrorBarVisibility(com.miui.home.R.string.out_of_space);
                }
            } else {
                cellSlot = new CellLayout.CellInfo();
                cellSlot.cellX = position[0];
                cellSlot.cellY = position[1];
                cellSlot.spanX = spanX;
                cellSlot.spanY = spanY;
                // The slot is tagged with container -100 and the current screen id.
                cellSlot.container = -100;
                cellSlot.screenId = workspace.getCurrentScreenId();
            }
        }

        return cellSlot;
    }

    private ItemIcon addItemIcon(ShortcutInfo2 shortcutInfo2, boolean z) {
        // An item whose folder has an icon goes into that folder by rank and returns null, because
        // no new workspace view is made. Otherwise a view is created and added to the item's own
        // screen.
        if (getFolderIcon(shortcutInfo2) != null) {
            FolderInfo folderForItem = getFolderForItem(shortcutInfo2);
            if (folderForItem == null || !(folderForItem instanceof FolderInfo)) {
                Log.e("Launcher", "Can't find user folder of id " + shortcutInfo2.container);
            } else {
                folderForItem.addItemWithRank(shortcutInfo2, false);
                folderForItem.refreshAdapter();
            }
            return null;
        }
        ItemIcon createItemIcon = createItemIcon((ViewGroup) workspace.getCurrentCellLayout(), (ItemInfo) shortcutInfo2);
        workspace.addInScreen(createItemIcon, shortcutInfo2.screenId, z);
        return createItemIcon;
    }

    private static Boolean updateShortcutsMode(MultiHashMap multiHashMap, String str) {
        ShortcutParse.sInstance.updateAllShortcutsMode(multiHashMap, str);

        return Boolean.TRUE;
    }

    /**
     * Runs the lookup on an AsyncTask and blocks the calling thread for up to 1000 ms. A timeout
     * or any other failure cancels the task and returns null.
     */
    private String queryWithTimeout(String referrer, String pkg) {
        AsyncTask<Void, Void, String> future = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voidArr) {
                return Launcher.this.loadStringValue(referrer, pkg);
            }
        }.execute(new Void[0]);
        try {
            return future.get(1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            future.cancel(true);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gathers the tag of every gadget whose gadgetId matches, so the list can hold several entries
     * or none.
     */
    static ArrayList<GadgetInfo> findGadgetInfos(Launcher launcher, int gadgetId) {
        ArrayList<GadgetInfo> list = new ArrayList<>();
        for (Gadget gadget : launcher.gadgets) {
            GadgetInfo tag = (GadgetInfo) gadget.getTag();
            if (tag.gadgetId == gadgetId) {
                list.add(tag);
            }
        }
        return list;
    }

    private void applyPocoAssistPadding(Rect padding) {
        // The first child of minusContainer is cast to the holder view, and only the bottom inset
        // is applied; the other sides are set to 0.
        PocoAssistHolderView holderView = (PocoAssistHolderView) this.minusContainer.getChildAt(0);
        holderView.setPadding(0, 0, 0, padding.bottom);
    }

    // Computes the dark mode state off the main thread, at most one request at a time.
    static void updateDarkMode(Launcher launcher, boolean force) {
        // The flag is set before the request starts, so a second call while it is set does
        // nothing. The work runs on an io thread and the result is handled on the main thread.
        if (ThemeUtils.isDarkModeSupported() && !launcher.isDarkModeUpdating) {
            launcher.isDarkModeUpdating = true;
            Observable.fromCallable((Callable<Boolean>) () -> launcher.computeDarkMode(force)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<Boolean>) result -> launcher.onDarkModeComputed(result), (Consumer<Throwable>) error -> logDarkModeError(error));
        }
    }

    /**
     * The emitted value is ignored; any event just refreshes the predicted apps.
     */
    private void onBooleanEvent(Boolean b) {
        refreshPredictedApps();
    }

    /**
     * Timer ticks come back with delay 0, so the delayed call takes the immediate branch of
     * checkDiscoveryBounce.
     */
    private void onLongEvent(Long l) {
        checkDiscoveryBounce(0L);
    }

    private void setEditingStateChangeRunnable(Runnable runnable) {
        workspace.setEditingStateChangeFinishRunnable(runnable);
    }

    private static void logCalendarIconError(Throwable th) {
        // The message is appended straight after the fixed prefix with no separator.
        StringBuilder stringBuilder = new StringBuilder("updateCanlendarDynamicIcon");
        stringBuilder.append(th.getMessage());
        Log.e("Launcher", stringBuilder.toString());
    }

    /**
     * First, for each removed app, every all-apps entry with the same package and user is dropped.
     * For example, removing one activity of package p for user u removes all of p's entries for u.
     * The loop walks a copy so removal is allowed while iterating.
     */
    private void applyAppsChanges(ArrayList<AppInfo> arrayList, ArrayList<AppInfo> arrayList2, Intent intent) {
        Iterator<AppInfo> it = arrayList.iterator();

        while (it.hasNext()) {
            AppInfo appInfo = it.next();
            Iterator<AppInfo> it2 = new ArrayList<>(allAppsItems).iterator();

            while (it2.hasNext()) {
                AppInfo appInfo2 = it2.next();
                if (appInfo.getPackageName().equals(appInfo2.getPackageName()) && appInfo.getUser().equals(appInfo2.getUser())) {
                    allAppsItems.remove(appInfo2);
                }
            }
            PredictiveAppProvider.getInstance().removeRecentApp(appInfo.toComponentKey());
        }

        // Only for package additions is each new app given installState 4, its icon loaded, and a
        // persisted new-installation mark written. Its shortcuts are also removed from folders,
        // and it is recorded as a recent click.
        if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            for (int i = 0; i < arrayList2.size(); i++) {
                AppInfo appInfo3 = arrayList2.get(i);
                appInfo3.installState = 4;
                appInfo3.loadIcon(getApplicationContext(), iconCache, appInfo3.launcherActivityInfo);
                allAppsItems.add(appInfo3);

                ComponentKey componentKey = new ComponentKey(appInfo3.componentName, appInfo3.getUser());
                AppDataStorage.INSTANCE.updateValue(componentKey, "app_new_installation", true);
                AppDataStorage.INSTANCE.commitToDisk(true);

                removeShortcutFromFolders(appInfo3.getPackageName());
                PredictiveAppProvider.getInstance().recordRecentClick(componentKey);
            }
        }

        final List<AppInfo> allApps = arrayList2;
        AllAppsContainerView allAppsContent = allAppsContainer;
        // When hidden apps are enabled, both hidden-app views drop the removed apps before the
        // main container is updated; otherwise the container is updated directly.
        if (!HideAppsUtils.isHideAppsEnabled()) {
            allAppsContent.updateAppsWithIntent(arrayList, intent);
            allAppsContainer.setAppsWithHideCheck(allApps);
        } else {

            HideAppsContentContainerView hideAppsContent = allAppsContent.hideAppsContainerView.contentContainer;

            hideAppsContent.contentView.removeApps(arrayList);
            hideAppsContent.selectView.removeApps(arrayList);

            allAppsContainer.updateAppsWithIntent(arrayList, intent);
            allAppsContainer.setAppsWithHideCheck(allApps);
        }
    }

    /**
     * Null entries are skipped. true restores each item's saved state; false clears it.
     */
    private static void applyToItems(ArrayList<? extends ItemInfo> arrayList, boolean shouldRestoreUidle) {
        for (int i = 0; i < arrayList.size(); i++) {
            ItemInfo itemInfo = arrayList.get(i);
            if (itemInfo != null) {
                if (shouldRestoreUidle) {
                    itemInfo.restoreState(itemInfo.getSavedState());
                } else {
                    itemInfo.clearState();
                }
            }
        }
    }

    /**
     * Pushes the changed components to the workspace and the all-apps list, and to the open popup
     * when there is one.
     */
    private void applyItemsToViews(Set componentNames, Map modelPackages) {
        workspace.updateItems(componentNames, modelPackages);

        AllAppsContainerView.updateAppInfoForComponents(componentNames);

        PopupContainerWithArrow popupContainerWithArrow = PopupContainerWithArrow.findOpenPopup(this);
        if (popupContainerWithArrow != null) {
            popupContainerWithArrow.updateItems(componentNames);
        }
    }

    /**
     * The two arrays are parallel: dragSources[i] says where shortcutInfo2s[i] came from.
     * Workspace items lose their icon view, and folder items leave their folder, which then
     * refreshes its adapter and preview.
     */
    private void detachItems(ShortcutInfo2[] shortcutInfo2s, DragSource[] dragSources) {
        for (int i = 0; i < shortcutInfo2s.length; i++) {
            if (dragSources[i] instanceof Workspace) {
                workspace.removeIcon(shortcutInfo2s[i].getShortcutIcon());
            }
            if (dragSources[i] instanceof Folder) {
                FolderInfo folderInfo = getFolder(shortcutInfo2s[i].container);

                if (folderInfo != null) {
                    folderInfo.removeItem(shortcutInfo2s[i]);
                    folderInfo.refreshAdapter();

                    if (folderInfo.folderIcon != null) {
                        folderInfo.folderIcon.updatePreview();
                    }
                }
            }
            if (shortcutInfo2s[i] != null) {
                shortcutInfo2s[i].onRemoved();
            }
        }
    }

    public static final boolean isFlagEnabled() {
        return iconShadowEnabled;
    }

    /**
     * True only for a view tagged with a shortcut that is still pending install.
     */
    private static boolean isShortcutView(View view) {
        return view != null && (view.getTag() instanceof ShortcutInfo2) && ((ShortcutInfo2) view.getTag()).isPendingInstall();
    }

    // Call intents need the call permission; it is requested instead of launching.
    static boolean checkCallPermission(Launcher launcher, Intent intent) {
        // A false result means the request was made and the caller must not launch.
        if ("android.intent.action.CALL".equals(intent.getAction()) && !PermissionUtils.hasCallPermission(launcher)) {
            PermissionUtils.requestCallPermission(launcher);
            return false;
        }
        return true;
    }

    /**
     * Euclidean length truncated to int: (3, 4) gives 5, and (1, 1) gives 1.41, which becomes 1.
     */
    static int distance(float dx, float dy) {
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    private static ComponentName toComponentName(String cn) {
        // unflattenFromString returns null for a string like "pkg/" with nothing after the slash.
        // The fallback then gives ComponentName("pkg", ""), while a string with no slash stays
        // null.
        ComponentName componentName = ComponentName.unflattenFromString(cn);
        if (componentName == null && cn != null) {
            int index = cn.indexOf('/');
            if (index > 0) {
                return new ComponentName(cn.substring(0, index), "");
            }
        }
        return componentName;
    }

    public static Launcher fromContext(Context context) {
        // Uses the context directly when it is the activity; otherwise it reads the launcher
        // stored in LauncherCore.
        if (context instanceof Launcher) {
            return (Launcher) context;
        }
        return LauncherCore.getInstance(context).launcher;
    }

    /**
     * Matches shortcuts of itemType 1 whose title equals the title loaded for str2 and whose
     * package equals str. Iteration uses a copy made under the set's lock.
     */
    final ArrayList<ShortcutInfo2> findMatchingShortcuts(String str, String str2) {
        synchronized (workspaceItems) {
            ArrayList<ShortcutInfo2> arrayList = new ArrayList<>(workspaceItems);
            ArrayList<ShortcutInfo2> arrayList2 = new ArrayList<>();
            CharSequence title = LauncherModel.loadTitle(this, str2);
            Iterator<ShortcutInfo2> it = arrayList.iterator();

            while (it.hasNext()) {
                ShortcutInfo2 shortcut = it.next();
                if (shortcut.itemType == 1 && TextUtils.equals(shortcut.getTitle(this), title) && TextUtils.equals(str, shortcut.packageName)) {
                    arrayList2.add(shortcut);
                }
            }
            return arrayList2;
        }
    }

    /**
     * A positive delay schedules this check again with 0 on the main thread. At 0 the bounce is
     * shown only in the WORKSPACE state with the controller and container present, and the
     * persisted flag limits it to once.
     */
    private void checkDiscoveryBounce(long l) {
        if (l > 0) {
            Observable.timer(l, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tick -> onLongEvent(tick));
        } else if (allAppsTransitionController == null || allAppsContainer == null
                || state != State.WORKSPACE
                || DefaultPrefManager.sInstance.hasShowDiscoveryBounceOnce()) {
        } else {
            allAppsTransitionController.showDiscoveryBounce();
            DefaultPrefManager.sInstance.setShowDiscoveryBounceOnce();
        }
    }
}
