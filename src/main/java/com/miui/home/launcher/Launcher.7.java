/*
 * Handles the launcher activity's work of placing items on the home screen, persisting them,
 * starting their activities and switching between launcher states. Shortcuts, folders, gadgets and
 * app widgets are created as model items, saved through LauncherModel, and then turned into views
 * on the workspace or hotseat. Widgets go from addWidget to configureWidget, either directly or,
 * when binding needs the user's permission, through BindWorkspaceRunnable. All of these paths
 * share currentLoadingItem to carry the item being added. setState moves between numbered states
 * and keeps the folder cling, edit-mode views and drop target bar in step. The nested
 * TransitionCallback gives a system transition an icon bitmap for a package with a bounded wait.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.miui.home.launcher.allapps.AllAppsCategoryController;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.gadget.CommonGlobalSearch;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetInfo2;
import com.miui.home.launcher.popup.PopupManager;
import com.miui.home.launcher.shortcut.ShortcutItemInfo;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.GroupFunctionStateObserver;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.ShortcutUtils;
import com.miui.home.launcher.util.platform.WidgetBinder;
import com.miui.home.launcher.util.platform.XSpaceUtils;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import com.miui.launcher.utils.LauncherUtils;
import io.reactivex.functions.Consumer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class Launcher extends AppCompatActivity implements LifecycleOwner,
  View.OnClickListener, View.OnLongClickListener, DragController.DragListener,
  ItemIcon.IconCallback, ActivityFinisher.Exempt, LauncherModel.Callbacks,
  ThemeUtils.DarkModeListener,
  BaseAction.DefaultLauncherContract.Host {

  /**
   * Reads under the map's own monitor, so a lookup does not race any code that locks the same map.
   * Returns null when the key has no entry.
   */
  public final AppInfo getAppInfo(ComponentKey componentKey) {
    synchronized (this.appInfoCache) {
      return this.appInfoCache.get(componentKey);
    }
  }

  /**
   * Collects the distinct non-empty titles of cached shortcuts whose itemType is one of the given
   * types. It works on a copy of the snapshot made while holding that snapshot's lock. It returns
   * null, not an empty set, when the snapshot is empty, and an empty set when nothing matches.
   * Example: types (1, 14) over items "Mail"/1, "Mail"/14 and ""/1 give {"Mail"}.
   */
  public final HashSet<String> getTitlesByType(Integer... itemTypes) {
    HashSet<String> hashSet = new HashSet<>();
    // The varargs are wrapped in a list so contains() can test membership. The int itemType is
    // boxed below so that it compares equal to these Integer elements.
    ArrayList arrayList = new ArrayList<>(Arrays.asList(itemTypes));
    synchronized (getCacheSnapshot()) {
      ArrayList arrayList2 = new ArrayList<>(getCacheSnapshot());
      if (arrayList2.isEmpty()) {
        return null;
      }
      for (int size = arrayList2.size() - 1; size >= 0; size--) {
        ShortcutInfo2 shortcutInfo = (ShortcutInfo2) arrayList2.get(size);
        String title = shortcutInfo.getTitle();
        if (!TextUtils.isEmpty(title) && arrayList.contains(Integer.valueOf(shortcutInfo.itemType))) {
          hashSet.add(title);
        }
      }
      return hashSet;
    }
  }

  public boolean isShowingReverseSide = false;

  public DragLayer dragLayer;
  public FolderCling folderCling;
  private AppWidgetManager appWidgetManager;

  private BroadcastReceiver broadcastReceiver;
  private BindWorkspaceRunnable pendingBindRunnable;
  private EditModeTopMenu editModeTopMenu;
  public DeviceProfile2 deviceProfile;
  private TransitionEffectThumbnailView transitionThumbnailView;
  WorkspaceThumbnailView workspaceThumbnailView;
  EditingEntryThumbnailView editingEntryThumbnail;
  private ErrorBar errorBar;
  public Workspace workspace;
  public HotSeats hotSeats;
  DropTargetBar dropTargetBar;
  public AllAppsContainerView allAppsContainer;
  public PopupManager popupManager;
  public LauncherAppWidgetHost appWidgetHost;
  public ArrayList<Gadget> gadgets = new ArrayList<>();

  LauncherModel model;
  public HideAppsViewPlaceHolder hideAppsPlaceHolder;
  String lastPackageName;
  boolean isAnimating = false;
  boolean isAllAppsVisible = false;
  private boolean isSwitchingToNormal = false;
  public AllAppsTransitionController allAppsTransitionController;

  /**
   * Starts at 7, the state that setState treats as normal: its case 7 leaves edit mode and returns
   * the workspace to NORMAL.
   */
  int currentState = 7;
  /**
   * The item currently being added. addShortcutFromIntent reads its cell and package,
   * configureWidget casts it to PendingAppWidgetInfo to store the widget id, and addWidget and
   * BindWorkspaceRunnable set it.
   */
  ItemInfo currentLoadingItem = null;
  /**
   * Guarded by its own monitor; findWorkspaceItems copies it under that lock before scanning.
   */
  private HashSet<ShortcutInfo2> workspaceItems = new HashSet<>();
  private ArrayList<ItemInfo> pendingItems = new ArrayList<>();
  /**
   * Folders keyed by item id. addFolder inserts here, and getFolderForItem resolves a shortcut's
   * container id against it.
   */
  public HashMap<Long, FolderInfo> folderInfos = new HashMap<>();
  private ArrayList<GroupFunctionStateObserver> groupFunctionStateObservers = new ArrayList<>();
  /**
   * Scratch buffer reused by startItemActivity for getLocationOnScreen, so each launch does not
   * allocate a new array.
   */
  private int[] tmpLocation = new int[2];
  LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

  private ValueAnimator folderAnimator;

  private final HashMap<ComponentKey, AppInfo> appInfoCache = new HashMap<>();

  Handler handler = new Handler();
  DelayedRunnable delayedRunnable = new DelayedRunnable();
  private ProgressDialog progressDialog = null;

  /**
   * Forwards overlay scroll progress to the workspace, ignoring repeats of the last value.
   * isOverlayShowing changes only at the ends: progress 1.0 sets it and 0.0 clears it, each
   * followed by refreshOverlayState. Values in between, such as 0.5, only scroll the workspace.
   */
  public final class LauncherOverlayCallbacks implements PendingItemRunnable.OffsetListener {
    @Override
    public final void onOffsetChanged(float progress) {
      if (workspace != null && Float.compare(Launcher.this.lastScrollProgress, progress) != 0) {
        Log.d("Launcher", "LauncherOverlayCallbacksImpl_onScrollChanged:" + progress);
        workspace.onOverlayScroll(progress);
        if (Float.compare(1.0f, progress) == 0) {
          isOverlayShowing = true;
          refreshOverlayState();
        } else if (Float.compare(0.0f, progress) == 0) {
          isOverlayShowing = false;
          refreshOverlayState();
        }
        lastScrollProgress = progress;
      }
    }
  }

  abstract class ViewConsumer implements Consumer<View> {
    private ViewConsumer() {
    }
  }

  /**
   * Hides a view by setting its alpha to zero, which keeps its layout and visibility flag. A null
   * view is ignored.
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

  public boolean isPendingRestore = false;

  // Binds the widget once the user has granted the bind permission.
  static final class BindWorkspaceRunnable implements Runnable {
    PendingAppWidgetInfo info;
    int appWidgetId;
    /**
     * Held weakly, so a pending bind does not keep the activity alive; run does nothing once the
     * launcher has been collected.
     */
    WeakReference<Launcher> launcherRef;

    BindWorkspaceRunnable(Launcher launcher, int appWidgetId, PendingAppWidgetInfo info) {
      this.info = info;
      this.launcherRef = new WeakReference<>(launcher);
      this.appWidgetId = appWidgetId;
    }

    /**
     * currentLoadingItem must be set first, because configureWidget casts it to
     * PendingAppWidgetInfo and writes the widget id into it.
     */
    @Override
    public final void run() {
      Launcher launcher = this.launcherRef.get();
      if (launcher != null) {
        launcher.currentLoadingItem = this.info;
        launcher.configureWidget(this.info.providerInfo, this.appWidgetId);
      }
    }
  }

  /**
   * Computes f(t) = s²((T+1)s + T) + 1 with s = t − 1 and T = 1.70158. This gives f(0) = 0 and
   * f(1) = 1. At t = 0.5: s = −0.5, and 0.25 × (−1.35079 + 1.70158) + 1 ≈ 1.088. The curve goes
   * past the end value and then settles back to 1.
   */
  static final class OvershootInterpolator implements Interpolator {
    static final OvershootInterpolator INSTANCE = new OvershootInterpolator();
    private float tension = 1.70158f;

    public OvershootInterpolator() {
    }

    @Override
    public final float getInterpolation(float input) {
      float tension = this.tension;
      float shifted = input - 1.0f;
      return (shifted * shifted * ((tension + 1.0f) * shifted + tension)) + 1.0f;
    }
  }

  /**
   * The Handler is created on the constructing thread's looper, so onSettingsChanged runs on that
   * thread whenever the observed content changes.
   */
  final class SettingsObserver extends ContentObserver {
    public SettingsObserver() {
      super(new Handler());
    }

    @Override
    public final void onChange(boolean selfChange) {
      Launcher.this.onSettingsChanged();
    }
  }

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

  /**
   * Holds the launcher weakly. Once the launcher is gone, the start and end notifications do
   * nothing, and getSpec returns a spec with a null bitmap and an empty rect.
   */
  static final class TransitionCallback extends IMiuiAppTransitionAnimationHelper.Stub {
    private WeakReference<Launcher> launcherRef;

    public TransitionCallback(Launcher launcher) {
      this.launcherRef = new WeakReference<>(launcher);
    }

    @Override
    public final MiuiAppTransitionAnimationSpec getSpec(String packageName, int userId) {
      Rect rect = new Rect();
      Launcher launcher = this.launcherRef.get();
      Bitmap bitmap = launcher != null ? launcher.getShowingItemBitmap(packageName, userId, rect) : null;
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

  @Override
  public final LifecycleRegistry getLifecycle() {
    return this.lifecycleRegistry;
  }

  public final Animator animateStateChange(Workspace.State state) {
    this.workspace.getState();
    this.workspace.targetState = state;
    Workspace.State state2 = Workspace.State.NORMAL;
    Workspace.State state3 = Workspace.State.NORMAL;
    return null;
  }

  /**
   * Runs getIconBitmap on the AsyncTask thread pool and waits at most 500 ms for it. On a timeout
   * or any other failure, it cancels the task with interruption and returns null, so the caller
   * never blocks longer than the wait.
   */
  public final Bitmap getShowingItemBitmap(String packageName, int userId, Rect rect) {
    FutureTask<Bitmap> futureTask = new FutureTask<>(() -> getIconBitmap(packageName, userId, rect));
    AsyncTask.THREAD_POOL_EXECUTOR.execute(futureTask);
    Bitmap bitmap = null;
    try {
      Bitmap result = futureTask.get(500L, TimeUnit.MILLISECONDS);
      Log.d("Launcher", "get showing item success" + result);
      bitmap = result;
    } catch (Exception e) {
      Log.d("Launcher", "get showing item error", e);
      futureTask.cancel(true);
    }
    return bitmap;
  }

  /**
   * Puts the toggle intent, carrying ToggleId, inside an outer intent as its shortcut-intent
   * extra. That outer intent is the form addShortcutFromIntent hands to model.createShortcut.
   */
  final View addToggleShortcut(int toggleId) {
    Intent intent = new Intent("com.miui.action.TOGGLE_SHURTCUT");
    intent.putExtra("ToggleId", toggleId);
    Intent intent2 = new Intent();
    intent2.putExtra("android.intent.extra.shortcut.INTENT", intent);
    return addShortcutFromIntent(intent2);
  }

  /**
   * The search for a free cell starts at currentLoadingItem's cell when it is a ShortcutItemInfo
   * or ToggleShortcutInfo, and at (0, 0) otherwise. The owner package is taken only from a
   * ShortcutItemInfo. Returns null when no free cell exists or createShortcut yields null.
   * releaseBackgroundTask runs on the no-cell path and on the success path.
   */
  final View addShortcutFromIntent(Intent intent) {
    int cellX;
    int cellY;
    String packageName = null;
    boolean hasPosition = false;
    if ((this.currentLoadingItem instanceof ShortcutItemInfo) || (this.currentLoadingItem instanceof ToggleShortcutInfo)) {
      hasPosition = true;
    }
    if (hasPosition) {
      cellX = this.currentLoadingItem.cellX;
      cellY = this.currentLoadingItem.cellY;
      if (this.currentLoadingItem instanceof ShortcutItemInfo) {
        packageName = ((ShortcutItemInfo) this.currentLoadingItem).component.getPackageName();
      }
    } else {
      cellY = 0;
      cellX = 0;
    }
    CellLayout.CellInfo cellInfo = findFreeCell(cellX, cellY);
    if (cellInfo == null) {
      releaseBackgroundTask();
      return null;
    }
    // The shortcut is written to the database before its view is added, so the view is built from
    // the saved item.
    ShortcutInfo2 shortcutInfo = this.model.createShortcut(intent, cellInfo);
    if (shortcutInfo != null) {
      shortcutInfo.ownerPackage = packageName;
      this.model.addItemToDatabase(this, shortcutInfo);
      View view = addItem(shortcutInfo, true);
      releaseBackgroundTask();
      return view;
    }
    return null;
  }

  /**
   * Builds a gadget through the factory and returns null if none is produced. onAdded runs before
   * the gadget is placed. onStart runs only when the gadget is on the current screen, and onResume
   * only while the activity is resumed, so its callbacks follow what is visible. A gadget backed
   * by a widget provider is then bound under an app widget id.
   */
  final View addGadget(GadgetInfo2 gadgetInfo, boolean addToDatabase) {
    Gadget gadget = GadgetFactory.createGadget(this, gadgetInfo);
    if (gadget == null) {
      return null;
    }
    if (gadget instanceof CommonGlobalSearch) {
      ((CommonGlobalSearch) gadget).setSearchViewOpenListener(() -> openGlobalSearch(gadgetInfo));
    }
    if (addToDatabase) {
      this.model.addItemToDatabase(this, gadgetInfo);
    }
    gadget.onAdded();
    this.workspace.addGadget(gadget, gadgetInfo.screenId, false);
    this.workspace.requestLayout();
    this.gadgets.add(gadget);
    if (gadgetInfo.screenId == this.workspace.getCurrentScreenId()) {
      gadget.onStart();
      this.workspace.onGadgetShown(gadgetInfo);
    }
    if (isActivityResumed()) {
      gadget.onResume();
    }
    ComponentName provider = gadgetInfo.componentName;
    if (provider != null) {
      try {
        int appWidgetId = gadgetInfo.appWidgetId;
        // The stored id is reused unless it is −1 or AppWidgetManager no longer knows it. In
        // either of those cases a new id is allocated and written back to gadgetInfo.
        if (appWidgetId == -1 || this.appWidgetManager.getAppWidgetInfo(appWidgetId) == null) {
          appWidgetId = this.appWidgetHost.allocateAppWidgetId();
          gadgetInfo.appWidgetId = appWidgetId;
        }
        WidgetBinder.bindWidgetForUser(this, appWidgetId, gadgetInfo.getProfile(), provider);
      } catch (IllegalArgumentException e) {
        // the gadget is shown even when its widget cannot be bound
      }
    }
    return gadget;
  }

  /**
   * Nothing happens when the state is unchanged, while the all-apps state animation runs, or when
   * canAcceptDrop(state) is true. isPendingRestore stays true while the per-state work runs. The
   * new state is stored only after that work, so the case bodies still see the previous state in
   * currentState.
   */
  public void setState(int state, Runnable runnable) {
    if (state == this.currentState || this.allAppsTransitionController.stateAnimation.isRunning()) {
      return;
    }
    if (canAcceptDrop(state)) {
      return;
    } else {
      this.isPendingRestore = true;
      switch (state) {
        case 7:
          this.folderCling.setEditing(false);
          this.isSwitchingToNormal = true;
          switchActiveView((View) null);
          // Going from 9 to 7 skips setEditingMode(false); every other entry to 7 clears editing
          // mode.
          if (9 != this.currentState) {
            setEditingMode(false);
          }
          if (isNotOverlayState()) {
            this.errorBar.setVisible(false);
            setSystemBarsDark(true);
          } else if (!(this.errorBar.isShowing() || this.dropTargetBar.showAnimation.isRunning() || this.dropTargetBar.targetView.isShown())) {
            setSystemBarsDark(true);
          }
          if (!isTogglesViewRemoved()) {
            removeTogglesView(true);
          }
          dispatchGadgetEvent(7);
          setEditingStateChangeRunnable(runnable);
          this.dropTargetBar.setEditMode(false);
          if (this.editModeTopMenu != null) {
            this.editModeTopMenu.setShown(false);
          }
          // The second argument tells the workspace whether the previous state was 9.
          this.workspace.setEditMode(state, this.currentState == 9);
          this.isSwitchingToNormal = false;
          clearPendingShortcuts();
          setMenuShowing(false);
          this.workspace.updateEditingViews();
          detachListeners();
          setDefaultPreviewShowing(false);
          this.workspace.setState(Workspace.State.NORMAL);
          goToState(State.WORKSPACE);
          // currentState still holds the previous state here, so the announcement is made only
          // when leaving state 8.
          if (this.currentState == 8) {
            LauncherUtils2.announce(com.miui.home.R.string.announce_for_edit_mode_disable);
          }
          break;
        case 8:
          this.folderCling.setEditing(true);
          switchActiveView(editingEntryThumbnail);
          // The editing setup in this block runs only when isNotOverlayState() is false. The edit
          // menu, drop target bar and listeners are switched on either way.
          if (!isNotOverlayState()) {
            setEditingMode(true);
            this.errorBar.setVisible(false);
            setSystemBarsDark(false);
            dispatchGadgetEvent(8);
            this.workspace.setEditMode(state, false);
            this.dragLayer.resetDragState();
          }
          clearPendingShortcuts();
          if (this.editModeTopMenu != null) {
            this.editModeTopMenu.setShown(true);
          }
          this.dropTargetBar.setEditMode(true);
          this.workspace.updateEditingViews();
          attachListeners();
          LauncherUtils2.announce(com.miui.home.R.string.announce_for_edit_mode);
          break;
        case 9:
          this.workspace.setEditMode(state, true);
          break;
        case 10:
          switchActiveView(workspaceThumbnailView);
          break;
        case 13:
          switchActiveView(transitionThumbnailView);
          break;
        default:
          break;
      }
      // The previous state is captured before it is overwritten, so folderCling receives both the
      // new and the old value.
      int previousState = this.currentState;
      this.currentState = state;
      this.isPendingRestore = false;
      this.folderCling.onLauncherStateChanged(this.currentState, previousState);

      // Posts the gesture callback except when entering 9 or when going from 9 to 7. For example,
      // 8→7 posts it, while 9→7 and 7→9 do not.
      if (this.currentState != 9 && (previousState != 9 || this.currentState != 7)) {
        postFsGestureCallback();
      }
    }
  }

  /**
   * When the provider declares a configure activity, the id is stored on currentLoadingItem, which
   * must be a PendingAppWidgetInfo, and that activity is started with request code 5. Otherwise, a
   * MAIN intent carrying the id is built and passed straight to onActivityResult(5, RESULT_OK).
   * Both paths therefore end in the same result handler. A failure to start the configure activity
   * is only printed.
   */
  protected final void configureWidget(AppWidgetProviderInfo appWidgetProviderInfo, int appWidgetId) {
    if (appWidgetProviderInfo.configure != null) {
      try {
        ((PendingAppWidgetInfo) this.currentLoadingItem).appWidgetId = appWidgetId;
        this.appWidgetHost.startAppWidgetConfigureActivityForResult(this, appWidgetId, 0, 5, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      String packageName = appWidgetProviderInfo.provider.getPackageName();
      String className = appWidgetProviderInfo.provider.getClassName();
      Intent intent = new Intent("android.intent.action.MAIN", null);
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("appWidgetId", appWidgetId);
      // If the provider's package or class is null, the intent switches to the CREATE_SHORTCUT
      // action and carries the provider label as the shortcut name instead of a target class.
      if (packageName == null || className == null) {
        intent.setAction("android.intent.action.CREATE_SHORTCUT");
        intent.putExtra("android.intent.extra.shortcut.NAME", appWidgetProviderInfo.label);
      } else {
        intent.setClassName(packageName, className);
      }
      onActivityResult(5, -1, intent);
    }
  }

  /**
   * Places the pending widget on its screen's cell layout when that screen exists, then allocates
   * an id and tries to bind. An IllegalArgumentException shows an error and returns −1. A
   * successful bind configures the widget at once. Otherwise, the runnable is kept and the user is
   * asked with request code 1004. In both of those cases the allocated id is returned.
   */
  public final int addWidget(PendingAppWidgetInfo pendingAppWidgetInfo) {
    AppWidgetProviderInfo appWidgetProviderInfo = pendingAppWidgetInfo.providerInfo;
    this.currentLoadingItem = pendingAppWidgetInfo;
    CellLayout cellLayout = this.workspace.getCellLayoutById(this.currentLoadingItem.screenId);
    if (cellLayout != null) {
      this.currentLoadingItem.applyCellLayout(cellLayout);
    }
    int allocateAppWidgetId = this.appWidgetHost.allocateAppWidgetId();
    boolean bound;
    try {
      bound = WidgetBinder.bindWidgetForUser(this, allocateAppWidgetId, appWidgetProviderInfo.getProfile(), appWidgetProviderInfo.provider);
    } catch (IllegalArgumentException e) {
      this.errorBar.showError(com.miui.home.R.string.failed_to_drop_widget_invalid);
      return -1;
    }
    if (bound) {
      configureWidget(appWidgetProviderInfo, allocateAppWidgetId);
    } else {
      // Ask the user for permission to bind the widget
      this.pendingBindRunnable = new BindWorkspaceRunnable(this, allocateAppWidgetId, pendingAppWidgetInfo);
      ComponentName componentName = appWidgetProviderInfo.provider;
      Intent intent = new Intent("android.appwidget.action.APPWIDGET_BIND");
      intent.putExtra("appWidgetId", allocateAppWidgetId);
      intent.putExtra("appWidgetProvider", componentName);
      intent.putExtra("appWidgetOptions", new Bundle());
      startActivityForResult(intent, 1004);
    }
    return allocateAppWidgetId;
  }

  /**
   * The bottom inset becomes bottom padding on the folder container, the screen content, all apps
   * and the hidden-apps placeholder. The last two also get a fixed top padding from a dimension
   * resource.
   */
  public final void applyInsets(Rect rect) {
    Log.i("Launcher", "onInsetsChanged: " + rect);
    this.folderCling.folderContainer.setPadding(0, 0, 0, rect.bottom);
    this.screenContent.setPadding(0, 0, 0, rect.bottom);
    this.allAppsContainer.setContentPadding(0, getResources().getDimensionPixelSize(com.miui.home.R.dimen.all_apps_header_padding_top), 0, rect.bottom);
    this.hideAppsPlaceHolder.setPadding(0, getResources().getDimensionPixelSize(com.miui.home.R.dimen.all_apps_header_padding_top), 0, rect.bottom);

    this.maskView = findViewById(com.miui.home.R.id.page_indicator);
    if (this.maskView != null) {
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.maskView.getLayoutParams();
      // The page indicator's layout is adjusted only in the non-compact layout. In the compact
      // layout its existing parameters are kept.
      if (!GridUtils.isCompactLayout()) {
        layoutParams.gravity = 81;
        layoutParams.height = getResources().getDimensionPixelSize(com.miui.home.R.dimen.slide_bar_height);
        layoutParams.bottomMargin = GridUtils.getPageIndicatorBottomMargin();
        this.maskView.setLayoutParams(layoutParams);
      }
    }

    if (GridUtils.hasMinusScreen()) {
      try {
        // The task is kept in pendingAssistTask so it can be run later. It runs now only when
        // minusContainer holds exactly one child. Any exception is logged, not thrown.
        Runnable runnable = this.pendingAssistTask = () -> applyMinusScreenInsets(rect);
        if (this.minusContainer != null && this.minusContainer.getChildCount() == 1) {
          runnable.run();
        }
      } catch (Exception e) {
        Log.e("Launcher", "onInsetsChanged", e);
      }
    }
  }

  /**
   * Deep-shortcut tracking happens before placement. An item whose container is −101 goes to the
   * hotseat at cellX, shortcuts go through addItemIcon, and folders get a new icon on their
   * screen. Other item types add no view and return null. If a progress dialog is showing when a
   * shortcut arrives, the dialog is dismissed and the shortcut is launched.
   */
  final View addItem(ItemInfo itemInfo, boolean addToDatabase) {
    ItemIcon icon;
    Log.i("Launcher", "addItem:" + itemInfo);
    boolean isShortcut = itemInfo instanceof ShortcutInfo2;
    if (isShortcut) {
      trackDeepShortcut((ShortcutInfo2) itemInfo);
    }
    if (itemInfo.container == -101) {
      icon = this.hotSeats.addItem(itemInfo, itemInfo.cellX, true);
    } else if (isShortcut) {
      icon = addItemIcon((ShortcutInfo2) itemInfo, addToDatabase);
    } else if (itemInfo instanceof FolderInfo) {
      icon = createItemIcon(this.workspace.getCurrentCellLayout(), itemInfo);
      this.workspace.addItemInScreen(icon, itemInfo.screenId, false);
    } else {
      icon = null;
    }
    if (this.progressDialog != null && isShortcut) {
      this.progressDialog.dismiss();
      this.progressDialog = null;
      startItemActivity(((ShortcutInfo2) itemInfo).intent, itemInfo, null);
    }
    return icon;
  }

  final CellLayout.CellInfo getCellForItem(int cellX, int cellY, int spanX, int spanY, boolean ignoreOccupied) {
    return findEmptyCellSlot(cellX, cellY, spanX, spanY, ignoreOccupied);
  }

  /**
   * Creates a folder in container −100 at the given screen and cell. It is saved to the database,
   * then recorded in folderInfos under its id, and its icon is built against the current cell
   * layout.
   */
  final com.miui.home.launcher.FolderIcon addFolder(long screenId, int cellX, int cellY) {
    FolderInfo folderInfo = new FolderInfo();
    folderInfo.compactLayout = GridUtils.isCompactLayout();
    if (TextUtils.isEmpty(null)) {
      folderInfo.renameFolder(Folder.defaultTitle, this);
    } else {
      folderInfo.renameFolder(null, this);
    }
    folderInfo.container = -100;
    folderInfo.screenId = screenId;
    folderInfo.cellX = cellX;
    folderInfo.cellY = cellY;
    this.model.addItemToDatabase(this, folderInfo);
    this.folderInfos.put(Long.valueOf(folderInfo.id), folderInfo);
    return (com.miui.home.launcher.FolderIcon) createItemIcon(this.workspace.getCurrentCellLayout(), folderInfo);
  }

  /**
   * Every icon built here uses the launcher for clicks and has its long-click listener cleared.
   * Item types other than shortcut and folder yield null.
   */
  public final ItemIcon createItemIcon(ViewGroup viewGroup, ItemInfo itemInfo) {
    ItemIcon itemIcon;
    if (itemInfo instanceof ShortcutInfo2) {
      itemIcon = createShortcutIcon(viewGroup, (ShortcutInfo2) itemInfo);
    } else if (itemInfo instanceof FolderInfo) {
      itemIcon = com.miui.home.launcher.FolderIcon.fromInfo(this, viewGroup, (FolderInfo) itemInfo);
    } else {
      itemIcon = null;
    }
    if (itemIcon != null) {
      itemIcon.setOnClickListener(this);
      itemIcon.setOnLongClickListener(null);
    }
    return itemIcon;
  }

  /**
   * Matches the exact app name against a copy of the all-apps list, scanning from the end, so the
   * last match in list order wins. Returns null when the container is absent or nothing matches.
   */
  public final AppInfo findAppInfo(String name) {
    AllAppsContainerView allAppsContainerView = this.allAppsContainer;
    if (allAppsContainerView != null) {
      AllAppsCategoryController alphabeticalAppsList = allAppsContainerView.getAlphabeticalAppsList();
      ArrayList arrayList = new ArrayList<>(alphabeticalAppsList.apps);
      for (int size = arrayList.size() - 1; size >= 0; size--) {
        AppInfo appInfo = (AppInfo) arrayList.get(size);
        String appName = appInfo.getAppName();
        if (appName != null && appName.equals(name)) {
          return appInfo;
        }
      }
    }
    return null;
  }

  /**
   * Containers −101 and −100 hold hotseat and workspace items, so those give null. Any other
   * container value is looked up as a folder id and may also give null if unknown.
   */
  public final FolderInfo getFolderForItem(ShortcutInfo2 shortcutInfo) {
    if (shortcutInfo.container == -101 || shortcutInfo.container == -100) {
      return null;
    }
    return this.folderInfos.get(Long.valueOf(shortcutInfo.container));
  }

  /**
   * Matches only items of type 14, the type startItemActivity launches as deep shortcuts, with the
   * same user id, shortcut id and title. TextUtils.equals lets a null title match a null title.
   * shortcutId must not be null. Scans a copy taken under the set's lock.
   */
  final List<ShortcutInfo2> findWorkspaceItems(String title, String shortcutId, int userId) {
    ArrayList arrayList;
    synchronized (this.workspaceItems) {
      arrayList = new ArrayList<>(this.workspaceItems);
      List<ShortcutInfo2> matches = new ArrayList<>();
      for (int size = arrayList.size() - 1; size >= 0; size--) {
        ShortcutInfo2 shortcutInfo = (ShortcutInfo2) arrayList.get(size);
        if (14 == shortcutInfo.itemType && shortcutInfo.getUserId() == userId && shortcutId.equals(shortcutInfo.getShortcutId()) && TextUtils.equals(title, shortcutInfo.getTitle())) {
          matches.add(shortcutInfo);
        }
      }
      return matches;
    }
  }

  /**
   * Posts a task to the workspace's message queue. When it runs, the task takes every gadget of
   * type 12, removes them from the workspace, and deletes each one from the database.
   */
  final void loadGadgetsAsync(final Context context) {
    context.getContentResolver();
    Runnable removeGadgetsTask = new Runnable() {
      @Override
      public final void run() {
        ArrayList gadgetInfos = Launcher.this.getGadgetInfosOfType(12);
        Launcher.this.removeGadgets(gadgetInfos);
        for (GadgetInfo2 gadgetInfo : (ArrayList<GadgetInfo2>) gadgetInfos) {
          LauncherModel.deleteItemFromDatabase(context, gadgetInfo);
        }
      }
    };
    this.workspace.post(removeGadgetsTask);
  }

  /**
   * Deep shortcuts (type 14) start through ShortcutUtils only when the model enables them. They
   * return early, so their launch is not recorded. Other shortcuts record the launch and update
   * the database first. The target user decides the route: the current user starts directly, an
   * XSpace user starts via LauncherUtils, and any other profile goes through LauncherApps with
   * fallbacks on failure.
   */
  final void startItemActivity(Intent intent, Object tag, View view) {
    try {
      Bundle bundle = null;
      if (view instanceof ItemIcon) {
        bundle = LauncherUtils2.makeLaunchOptions(view, ((ItemIcon) view).getIconLocation());
      }
      if (tag instanceof ShortcutInfo2) {
        ShortcutInfo2 shortcutInfo = (ShortcutInfo2) tag;
        if (shortcutInfo.itemType == 14) {
          if (!this.model.deepShortcutsEnabled) {
            return;
          }
          String shortcutId = shortcutInfo.getShortcutId();
          ShortcutUtils.startShortcut2(this, intent.getPackage(), shortcutId, intent.getSourceBounds(), LauncherUtils2.makeLaunchOptions(view, (Rect) null), shortcutInfo.getUser());
          return;
        }
        shortcutInfo.onLaunched();
        LauncherModel.updateItemInDatabase(this, shortcutInfo);
      }
      UserHandle userHandle = (UserHandle) intent.getParcelableExtra("profile");
      Intent launchIntent = new Intent(intent);
      launchIntent.addFlags(268435456);
      // The source bounds are the icon's screen rectangle. Example: an icon at (100, 400)
      // measuring 144×144 gives Rect(100, 400, 244, 544).
      if (view != null) {
        if (view instanceof ItemIcon) {
          view = ((ItemIcon) view).getIcon();
        }
        view.getLocationOnScreen(this.tmpLocation);
        launchIntent.setSourceBounds(new Rect(this.tmpLocation[0], this.tmpLocation[1], this.tmpLocation[0] + view.getWidth(), this.tmpLocation[1] + view.getHeight()));
      }
      if (userHandle == null || userHandle.equals(android.os.Process.myUserHandle())) {
        startActivity(launchIntent, bundle);
      } else if (XSpaceUtils.isXSpaceUser(userHandle)) {
        LauncherUtils.startActivityAsUser(this, launchIntent, bundle, userHandle);
      } else {
        try {
          ((LauncherApps) getSystemService("launcherapps")).startMainActivity(launchIntent.getComponent(), userHandle, launchIntent.getSourceBounds(), bundle);
        } catch (ActivityNotFoundException e) {
          // If the component cannot be found, this tries launchOrInstallApp with the package. A
          // toast appears only if that also fails.
          if (!launchOrInstallApp(intent.getComponent() != null ? intent.getComponent().getPackageName() : null)) {
            Toast.makeText(this, com.miui.home.R.string.activity_not_found, 0).show();
          }
        } catch (SecurityException e2) {
          Toast.makeText(this, com.miui.home.R.string.activity_not_found, 0).show();
          Log.e("Launcher", "Launcher does not have the permission to launch " + intent + ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity.", e2);
        }
      }
    } catch (Exception e3) {
      // Any other failure while launching shows a generic toast and is logged with the tag and
      // intent.
      Toast.makeText(this, com.miui.home.R.string.start_activity_failed, 0).show();
      Log.e("Launcher", "Launcher cannot start this activity(app2sd?)" + "tag=" + tag + " intent=" + intent, e3);
    }
  }

  /**
   * Supplies the current item and folder arrays to the full overload.
   */
  final void animateViewTransition(View view, boolean animate, DropTarget dropTarget) {
    animateViewTransition(view, animate, dropTarget, getItemsArray(), getFolderInfosArray());
  }

  /**
   * Leaves views that have transient state untouched, so a view that is mid-animation keeps its
   * alpha.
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
    public final void accept(Object obj) {
      hideView((View) obj);
    }
  }

  /**
   * Passes the saved bundle to the hidden-apps placeholder with 0 as the first argument.
   */
  public final void restoreHideAppsState(Bundle bundle) {
    this.hideAppsPlaceHolder.showContainer(0, bundle);
  }
}
