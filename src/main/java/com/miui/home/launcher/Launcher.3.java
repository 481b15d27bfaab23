/*
 * Part of the home-screen activity Launcher: it connects the activity to system services, settings
 * and broadcasts, and holds the helpers its UI steps use. registerObservers and
 * unregisterObservers are a matched pair guarded by the same MIUI and system-app checks, and
 * registerThemeReceiver and unregisterThemeReceiver pair the same way around one lazily built
 * receiver. During registration, saveLocaleIfChanged compares the current locale, mcc and mnc with
 * a private file and rewrites it. PendingLaunch keeps one deferred launch request, and
 * AppTransitionAnimationHelper forwards system animation calls back to the activity. The view
 * consumers reset or animate views, and applyFodLayout picks one of them.
 */
package com.miui.home.launcher;
import io.reactivex.Observable;

import android.appwidget.AppWidgetManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import com.android.systemui.fsgesture.IFsGestureService;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.util.ReflectUtils;
import com.mi.android.pocolauncher.assistant.AssistLifecycleBinder;
import com.mi.android.pocolauncher.assistant.ui.PocoAssistHolderView;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.animation.TranslatableView;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherContract;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter;
import com.miui.home.launcher.gadget.DualClockHelper;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.notification.NotificationListener;
import com.miui.home.launcher.popup.PopupManager;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.util.CallbackHost;
import com.miui.home.launcher.util.ConflictsRegistry;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.PackageStateUtils;
import com.miui.home.settings.iconpack.IconPackManager;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import com.miui.launcher.utils.MamlUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import miui.util.FileAccessable;

/**
 * The home-screen activity; it is its own lifecycle owner, click and long-click listener, drag
 * listener, model callback and theme-change listener, so those components call back into this one
 * object.
 */
public final class Launcher extends AppCompatActivity implements LifecycleOwner, View.OnClickListener,
        View.OnLongClickListener, DragController.DragListener, ItemIcon.IconCallback, ActivityFinisher.Exempt,
        LauncherModel.Callbacks, ThemeHelper.ThemeChangeListener, DefaultLauncherContract.Host {

    /**
     * One deferred launch request; a single instance lives in pendingLaunch and is refilled, so a
     * new request replaces any earlier one that has not run.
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
            // A null intent means nothing is pending and the fields are only cleared; when
            // shouldStartIntent rejects the intent, run returns before reset and the request stays
            // stored.
            if (intent != null) {
                if (!shouldStartIntent(Launcher.this, intent)) {
                    return;
                } else {
                    // Set before the launch; onBackHomeStart sets it back to false, so the flag
                    // records whether a launch came after the last back-home start.
                    isBackHomeCancelled = true;
                    Launcher.this.startItemActivity(intent, arg, view);
                }
            }
            reset();
        }
    }

    /**
     * Static, so these flags are shared by every Launcher instance and survive activity recreation
     * within the process.
     */
    private static boolean sIsFirstLaunch;
    /**
     * When true, registerObservers clears the FileAccessable cache on MIUI even if the locale did
     * not change.
     */
    private static boolean sIsChangingConfig;
    /**
     * Set in registerObservers on MIUI from isThemeIconsDefault.
     */
    private static boolean sReady;

    DropTargetBar dropTargetBar;
    public AllAppsContainerView allAppsContainer;
    ShortcutIcon backHomeShortcutIcon;
    WorkspaceThumbnailView workspaceThumbnailView;
    private TransitionEffectThumbnailView transitionThumbnailView;
    ForceTouchLayer forceTouchLayer;
    public DefaultLauncherPresenter defaultLauncherHelper;
    AppState appState;

    /**
     * Registered on LauncherProvider.CONTENT_URI including descendant URIs, and unregistered in
     * unregisterObservers.
     */
    private final ContentObserver launcherProviderObserver = new SettingsObserver();
    private Bundle savedState;
    private FrameLayout minusContainer;
    /**
     * Run by attachAssistantView right after the assistant holder view is added to its container.
     */
    private Runnable pendingAssistTask;

    public ArrayList<Gadget> gadgets = new ArrayList<>();

    //add for the dual clock gadget
    private ContentObserver dualClockObserver;
    /**
     * Both stay null or false until registerObservers finds dual clock supported;
     * unregisterObservers sets the observer back to null so a later registration builds a new one.
     */
    private boolean isDualClockEnabled = false;

    boolean isAnimating = false;
    private boolean isAllAppsVisible = false;
    private boolean isWorkspaceLoading = false;
    private boolean isDragging = false;
    boolean isCreating = true;
    boolean isInBackground = false;
    private TogglesSelectView togglesSelectView;
    private boolean isTransitioning;
    private EditModeTopMenu editModeTopMenu;
    /**
     * Cancelled and cleared by releaseBackgroundTask and releaseBackgroundTaskOnStop.
     */
    BaseItemInfo currentLoadingItem = null;
    /**
     * Each host gets hostCallback in registerCallbackHosts and loses it in
     * unregisterCallbackHosts.
     */
    private ArrayList<CallbackHost> groupFunctionStateObservers = new ArrayList<>();
    /**
     * The edit-mode top menu puts its conflicts listener here at level 2 while the menu exists.
     */
    ConflictsRegistry conflictsListeners = new ConflictsRegistry();
    /**
     * Run in insertion order and then emptied by runPendingTasks.
     */
    private ArrayList<Runnable> pendingRunnables = new ArrayList<>();
    private View defaultPositionView = null;
    private SpannableStringBuilder pendingTitle = null;
    private LazyView<SceneScreen> sceneScreenHolder;
    private ViewGroup assistHolderView;
    public PopupManager popupManager;
    private NotificationListener notificationListener;
    String currentPackageName;

    private Animation animation;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private AppWidgetManager appWidgetManager;

    Runnable emptyRunnable = new Runnable() {
        @Override
        public final void run() {
        }
    };
    /**
     * The assistant controller observes this registry; detachAssistantView drives it to
     * ON_DESTROY.
     */
    LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private String homePackage = MainApplication.getInstance().getPackageName();
    int mLastScreenIndex;
    boolean isBackHomeFinishing;
    boolean isBackHomeCancelled = false;

    float lastScrollProgress;
    /**
     * -1 means not yet set; initLastDateMillis then stores the time one day before now, so a first
     * date comparison treats the date as changed.
     */
    private long lastDateMillis = -1L;

    Handler handler = new Handler();

    PendingLaunch pendingLaunch = new PendingLaunch();

    /**
     * Last dual-clock enabled state seen; updateGadgetBinding acts only when the live state
     * differs from it.
     */
    private AtomicBoolean isGadgetVisible = new AtomicBoolean(false);

    /**
     * Set to true when the gesture service was last told the launcher is not on the home screen,
     * false when it was told it is.
     */
    private AtomicBoolean isHomeStatusNotified = new AtomicBoolean(false);

    /**
     * Holds what bindService returned: true means the bind request was accepted, not that the
     * connection has already arrived.
     */
    private AtomicBoolean isFsgServiceConnected = new AtomicBoolean(false);

    private IFsGestureService fsGestureService;

    private BroadcastReceiver broadcastReceiver;

    boolean folderOpening;

    /**
     * Binder stub called by the system for app transition animations; it holds the activity only
     * through a weak reference, so the binder does not keep a destroyed activity from being
     * collected.
     */
    static final class AppTransitionAnimationHelper extends IMiuiAppTransitionAnimationHelper.Stub {
        private WeakReference<Launcher> launcherRef;

        public AppTransitionAnimationHelper(Launcher launcher) {
            launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final MiuiAppTransitionAnimationSpec getSpec(String packageName, int userId) {
            // getAppTransitionBitmap fills this rect; if the activity is gone the spec carries a
            // null bitmap and an empty rect.
            Rect rect = new Rect();
            Launcher launcher = launcherRef.get();
            Bitmap bitmap = launcher != null ? launcher.getAppTransitionBitmap(packageName, userId, rect) : null;
            return new MiuiAppTransitionAnimationSpec(bitmap, rect);
        }

        @Override
        public final void notifyMiuiAnimationEnd() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.onMiuiAnimationEnd();
            }
        }

        @Override
        public final void notifyMiuiAnimationStart() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.onMiuiAnimationStart();
            }
        }
    }

    /**
     * Puts a view back to rest: no running animation, alpha 1 and scale 1; translation is reset
     * only for TranslatableView instances.
     */
    final class ViewResetConsumer extends ViewConsumer {
        private ViewResetConsumer() {
            super();
        }

        @Override
        public final void accept(View view) {
            if (view != null) {
                // Cancelling first keeps a running animation from writing over the values set
                // below.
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
     * Common base for the consumers passed to forEachAnimatedView.
     */
    abstract class ViewConsumer implements Consumer<View> {
        private ViewConsumer() {
        }
    }

    /**
     * Animates like its parent, but skips null views and views that report transient state.
     */
    final class NonTransientViewAnimateConsumer extends ViewAnimateConsumer {
        private NonTransientViewAnimateConsumer() {
            super();
        }

        @Override
        public final void animateView(View view) {
            // Views in a transient state are left alone
            if (view != null && !view.hasTransientState()) {
                super.animateView(view);
            }
        }

        @Override
        public final void accept(View view) {
            animateView(view);
        }
    }

    /**
     * new Handler() binds to the looper of the thread creating the observer, so change callbacks
     * arrive on that thread.
     */
    final class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            onLauncherProviderChanged(Launcher.this);
        }
    }

    /**
     * Any change to one of the three dual-clock settings registered in registerObservers reaches
     * onDualClockSettingsChanged.
     */
    final class HandlerContentObserver extends ContentObserver {
        HandlerContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onDualClockSettingsChanged(Launcher.this);
        }
    }

    /**
     * Record stored in the launcher.preferences file; -1 for mcc and mnc and a null locale stand
     * for "nothing read yet".
     */
    static final class LocaleConfiguration {
        public String locale;
        public int mcc = -1;
        public int mnc = -1;

        private LocaleConfiguration() {
        }
    }

    /**
     * Binds explicitly to the systemui gesture service; BIND_AUTO_CREATE starts that service if it
     * is not running.
     */
    private void bindFsGestureService() {
        Intent intent = new Intent("com.android.systemui.fsgesture.FsGestureService");
        intent.setPackage("com.android.systemui");

        boolean bindFsgService = bindService(intent,
                fsGestureConnection, BIND_AUTO_CREATE);
        isFsgServiceConnected.set(bindFsgService);
        new StringBuilder("is service connected: ").append(isFsgServiceConnected);
    }

    private void performResume() {
        onResume();
    }

    /**
     * Runs only when a back-home icon is set; the icon is hidden unless isBackHomeFinishing, then
     * it is told to start the back-home sequence and the cancel flag is cleared for the next
     * PendingLaunch.
     */
    private void onBackHomeStart() {
        if (backHomeShortcutIcon != null) {
            MamlUtils.changeToFancyDrawable(backHomeShortcutIcon.iconImageView,
                    backHomeShortcutIcon.iconImageView.getDrawable());
            if (!isBackHomeFinishing) {
                backHomeShortcutIcon.setIconVisibility(View.INVISIBLE);
            }
            backHomeShortcutIcon.sendCommand("back_home_start");
            folderOpening = true;
            isBackHomeCancelled = false;
        }
    }

    /**
     * Returns true in every case once shortcuts are reconciled, so it can serve as a
     * Boolean-returning task.
     */
    private Boolean refreshWorkspaceCallable() {
        reconcileShortcuts();
        return true;
    }

    private void scheduleRefresh() {
        scheduleDelayedRefresh();
    }

    /**
     * With a workspace, RxJava's timer emits 0L after 400 ms and showDefaultSettingGuide receives
     * that value on the main thread; without one the request is posted to run after binding, then
     * retried.
     */
    private void scheduleDelayedRefresh() {
        if (mWorkspace != null) {
            Observable.timer(400L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(delay -> showDefaultSettingGuide(delay));
        } else {
            // Try again once the workspace has been bound
            postBindRunnable(() -> scheduleRefresh());
        }
    }

    /**
     * Same path as the discovery bounce check, with a 600 ms delay.
     */
    private void scheduleLongRefresh() {
        checkDiscoveryBounce(600L);
    }

    /**
     * Example: last state false and setting now on, so the state becomes true, the change time is
     * saved and the result of refreshing the clock files is returned; with no change it returns
     * false without touching files.
     */
    private Boolean updateGadgetBinding() {
        boolean isDualClockEnabled = DualClockHelper.isDualClockEnabled();
        if (isDualClockEnabled != isGadgetVisible.get()) {
            isGadgetVisible.set(isDualClockEnabled);
            DualClockHelper.saveLastChangeTime(System.currentTimeMillis());
            return DualClockHelper.refreshDualClockFiles(this);
        }
        else return false;
    }

    /**
     * Undoes registerObservers under the same MIUI and system-app conditions, so each unregister
     * matches a registration made there.
     */
    private void unregisterObservers() {
        ContentResolver contentResolver = getContentResolver();
        contentResolver.unregisterContentObserver(launcherProviderObserver);
        if (LauncherUtils2.isMiui()) {
            if (LauncherUtils2.isSystemApp()) {
                contentResolver.unregisterContentObserver(wallpaperObserver);
                ReflectUtils.invokeMethod(notificationListener, "unRegisterAsSystemService",
                        new Class[]{Context.class, ComponentName.class, Integer.TYPE},
                        new Object[]{MainApplication.getInstance(), new ComponentName(getPackageName(), NotificationListener.class.getCanonicalName()),
                                android.os.Process.myUid()});
            }
            // The display-size observer is registered on any MIUI device, so it is removed outside
            // the system-app check.
            contentResolver.unregisterContentObserver(displaySizeObserver);
        }
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(prefChangeListener);
        // The dual-clock observer exists only when dual clock was supported at registration.
        if (dualClockObserver != null) {
            getContentResolver().unregisterContentObserver(dualClockObserver);
            dualClockObserver = null;
        }
    }

    /**
     * Returns false in every case after notifying the all-apps container.
     */
    private boolean dismissAllApps() {
        allAppsContainer.onScrollStateChanged2();
        return false;
    }

    private void applyThemeConfig() {
        LauncherUtils2.applyHomePackage(this, this.homePackage);
    }

    /**
     * A runnable must not add to pendingRunnables while this loop runs, since the for-each
     * iterator would throw ConcurrentModificationException.
     */
    private void runPendingTasks() {
        if (pendingRunnables.size() > 0) {
            for (Runnable runnable : pendingRunnables) {
                runnable.run();
            }
            pendingRunnables.clear();
        }
    }

    /**
     * Order matters: gadget state is seeded, observers and preference listeners are added, device
     * config is refreshed, and only then are locale, cache and theme state handled.
     */
    private void registerObservers() {
        // Seeding with the live value means the first updateGadgetBinding call refreshes files
        // only on a real change.
        isGadgetVisible.set(DualClockHelper.isDualClockEnabled());
        ContentResolver contentResolver = getContentResolver();
        contentResolver.registerContentObserver(LauncherProvider.CONTENT_URI, true, launcherProviderObserver);
        if (LauncherUtils2.isMiui()) {
            if (LauncherUtils2.isSystemApp()) {
                contentResolver.registerContentObserver(Settings.System.getUriFor("lock_wallpaper_provider_authority"), false, wallpaperObserver);
                // The listener component is enabled first, then a new listener is registered as a
                // system service by reflection with this process uid; unregisterObservers removes
                // it the same way.
                LauncherUtils2.enableNotificationListener(this, new ComponentName(getPackageName(), NotificationListener.class.getCanonicalName()));

                this.notificationListener = new NotificationListener();

                NotificationListener listener = this.notificationListener;
                Context context = MainApplication.getInstance();
                ReflectUtils.invokeMethod(listener, "registerAsSystemService",
                        new Class[]{Context.class, ComponentName.class, Integer.TYPE},
                        new Object[]{MainApplication.getInstance(), new ComponentName(context.getPackageName(),
                                NotificationListener.class.getCanonicalName()),
                                android.os.Process.myUid()});
            }
            // Registration for all users may throw; the fallback observes the same global setting
            // for the current user only, without descendants.
            try {
                LauncherUtils2.registerContentObserverOnUserAll(contentResolver, Settings.Global.getUriFor("force_fsg_nav_bar"), displaySizeObserver);
            } catch (Exception e) {
                Log.w("Launcher", "registerContentObserverOnUserAll failed.");
                contentResolver.registerContentObserver(Settings.Global.getUriFor("force_fsg_nav_bar"), false, displaySizeObserver);
            }
        }
        // Five preference keys share prefChangeListener, which unregisterObservers removes with a
        // single call.
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("lock_screen_cells_switch", prefChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("apply_icon_pack", prefChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("miui_home_screen_cells_size", prefChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("notification_badge_mode", prefChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("personal_assistant_switch", prefChangeListener);

        // The null check keeps a second registration from adding a duplicate observer.
        if (DualClockHelper.isSupported() && dualClockObserver == null) {
            dualClockObserver = new HandlerContentObserver(new Handler(Looper.getMainLooper()));
            contentResolver.registerContentObserver(Settings.System.getUriFor("auto_dual_clock"), false, dualClockObserver);
            contentResolver.registerContentObserver(Settings.System.getUriFor("resident_id"), false, dualClockObserver);
            contentResolver.registerContentObserver(Settings.System.getUriFor("resident_timezone"), false, dualClockObserver);
        }

        if (LauncherUtils2.isMiui()) {
            sReady = isThemeIconsDefault();
        }
        DeviceConfig.refreshSettings();
        DeviceConfig.refreshScreenConfig();
        // saveLocaleIfChanged runs first and always, so the stored locale is updated even off
        // MIUI; the cache is cleared only on MIUI.
        if ((saveLocaleIfChanged() || sIsChangingConfig) && LauncherUtils2.isMiui()) {
            FileAccessable.Factory.clearCache();
        }
        if (LauncherUtils2.isSystemApp()) {
            // Any exception from writing the share-progress setting is logged and registration
            // continues.
            ThemeHelper.init(this);
            try {
                Settings.System.putString(getContentResolver(), getPackageName() + ".enable_share_progress_status", "true");
            } catch (Exception e2) {
                Log.e("Launcher", "putString error", e2);
            }
        }
    }

    private static void initAdaptiveIcons() {
        PackageStateUtils.updateMarketEnableState();
    }

    /**
     * Returns true when the theme directory is missing, not a directory or unreadable; any plain
     * file whose name contains "icons" or this package name makes it false, while subdirectories
     * with such names are ignored.
     */
    private boolean isThemeIconsDefault() {
        File file = new File("/data/system/theme");
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return true;
            }
            for (File f2 : files) {
                if (!f2.isDirectory() && (f2.getName().contains("icons") || f2.getName().contains(getPackageName()))) {
                    return false;
                }
            }
        }
        return true;
    }

    // Compares the stored locale, mcc and mnc with the current ones and stores them when they changed.
    private boolean saveLocaleIfChanged() {
        final LocaleConfiguration localeConfiguration = new LocaleConfiguration();
        DataInputStream dataInputStream = null;
        try {
            // Fields are read in the same order they are written below: locale string, then mcc,
            // then mnc.
            dataInputStream = new DataInputStream(openFileInput("launcher.preferences"));
            localeConfiguration.locale = dataInputStream.readUTF();
            localeConfiguration.mcc = dataInputStream.readInt();
            localeConfiguration.mnc = dataInputStream.readInt();
        } catch (FileNotFoundException ignored) {
        } catch (IOException ignored) {
        } finally {
            // A missing file or a short read leaves the defaults, so the first run compares
            // against a null locale and reports a change.
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        final Configuration configuration = getResources().getConfiguration();
        final String string = configuration.locale.toString();
        final int mcc = configuration.mcc;
        final int mnc = configuration.mnc;
        String locale = localeConfiguration.locale;
        // Example: stored en_US, 310, 260 against a current en_GB with the same codes gives
        // changed true and a rewrite; all three matching gives false and no write.
        boolean changed = !string.equals(locale) || mcc != localeConfiguration.mcc || mnc != localeConfiguration.mnc;
        if (changed) {
            localeConfiguration.locale = string;
            localeConfiguration.mcc = mcc;
            localeConfiguration.mnc = mnc;
            DataOutputStream dataOutputStream = null;
            try {
                // Mode 0 is Context.MODE_PRIVATE, which replaces the file instead of appending.
                dataOutputStream = new DataOutputStream(openFileOutput("launcher.preferences", 0));
                dataOutputStream.writeUTF(localeConfiguration.locale);
                dataOutputStream.writeInt(localeConfiguration.mcc);
                dataOutputStream.writeInt(localeConfiguration.mnc);
                dataOutputStream.flush();
            } catch (FileNotFoundException ignored) {
            } catch (IOException e4) {
                // A failed write deletes the file, so the next run reads defaults and reports a
                // change again.
                getFileStreamPath("launcher.preferences").delete();
            } catch (NullPointerException ignored) {
            } finally {
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // The result reflects the comparison even when writing failed.
        return changed;
    }

    /**
     * Clearing the reference after cancelling makes a repeated call do nothing.
     */
    private void releaseBackgroundTask() {
        if (currentLoadingItem != null) {
            currentLoadingItem.cancel();
            currentLoadingItem = null;
        }
    }

    /**
     * The popup manager goes to NotificationListener only after creation has finished.
     */
    private void attachNotificationPopup() {
        if (!isCreating) {
            NotificationListener.setPopupManager(popupManager);
        }
    }

    /**
     * The finishing flag is set from the navigation mode before onMiuiAnimationStart, so that
     * handler sees the current mode.
     */
    static void updateBackHomeState(Launcher launcher) {
        launcher.isBackHomeFinishing = DeviceConfig.isNavigationBarMode();
        launcher.onMiuiAnimationStart();
    }

    private void initLastDateMillis() {
        if (lastDateMillis == -1L) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            lastDateMillis = calendar.getTimeInMillis();
        }
    }

    /**
     * Passes the same hostCallback to every host.
     */
    private void registerCallbackHosts() {
        for (CallbackHost callbackHost : groupFunctionStateObservers) {
            callbackHost.register(hostCallback);
        }
    }

    private void unregisterCallbackHosts() {
        for (CallbackHost callbackHost : groupFunctionStateObservers) {
            callbackHost.unregister();
        }
    }

    /**
     * Clears the container and detaches any earlier holder view, then builds a new one, hooks the
     * assistant controller to the lifecycle, adds the view, runs the pending task and records it
     * in the shared holder list; any exception along the way is logged and the remaining steps are
     * skipped.
     */
    private void attachAssistantView() {
        minusContainer = (FrameLayout) findViewById(com.miui.home.R.id.minus_container);

        if (minusContainer != null) {
            minusContainer.removeAllViews();
            if (assistHolderView != null) {
                detachAssistantView();
            }
        }

        try {
            assistHolderView = new PocoAssistHolderView(this, null);
            lifecycleRegistry.addObserver(AssistHolderController.getInstance());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            minusContainer.addView(assistHolderView, params);
            if (pendingAssistTask != null) {
                pendingAssistTask.run();
            }
            appState.commonLibHelper.holderViews.add((PocoAssistHolderView) assistHolderView);
        } catch (Exception e) {
            Log.e("Launcher", "Exception", e);
        }
    }

    /**
     * Sends ON_DESTROY to the registry's observers, binds the assistant to the registry again and
     * drops the holder view from the shared list.
     */
    private void detachAssistantView() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        AssistLifecycleBinder.bindLifecycle(lifecycleRegistry);
        if (assistHolderView != null) {
            appState.commonLibHelper.removeHolderView((PocoAssistHolderView) assistHolderView);
        }
        assistHolderView = null;
    }

    /**
     * Acts only in gesture mode with a bound and supported service; all-apps visible reports
     * not-home, as do edit mode, an open folder or an overlay, and otherwise home is reported;
     * binder exceptions are logged.
     */
    static void notifyFsGestureHomeStatus(Launcher launcher) {
        if (!DeviceConfig.isNavigationBarMode() && launcher.fsGestureService != null && DeviceConfig.isFsgSupported()) {
            try {
                boolean isAllAppsVisible = launcher.isAllAppsVisible;
                boolean notOnHome = false;
                if (isAllAppsVisible) {
                    launcher.fsGestureService.notifyHomeStatus(false);
                    launcher.isHomeStatusNotified.set(true);
                    return;
                }
                if (launcher.isEditing() || launcher.isFolderShowing() || launcher.isOverlayShowing()) {
                    notOnHome = true;
                }
                launcher.fsGestureService.notifyHomeStatus(!notOnHome);
                launcher.isHomeStatusNotified.set(notOnHome);
            } catch (Exception e) {
                Log.e("Launcher", "init notify home status=" + e.getMessage());
            }
        }
    }

    private boolean hasTogglesView() {
        return togglesSelectView != null;
    }

    private void releaseBackgroundTaskOnStop() {
        if (currentLoadingItem != null) {
            currentLoadingItem.cancel();
            currentLoadingItem = null;
        }
    }

    /**
     * Checked left to right, so the workspace and drop-target bar are read only when all four
     * flags are false.
     */
    private boolean isTransitionBlocked() {
        return isDragging
            || isCreating
            || isTransitioning
            || isAnimating
            || mWorkspace.isSwitchingState()
            || dropTargetBar.animationController.isRunning();
    }

    private void registerThemeReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // Each branch above reacts to one action of the filter below; a null intent is
                    // ignored.
                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();
                    if ("miui.intent.action.ACTION_THEME_CHANGED".equals(action)) {
                        IconLoader iconLoader = Launcher.this.iconCache;
                        // A theme change resets the icon pack.
                        IconPackManager.getInstance();
                        IconPackManager.resetIconPack();
                    } else if ("android.intent.action.DATE_CHANGED".equals(action) || "android.intent.action.TIME_SET"
                            .equals(action)) {
                        // Both a date rollover and a manual time change take the same path.
                        onDateOrTimeChanged(Launcher.this);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("miui.intent.action.ACTION_THEME_CHANGED");
            intentFilter.addAction("android.intent.action.DATE_CHANGED");
            intentFilter.addAction("android.intent.action.TIME_SET");
            // Built and registered only once while the field is null; unregisterThemeReceiver
            // clears it so a later call registers again.
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    private void unregisterThemeReceiver() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * Inflates the menu into dragLayer once; its height grows by the status bar height on notched
     * screens or by the dp36 dimension otherwise, and it joins theme listeners and conflicts
     * listeners at level 2.
     */
    private void showEditModeTopMenu() {
        if (editModeTopMenu == null) {
            LayoutInflater.from(this).inflate(com.miui.home.R.layout.edit_mode_menu_on_top, dragLayer);
            editModeTopMenu = (EditModeTopMenu) dragLayer.findViewById(com.miui.home.R.id.edit_mode_top_menu);
            ViewGroup.LayoutParams layoutParams = editModeTopMenu.getLayoutParams();
            if (LauncherUtils2.hasNotch()) {
                layoutParams.height += LauncherUtils2.getStatusBarHeight(this);
            } else {
                layoutParams.height += getResources().getDimensionPixelSize(com.miui.home.R.dimen.dp36);
            }
            broadcastReceiver2.addListener((ThemeHelper.ThemeChangeListener) editModeTopMenu);
            conflictsListeners.register(editModeTopMenu.getEditModeTopMenuConflictsListener());
            editModeTopMenu.getEditModeTopMenuConflictsListener().setLevel(2);
        }
    }

    /**
     * Removes the view and both listener registrations, then clears the field so
     * showEditModeTopMenu can inflate a fresh menu.
     */
    private void hideEditModeTopMenu() {
        if (editModeTopMenu != null) {
            dragLayer.removeView(editModeTopMenu);
            broadcastReceiver2.removeListener(editModeTopMenu);
            conflictsListeners.unregister(editModeTopMenu.getEditModeTopMenuConflictsListener());
            editModeTopMenu = null;
        }
    }

    /**
     * On devices where the FOD check passes, animated views are reset to rest; otherwise they get
     * the zoom-in consumer.
     */
    final void applyFodLayout() {
        if (SystemUtil.isFodDevice() || LauncherUtils2.isFodEnabled(this)) {
            forEachAnimatedView(new ViewResetConsumer());
        } else {
            forEachAnimatedView(new ZoomInConsumer());
        }
    }
}
