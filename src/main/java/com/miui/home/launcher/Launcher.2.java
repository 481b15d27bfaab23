/*
 * Part of the launcher's home-screen activity: it puts widgets into the workspace, removes
 * shortcuts from folders and the model, and shows fingerprint prompts that guard the hidden-apps
 * view. It also flags apps with no recorded use as newly installed, moves the activity from the
 * workspace into the drawer, asks a content provider for the next lock wallpaper, and handles the
 * gesture-service callback. Shared state lives in fields: the current State, the bound widget
 * list, a map of app entries keyed by component, and one reusable PendingLaunch. Several features
 * run in a set order: the fingerprint flow picks a status code, then the dialog handler acts on
 * that code.
 */
package com.miui.home.launcher;
import android.arch.lifecycle.LifecycleOwner;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.IFsGestureService;
import com.google.gson.Gson;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.concurrent.AsyncThreadHelper;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.allapps.PredictiveAppProvider;
import com.miui.home.launcher.animation.Translatable;
import com.miui.home.launcher.biometric.FingerprintController;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherContract;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter;
import com.miui.home.launcher.dialog.FingerprintDialogView;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.helper.LauncherHelper;
import com.miui.home.launcher.lockwallpaper.mode.RequestInfo;
import com.miui.home.launcher.lockwallpaper.mode.ResultInfo;
import com.miui.home.launcher.popup.PopupController;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.home.launcher.util.SearchWidgetUtils;
import com.miui.home.launcher.util.UserAppUtils;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import com.miui.launcher.common.AppUsageStat;
import com.miui.launcher.utils.CollectionUtils;
import com.miui.launcher.utils.ContentProviderUtils;
import com.miui.launcher.utils.PkgUsageStatsUtils;
import com.miui.launcher.utils.PortableUtilsInRom;
import com.widget.CommonDialog;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Launcher extends AppCompatActivity
        implements LifecycleOwner, View.OnClickListener, View.OnLongClickListener,
        DragController.DragListener, ItemIcon.IconCallbacks, ActivityFinisher.Exempt, LauncherModel.Callbacks,
        ThemeUtils.DarkModeListener, DefaultLauncherContract.Host {
    boolean statusFlag;
    public PopupController popupController;
    public AllAppsTransitionController allAppsController;
    public HideAppsViewPlaceHolder hideAppsViewPlaceHolder;
    public DefaultLauncherPresenter defaultLauncherPresenter;
    View maskView;
    LauncherHelper helper;
    LauncherStateTransition stateTransition;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver appWidgetHostReceiver;
    private ErrorBar errorBar;
    private TransitionEffectThumbnailView transitionThumbnailView;
    private AppWidgetManager appWidgetManager;
    private FingerprintController fingerprintController;
    private FingerprintDialogView fingerprintDialog;
    private CommonDialog fingerprintRemindDialog;
    private IFsGestureService fsGestureService;
    public DragController dragController;
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnailView;
    public FolderCling folderCling;
    public HotSeats hotSeats;
    DropTargetBar dropTargetBar;
    public LauncherDelegate delegate;
    public boolean isStarted = false;
    private View currentThumbnailView = null;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    ItemInfo currentLoadingItem = null;
    public ArrayList<ItemInfo> appWidgetInfos = new ArrayList<>();
    private ArrayList<ItemInfo> pendingItems = new ArrayList<>();
    public ArrayList<AppInfo> allAppsItems = new ArrayList<>();
    public boolean modelLoaded = false;
    /**
     * Starts at WORKSPACE. enterDrawer reads this value to decide whether a drawer transition may
     * begin.
     */
    State state = State.WORKSPACE;
    /**
     * Maps component keys to app entries. updateComponentKeyMap writes it inside a synchronized
     * block on the map itself, so any other access should lock the same object.
     */
    private final HashMap<ComponentKey, AppInfo> appInfoMap = new HashMap<>();
    Handler handler = new Handler();
    /**
     * Cut-off time compared with each package's last-used time. It is -1 until set, so with that
     * value any recorded use counts as later than the cut-off.
     */
    private long lastDateMillis = -1L;
    Gson gson = new Gson();
    /**
     * Reused for every deferred launch. reset() clears its fields after a launch so stale intents
     * or views are not kept.
     */
    PendingLaunch pendingLaunch = new PendingLaunch();
    private IFsGestureCallback fsGestureCallback = new FsGestureCallback(this);
    float transitionProgress;


    /**
     * Returns a view to its resting state. It cancels any running animation first, because a
     * running animator would otherwise write over the reset alpha, scale or translation on its
     * next frame. Translation is reset only for views that implement Translatable, so other views
     * keep their offsets.
     */
    final class ViewResetConsumer extends BaseAction {
        private ViewResetConsumer() {
        }

        @Override
        public final void accept(View view) {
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


    public enum State {
        NONE, WORKSPACE, WORKSPACE_SPRING_LOADED, APPS, APPS_SPRING_LOADED, WIDGETS, WIDGETS_SPRING_LOADED
    }

    /**
     * Binder stub that the system calls during an app transition. It holds the activity only
     * through a WeakReference, so a callback kept by the remote side does not stop the activity
     * from being collected. Once the activity is gone, getSpec returns a spec with a null bitmap
     * and an empty Rect, and the start and end notices do nothing.
     */
    static final class TransitionCallback extends IMiuiAppTransitionAnimationHelper.Stub {
        private WeakReference<Launcher> launcherRef;

        public TransitionCallback(Launcher launcher) {
            launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final MiuiAppTransitionAnimationSpec getSpec(String componentName, int taskId) {
            // getShowingItemBitmap fills outRect, so the same Rect object goes into the spec with
            // the bitmap.
            Rect outRect = new Rect();
            Launcher launcher = launcherRef.get();
            Bitmap bitmap = launcher != null ? launcher.getShowingItemBitmap(componentName, taskId, outRect) : null;
            return new MiuiAppTransitionAnimationSpec(bitmap, outRect);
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


    abstract class BaseAction implements Consumer<View> {
        private BaseAction() {
        }
    }

    /**
     * Easing curve that goes past 1 and comes back. With t = input - 1, it returns t²((T+1)t + T)
     * + 1. Input 0 gives t = -1 and a result of 0, and input 1 gives t = 0 and a result of 1.
     * Input 0.5 gives t = -0.5 and 0.25 × ((2.70158 × -0.5) + 1.70158) + 1 ≈ 1.088, so the value
     * overshoots before it settles.
     */
    static final class OvershootInterpolator implements Interpolator {
        static final OvershootInterpolator INSTANCE = new OvershootInterpolator();
        private float tension = 1.70158f;

        public OvershootInterpolator() {
        }

        @Override
        public final float getInterpolation(float input) {
            float t = input - 1.0f;
            float tension = this.tension;
            return t * t * ((tension + 1.0f) * t + tension) + 1.0f;
        }
    }

    /**
     * Holds a title and a cell position. Both coordinates start at -1 until a caller assigns them.
     */
    static final class CellSpan {
        public String title;
        public int cellX = -1;
        public int cellY = -1;

        private CellSpan() {
        }
    }

    public interface IconIndexProvider {
        int getIconIndex(ShortcutIcon icon);
    }

    /**
     * Calls refreshGadget on every content change. The callbacks run on the looper of the Handler
     * passed in.
     */
    final class HandlerContentObserver extends ContentObserver {
        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Launcher.this.refreshGadget();
        }

        HandlerContentObserver(Handler handler) {
            super(handler);
        }
    }

    /**
     * Holds an intent, its argument and its source view until run() fires. run() starts the
     * activity only when shouldDelayStartActivity returns true, and it sets isBackHomeCancelled
     * before the launch. If shouldDelayStartActivity returns false, run() returns early and the
     * fields stay set. When the intent is null, run() only clears the fields.
     */
    final class PendingLaunch implements Runnable {
        Intent intent;
        Object arg;
        View view;

        public PendingLaunch() {
            this.reset();
        }

        public final void reset() {
            this.intent = null;
            this.arg = null;
            this.view = null;
        }

        @Override
        public final void run() {
            if (this.intent != null) {
                if (!Launcher.this.shouldDelayStartActivity(this.intent)) {
                    return;
                }
                Launcher.this.isBackHomeCancelled = true;
                Launcher.this.startItemActivity(this.intent, this.arg, this.view);
            }
            this.reset();
        }
    }

    /**
     * Hides a view only when it is non-null and the platform reports no transient state for it.
     * This leaves views that are animating or otherwise in transient use alone.
     */
    final class SafeViewConsumer extends ViewAlphaConsumer {
        private SafeViewConsumer() {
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
     * new Handler() binds to the looper of the thread that builds this observer, so
     * onSettingsContentChanged runs on that thread.
     */
    final class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            Launcher.this.onSettingsContentChanged();
        }
    }

    /**
     * Removes the shortcut with no list to search and insert set to true. removeShortcutFromList
     * then always adds it back to the model and fills empty cells, because "found" cannot become
     * true without a list.
     */
    static void removeShortcut(Launcher launcher, ShortcutInfo shortcutInfo) {
        launcher.removeShortcutFromList(shortcutInfo, null, true, false);
    }

    static void removeSceneScreen(Launcher launcher, SceneScreen screen) {
        // The scene screen has to be attached when this runs. The cast of getParent() to ViewGroup
        // fails on a detached screen. The screen leaves the view tree before it is dropped as a
        // drop target.
        screen.setScreenState(16);
        ((ViewGroup) screen.getParent()).removeView(screen);
        launcher.updateSceneState(4);
        launcher.dragController.removeDropTarget(screen);
    }

    /**
     * Adds a widget host view to the workspace at widgetInfo.cellY and records the widget in
     * appWidgetInfos. A pending widget gets a placeholder host view with no provider info. A real
     * widget is added only when the AppWidgetManager knows its provider and the host view can be
     * built. A missing provider, an OutOfMemoryError or a RuntimeException makes the method log
     * and return. In that case no view is added and appWidgetInfos is left unchanged.
     */
    private void bindAppWidget(LauncherAppWidgetInfo widgetInfo) {
        if (widgetInfo.isPending()) {
            // The widget is not ready yet, show a placeholder view for it
            widgetInfo.hostView = new PendingAppWidgetHostView(this, this, widgetInfo);
            widgetInfo.hostView.setAppWidget(widgetInfo.appWidgetId, null);
            widgetInfo.hostView.setTag(widgetInfo);
            Workspace workspace = this.workspace;
            workspace.addInScreen(widgetInfo.hostView, widgetInfo.cellY, false);
            workspace.requestLayout();
            appWidgetInfos.add(widgetInfo);
            return;
        }
        // Start time for the bind-duration log at the end.
        long uptimeMillis = SystemClock.uptimeMillis();
        Log.d("Launcher", "bindAppWidget: ".concat(String.valueOf(widgetInfo)));
        Workspace workspace = this.workspace;
        int appWidgetId = widgetInfo.appWidgetId;
        AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (appWidgetInfo == null) {
            Log.d("Launcher",
                    "bindAppWidget: appWidgetId has not been bound to a provider yet,ignore it."
                    .concat(String.valueOf(appWidgetId)));
            return;
        }
        Log.d("Launcher", "bindAppWidget: id=" + widgetInfo.appWidgetId + " belongs to component " + appWidgetInfo.provider);
        try {
            widgetInfo.hostView = createWidgetView(appWidgetId, appWidgetInfo, widgetInfo);
        } catch (OutOfMemoryError e) {
            Log.d("Launcher", "bindAppWidget: out of memory,ignore it.".concat(String.valueOf(appWidgetId)));
            return;
        } catch (RuntimeException e) {
            Log.d("Launcher", "bindAppWidget: server side exception,ignore it.".concat(String.valueOf(appWidgetId)));
            return;
        }
        // Widgets from one specific provider package also trigger a refresh broadcast for that
        // package, so it can redraw its new host view.
        if ("com.miui.notes".equals(appWidgetInfo.provider.getPackageName())) {
            sendBroadcast(new Intent("com.miui.notes.action.REFRESH_WIDGET"));
        }
        // The style is applied and the provider info is set before the view goes into the
        // workspace. The tag is set before addInScreen, so code that reads the tag back from the
        // view finds the item.
        applyWidgetStyle(this, appWidgetInfo, widgetInfo.hostView);
        widgetInfo.hostView.setAppWidget(appWidgetId, appWidgetInfo);
        widgetInfo.hostView.setTag(widgetInfo);
        workspace.addInScreen(widgetInfo.hostView, widgetInfo.cellY, false);
        workspace.requestLayout();
        appWidgetInfos.add(widgetInfo);
        Log.d("Launcher", "bound widget id=" + widgetInfo.appWidgetId + " in " + (SystemClock.uptimeMillis() - uptimeMillis) + "ms");
    }

    private static void onBooleanChanged(Boolean value) {
    }

    /**
     * Tells the model the shortcut changed, then finds a label. For item type 0 the label comes
     * from the resolved activity, and the method returns early when nothing resolves. Other types
     * load their own label. A new label is posted to the handler only when it is non-empty and
     * differs from the current title. The locale tag is saved when isSystemMode is true, but the
     * early return for an unresolved activity skips that save.
     */
    private void updateShortcutLabel(ShortcutInfo shortcutInfo,
                                     ShortcutInfo itemInfo,
                                     PackageManager packageManager,
                                     Intent intent,
                                     boolean isSystemMode) {
        CharSequence label;
        LauncherModel.notifyShortcutChanged(this, shortcutInfo);
        if (itemInfo.itemType == 0) {
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
            if (resolveInfo == null) {
                return;
            }
            label = resolveInfo.activityInfo.loadLabel(packageManager);
        } else {
            label = itemInfo.loadLabel(this);
        }
        if (!TextUtils.isEmpty(label) && !label.equals(itemInfo.title)) {
            handler.post(() -> applyLabel(label, itemInfo));
        }
        if (isSystemMode) {
            DefaultPrefManager.sInstance.putString("pref_key_last_label_locale",
                    LauncherUtils.getLocaleTag(this));
        }
    }

    /**
     * Removes the shortcut from its folder and from binding. If a list is given, the method
     * searches it from the end for the same id. A match counts as found, and it is marked with
     * installState 4 when the item is still installing, installation is complete, and the package
     * is not the excluded one. When insert is true and nothing was found, the shortcut is added
     * back to the model and empty cells are filled.
     */
    private void removeShortcutFromList(ShortcutInfo shortcutInfo,
                                        ArrayList<ShortcutInfo> list,
                                        boolean insert,
                                        boolean isInstallationComplete) {
        FolderInfo folderInfo = getFolderForItem(shortcutInfo);
        if (folderInfo != null) {
            folderInfo.removeItemById(shortcutInfo.id);
        }
        ShortcutIcon shortcutIcon = shortcutInfo.getShortcutIcon();
        if (shortcutIcon != null) {
            ViewParent parent = shortcutIcon.getParent();
            if (parent instanceof IconIndexProvider) {
                ((IconIndexProvider) parent).getIconIndex(shortcutIcon);
            }
        }
        boolean packageEmpty = false;
        if (TextUtils.isEmpty(shortcutInfo.packageName)) {
            packageEmpty = true;
        }
        // The flag passed to removeItemFromBinding is true only when the package name is non-empty
        // and isInstalledBy does not match it to its own installer. For example, a package whose
        // installer name equals its own name gives false.
        removeItemFromBinding(shortcutInfo, (packageEmpty || isInstalledBy(shortcutInfo, shortcutInfo.packageName)) ? false : true);
        boolean found = false;
        if (list != null) {
            for (int size = list.size() - 1; size >= 0; size--) {
                ShortcutInfo item = list.get(size);
                if (item.id == shortcutInfo.id) {
                    if (InstallProgressUtils.isInstalling(shortcutInfo)
                            && !"com.miui.cloudbackup".equals(shortcutInfo.packageName)
                            && isInstallationComplete) {
                        item.installState = 4;
                        LauncherModel.updateShortcut(this, item);
                    }
                    found = true;
                    break;
                }
            }
        }
        // This is the same as insert && !found.
        if (!(found || !insert)) {
            LauncherModel.addItemToModel(this, shortcutInfo);
            fillEmptyCells((ItemInfo) shortcutInfo);
        }
    }

    /**
     * Marks fingerprint as set and shows the hidden-apps container when no password exists. It
     * opens the apps view without animation if the view is not already visible, then sends an
     * analytics event.
     */
    private void onFingerprintSet() {
        HideAppsUtils.setFingerprintState(true);
        if (!HideAppsUtils.hasPassword()) {
            this.hideAppsViewPlaceHolder.showContainer(0, null);
        }
        if (!this.isAppsStateVisible()) {
            this.showAppsView(false, false);
        }
        AnalyticsEvent.start("Fingerprint_Set").send();
    }

    /**
     * Runs onFingerprintSet only when the device supports fingerprint and has enrolled prints.
     * Otherwise it records the fingerprint state as false.
     */
    private void checkFingerprintState() {
        if (LauncherUtils.isFingerprintSupported(this) && fingerprintController.hasEnrolledFingerprints()) {
            this.onFingerprintSet();
        } else {
            HideAppsUtils.setFingerprintState(false);
        }
    }

    /**
     * Returns the status code that handleFingerprintDialog acts on. It returns 0 when there is no
     * hardware or the feature is already enabled. It returns 1 (verify) when prints are enrolled
     * and the verify-cancel count is below 10, and 2 (guide) when none are enrolled and the
     * guide-cancel count is below 10. For example, enrolled prints with 3 cancels give 1, and with
     * 10 cancels give 0. No enrolled prints with 9 guide cancels give 2.
     */
    private Integer getFingerprintRemindType() {
        boolean belowLimit = false;
        if (!fingerprintController.isHardwareDetected() || HideAppsUtils.isFingerprintEnabled()) {
            return 0;
        }
        if (LauncherUtils.isFingerprintSupported(this) && fingerprintController.hasEnrolledFingerprints()) {
            if (DefaultPrefManager.sInstance.getInt("cancel_fingerprint_verify_times", 0) < 10) {
                belowLimit = true;
            }
            if (belowLimit) {
                return 1;
            }
            return 0;
        }
        if (DefaultPrefManager.sInstance.getInt("cancel_fingerprint_guide_times", 0) < 10) {
            belowLimit = true;
        }
        if (belowLimit) {
            return 2;
        }
        return 0;
    }

    private static void logFingerprintError(Throwable th) {
        new StringBuilder("handleFingerprintDialog falied msg:").append(th.getMessage());
    }

    private void onLongChanged(Long delayedTime) {
        refreshAppCategories();
    }

    /**
     * Rebuilds or extends appInfoMap from the list. Only entries with itemType 0 or 11 are stored.
     * A later entry with the same key replaces an earlier one. Pass clearFirst=true for a full
     * rebuild.
     */
    private void updateComponentKeyMap(ArrayList<AppInfo> list, boolean clearFirst) {
        synchronized (appInfoMap) {
            if (clearFirst) {
                appInfoMap.clear();
            }
            Iterator it = list.iterator();
            while (it.hasNext()) {
                AppInfo apps = (AppInfo) it.next();
                if (apps.itemType == 0 || apps.itemType == 11) {
                    appInfoMap.put(apps.getKey(), apps);
                }
            }
        }
    }

    /**
     * Body of a one-shot observable. It emits a single usage map for the packages of the given
     * components, using lastDateMillis, and then completes.
     */
    private void loadPackageUsageStats(HashSet components, ObservableEmitter emitter) {
        emitter.onNext(PkgUsageStatsUtils.loadAllPackageUsageStats(this, lastDateMillis, LauncherUtils.toPackageList(components)));
        emitter.onComplete();
    }

    /**
     * A component counts as used after the cut-off only when appUsages is non-empty, has its
     * package, and that package's last-used time is greater than lastDateMillis. For example, with
     * a cut-off of 1000, a last use at 1500 suppresses the indicator and a last use at 800 shows
     * it. With an empty usage map, every component gets an indicator.
     */
    private void showNewInstallIndicators(HashSet noInstallationCompletedComponents,
                                          Map appUsages) {
        Iterator it = noInstallationCompletedComponents.iterator();
        while (true) {
            if (it.hasNext()) {
                ComponentName componentName = (ComponentName) it.next();
                boolean isUsedAfterLastSystemUpdate = !CollectionUtils.isEmpty(appUsages)
                        && appUsages.containsKey(componentName.getPackageName())
                        && ((AppUsageStat) appUsages.get(componentName.getPackageName())).getLastUsedTime() > lastDateMillis;
                if (!isUsedAfterLastSystemUpdate) {
                    Log.d("Launcher.NIIController", "show indicator, componentName=" + componentName);
                    // isSameComponent skips deep shortcuts, so only matching app cache entries and
                    // workspace items are flagged or refreshed.
                    Observable.fromIterable(getCacheSnapshot()).filter((Predicate<AppInfo>) appInfo -> isSameComponent(componentName, appInfo)).subscribe(appInfo -> addNewInstallation(appInfo));
                    Observable.fromIterable(getItemsSnapshot()).filter((Predicate<ShortcutInfo>) shortcutInfo -> isSameComponent(componentName, (ShortcutInfo) shortcutInfo)).subscribe(shortcutInfo -> refreshItemIcon(shortcutInfo));
                }
            } else {
                break;
            }
        }
        // After the indicators, the prediction stream is subscribed only when the predict-apps
        // switch is on. Errors go to logPredictionError.
        if (DefaultPrefManager.sInstance.isPredictAppSwitchOn()) {
            PredictiveAppProvider.getInstance().createPredictionObservable()
                    .subscribe((Consumer<Boolean>) enabled -> Launcher.this.onBooleanEvent(enabled),
                            (Consumer<Throwable>) e -> logPredictionError(e));
        }
    }

    /**
     * Marks the app with installState 4, adds it to allAppsItems and refreshes it. It then saves
     * the new-installation flag under its component key and commits it to disk at once. Finally it
     * records the key as a recent click for prediction.
     */
    private void addNewInstallation(AppInfo appInfo) {
        appInfo.installState = 4;
        allAppsItems.add(appInfo);
        appInfo.refresh();
        ComponentKey key = new ComponentKey(appInfo.componentName, appInfo.getUser());
        AppDataStorage.INSTANCE.updateValue(key, "app_new_installation", Boolean.TRUE);
        AppDataStorage.INSTANCE.commitToDisk(true);
        PredictiveAppProvider.getInstance().recordRecentClick(key);
    }

    /**
     * Runs on the handler thread from updateShortcutLabel. The icon view is updated only when the
     * shortcut currently has one.
     */
    private void applyLabel(CharSequence charSequence, ShortcutInfo shortcutInfo) {
        if (charSequence != null) {
            shortcutInfo.setLabel(charSequence, this);
            ShortcutIcon shortcutIcon = shortcutInfo.getShortcutIcon();
            if (shortcutIcon != null) {
                shortcutIcon.updateLabel(this, shortcutInfo);
            }
        }
    }

    /**
     * Returns true only when the component's package lists this exact component among its launcher
     * activities for the given user. Null or empty input, an empty activity list, or any exception
     * all give false.
     */
    private boolean isComponentInLauncher(ComponentName componentName, UserHandle userHandle) {
        if (componentName != null && !TextUtils.isEmpty(componentName.getPackageName()) && userHandle != null) {
            try {
                List<AppKey> launcherActivities = UserAppUtils.getLauncherActivities(this,
                        componentName.getPackageName(), userHandle);
                if (launcherActivities.size() == 0) {
                    return false;
                }
                for (AppKey appKey : launcherActivities) {
                    if (appKey.componentName.equals(componentName)) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                Log.i("Launcher", "error in check launcher item");
                return false;
            }
        }
        return false;
    }

    /**
     * Deep shortcuts never match, even when they have the same component name.
     */
    private static boolean isSameComponent(ComponentName componentName, ShortcutInfo itemInfo) {
        return !itemInfo.isDeepShortcut() && componentName.equals(itemInfo.componentName);
    }

    private static boolean isSameComponent(ComponentName componentName, AppInfo appInfo) {
        return !appInfo.isDeepShortcut() && componentName.equals(appInfo.componentName);
    }

    private static void trackGadgetSearchClick(GadgetInfo gadgetInfo) {
        SearchWidgetUtils.trackSearchClick(gadgetInfo, SearchWidgetUtils.CLICK_TYPE_OTHER);
    }

    /**
     * Applies the consumer to every child of the cell layout. Unless the screen type is 2, it then
     * applies it to the hotseat, the screen indicator and the mask view. A null consumer or layout
     * does nothing. An exception is logged and stops the remaining views from being handled.
     */
    private void operateAllPresentAnimationRelatedViews(Consumer<View> consumer,
                                                        CellLayout cellLayout) {
        if (!(consumer == null || cellLayout == null)) {
            try {
                for (int i = 0; i < cellLayout.getChildCount(); i++) {
                    consumer.accept(cellLayout.getChildAt(i));
                }
                if (cellLayout.getScreenType() != 2) {
                    consumer.accept(hotSeats);
                    consumer.accept(workspace.getScreenIndicator());
                    consumer.accept(maskView);
                }
            } catch (Exception e2) {
                Log.e("Launcher", "operateAllPresentAnimationRelatedViews: ", e2);
            }
        }
    }

    /**
     * Acts on the code from getFingerprintRemindType. Code 1 shows the verify dialog and starts
     * authentication. Code 2 shows the guide dialog that links to fingerprint settings. Any other
     * code opens the hidden-apps container directly when no password exists.
     */
    private void handleFingerprintDialog(final Integer fingerprintStatus) {
        if (fingerprintStatus == 1) {
            int layoutId = com.miui.home.R.layout.confirm_fingerprint_dialog;
            // The smaller layout is used when SystemUtil.isFodDevice() is true and the grid is not
            // compact.
            if (SystemUtil.isFodDevice() && !LauncherConfig.isCompactGrid()) {
                layoutId = com.miui.home.R.layout.confirm_fingerprint_dialog_small;
            }
            fingerprintDialog = new FingerprintDialogView(CommonDialog.create(new CommonDialog.Builder(this)
                    .setBottomGravity()
                    .setDimAmount(0.6F)
                    .setLayout2(layoutId)
                    .params));
            fingerprintDialog.cancelButton.setOnClickListener(this::cancelFingerprintVerify);
            // The dialog is shown before the dismiss listener is attached and before
            // authentication starts.
            fingerprintDialog.dialog.show();
            fingerprintDialog.setDismissListener(this::onFingerprintDialogDismiss);
            fingerprintController.authenticate(new FingerprintVerifyListener(Launcher.this));
        } else if (fingerprintStatus == 2) {
            fingerprintRemindDialog =
                    CommonDialog.create(new CommonDialog.Builder(this).setDimAmount(0.6F).setBottomGravity()
                            .setTitle(com.miui.home.R.string.fingerprint_remind_dialog_title)
                            .setContentRes(com.miui.home.R.string.finger_remind_message)
                            .setPositiveButton(com.miui.home.R.string.go_to_setting_fingerprint, this::onFingerprintSettingsClick)
                            .setNegativeButton(com.miui.home.R.string.cancel_to_setting_fingerprint, view -> onCancelFingerprintGuide(view))
                            .params);
            fingerprintRemindDialog.show();
            AnalyticsEvent.start("Fingerprint_Show").send();
        } else if (!HideAppsUtils.hasPassword()) {
            hideAppsViewPlaceHolder.showContainer(0, null);
        }
    }

    /**
     * Starts the drawer transition only when all three checks pass. The current state must be
     * WORKSPACE, APPS_SPRING_LOADED, WIDGETS_SPRING_LOADED, or APPS with a ready state controller.
     * The target must be APPS or WIDGETS. No drag may be in progress. For example, a request to
     * WIDGETS from WIDGETS returns false. The method returns true once the animation has started
     * and any open floating views are closed.
     */
    private boolean enterDrawer(State state, boolean fromRecovering, boolean requestAnimation) {
        if (this.state != State.WORKSPACE && this.state != State.APPS_SPRING_LOADED && this.state != State.WIDGETS_SPRING_LOADED && (this.state != State.APPS || !allAppsController.stateController.isReady())) {
            return false;
        }
        if (state != State.APPS && state != State.WIDGETS) {
            return false;
        }
        if (isInDragMode()) {
            return false;
        }
        if (state == State.APPS) {
            // Only the APPS target prepares the state transition with the recovery and animation
            // flags.
            stateTransition.prepare(fromRecovering, requestAnimation);
        }
        if (!this.isAppsStateVisible()) {
            // The analytics "states" value is 1 when branch search is open and 2 otherwise. It is
            // sent only when the apps view was not already visible.
            AnalyticsEvent.start("Enter_Drawer").add("states", BranchSearchManager.sInstance.isBranchOpen() ? 1 : 2).send();
        }
        animateStateChange(state);
        AbstractFloatingView.closeAllOpen(this);
        // 32 is the platform's window-state-changed accessibility event type. It tells
        // accessibility services that the screen content changed.
        this.getWindow().getDecorView().sendAccessibilityEvent(32);
        return true;
    }

    /**
     * Compares the installer package reported for the shortcut with str. Any exception, such as an
     * unknown package or a null str, gives false.
     */
    private boolean isInstalledBy(ShortcutInfo shortcutInfo, String str) {
        try {
            return str.equals(this.getPackageManager().getInstallerPackageName(shortcutInfo.getPackageName()));
        } catch (Exception e2) {
            return false;
        }
    }

    /**
     * Returns true only when the position and the span match on both axes.
     */
    private static boolean isSameCellPosition(ItemInfo itemInfo, ItemInfo itemInfo2) {
        return itemInfo.cellX == itemInfo2.cellX && itemInfo.cellY == itemInfo2.cellY && itemInfo.spanX == itemInfo2.spanX && itemInfo.spanY == itemInfo2.spanY;
    }

    // Asks the given lock wallpaper provider for its next wallpaper and applies it
    private boolean requestNextLockWallpaper(String authority, boolean forceRefresh, String currentProvider, boolean needLast) {
        // Sends the stored current wallpaper info, the needLast flag, forceRefresh and the current
        // provider in a Bundle. It calls the provider only if that provider exists. A result_json
        // answer takes priority: its first wallpaper's URI is used and that wallpaper is saved as
        // current. Otherwise result_string is used as the URI and an empty value is saved in place
        // of the stored info. Any missing piece or exception returns false. Otherwise the result
        // of setting the lock wallpaper is returned.
        try {
            String currentWallpaperInfo = PortableUtilsInRom.getCurrentWallpaperInfo(this,
                    "content://com.mi.android.globallaunches.launcher.settings/preference");
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.mode = 1;
            requestInfo.currentWallpaperInfo = gson.fromJson(currentWallpaperInfo,
                    com.miui.home.launcher.lockwallpaper.mode.WallpaperInfo.class);
            requestInfo.needLast = needLast;
            String requestJson = gson.toJson(requestInfo);
            Bundle bundle = new Bundle();
            bundle.putBoolean("force_refresh", forceRefresh);
            bundle.putString("extra_current_provider", currentProvider);
            bundle.putString("request_json", requestJson);
            if (!ContentProviderUtils.isProviderExists(this, Uri.parse("content://".concat(String.valueOf(authority))))) {
                return false;
            }
            Bundle resultFromProvider = ContentProviderUtils.getResultFromProvider(this,
                    "content://".concat(String.valueOf(authority)), "getNextLockWallpaperUri", null, bundle);
            if (resultFromProvider == null) {
                return false;
            }
            String resultJson = resultFromProvider.getString("result_json");
            Uri uri;
            if (!TextUtils.isEmpty(resultJson)) {
                ResultInfo resultInfo = gson.fromJson(resultJson, ResultInfo.class);
                if (resultInfo == null) {
                    return false;
                }
                List<com.miui.home.launcher.lockwallpaper.mode.WallpaperInfo> wallpaperInfos = resultInfo.wallpaperInfos;
                if (wallpaperInfos == null || wallpaperInfos.size() <= 0) {
                    return false;
                }
                com.miui.home.launcher.lockwallpaper.mode.WallpaperInfo wallpaperInfo = wallpaperInfos.get(0);
                String wallpaperUri = wallpaperInfo.wallpaperUri;
                if (TextUtils.isEmpty(wallpaperUri)) {
                    return false;
                }
                uri = Uri.parse(wallpaperUri);
                PortableUtilsInRom.updateCurrentWallpaperInfo(this, gson.toJson(wallpaperInfo),
                        "content://com.mi.android.globallaunches.launcher.settings/preference");
            } else {
                String resultString = resultFromProvider.getString("result_string");
                if (TextUtils.isEmpty(resultString)) {
                    return false;
                }
                uri = Uri.parse(resultString);
                PortableUtilsInRom.updateCurrentWallpaperInfo(this, "",
                        "content://com.mi.android.globallaunches.launcher.settings/preference");
            }
            return ThemeUtils.setLockWallpaper(uri);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears fsGestureService even when unregistering throws RemoteException, so later calls skip
     * the remote call.
     */
    private void unregisterFsGestureCallback() {
        if (fsGestureService != null) {
            try {
                fsGestureService.unregisterCallback(getPackageName(), fsGestureCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        fsGestureService = null;
    }

    /**
     * Removing before posting coalesces calls. Several calls within 100 ms lead to a single run of
     * homeStatusNotifier.
     */
    private void postFsGestureCallback() {
        if (LauncherConfig.isGadgetSupported()) {
            AsyncThreadHelper.removeCallbacks(this.homeStatusNotifier);
            AsyncThreadHelper.postDelayed(this.homeStatusNotifier, 100L);
        }
    }

    /**
     * Binding happens on the async helper thread, and only when gadgets are supported.
     */
    private void postAsyncGadgetUpdate() {
        if (LauncherConfig.isGadgetSupported()) {
            AsyncThreadHelper.post(this::bindFsGestureService);
        }
    }

}
