package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.KeyboardShortcutInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.IFsGestureService;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.google.gson.Gson;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.concurrent.AsyncThreadHelper;
import com.mi.android.globallaunches.commonlib.receiver.BroadcastDispatcher;
import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;
import com.mi.android.globallaunches.commonlib.util.ReflectUtils;
import com.mi.android.globallaunches.commonlib.util.TimeUtils2;
import com.mi.android.pocolauncher.assistant.AssistLifecycleBinder;
import com.mi.android.pocolauncher.assistant.ui.PocoAssistHolderView;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.branch.BranchSearchGuide;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsCategoryController;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.allapps.BaseSearchController;
import com.miui.home.launcher.allapps.PredictiveAppProvider;
import com.miui.home.launcher.allapps.hideapps.FingerprintVerifyCallback;
import com.miui.home.launcher.allapps.hideapps.HideAppsContainerView;
import com.miui.home.launcher.allapps.hideapps.HideAppsContentContainerView;
import com.miui.home.launcher.animate.Interpolators.EaseOutCubic;
import com.miui.home.launcher.animate.Interpolators;
import com.miui.home.launcher.badge.BadgeInfo;
import com.miui.home.launcher.commercial.AdShortcutItem;
import com.miui.home.launcher.commercial.cloudconfig.AdManager;
import com.miui.home.launcher.commercial.preinstall.ad.PreinstallFolderShortcutsAdapter;
import com.miui.home.launcher.commercial.recommend.RecommendManager;
import com.miui.home.launcher.commercial.recommend.RecommendReceiver;
import com.miui.home.launcher.commercial.recommend.SmallIconsRecommendScreen;
import com.miui.home.launcher.common.OverlayStateUpdater;
import com.miui.home.launcher.compat.LauncherAppInfo;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.compat.StatusBarHelper;
import com.miui.home.launcher.config.LauncherFlags;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeNotifier;
import com.miui.home.launcher.defaultlauncher.DefaultDialogs;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherContract;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter$1;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter$2;
import com.miui.home.launcher.dialog.FingerprintDialogView;
import com.miui.home.launcher.drag.TouchState;
import com.miui.home.launcher.gadget.CommonGlobalSearch;
import com.miui.home.launcher.gadget.DualClockHelper;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetAutoChangeService;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.gadget.GadgetManager;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.guide.NotificationGuideHelper;
import com.miui.home.launcher.indicator.NewInstallIndicatorController;
import com.miui.home.launcher.install.ProgressShortcutInfo;
import com.miui.home.launcher.lockwallpaper.mode.RequestInfo;
import com.miui.home.launcher.lockwallpaper.mode.ResultInfo;
import com.miui.home.launcher.notification.NotificationListener;
import com.miui.home.launcher.overlay.LauncherOverlayHost;
import com.miui.home.launcher.overlay.OffsetListener;
import com.miui.home.launcher.overlay.OverlayController;
import com.miui.home.launcher.overlay.OverlayServiceConnection;
import com.miui.home.launcher.pageindicators.PageIndicator;
import com.miui.home.launcher.personalbridge.ShortcutParse;
import com.miui.home.launcher.popup.PopupContainerWithArrow;
import com.miui.home.launcher.shortcuts.DeepShortcutInfo;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.transition.TransitionManager;
import com.miui.home.launcher.transition.TranslatableView;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.upsidescene.SceneScreen$7;
import com.miui.home.launcher.upsidescene.data.FreeStyle;
import com.miui.home.launcher.upsidescene.data.FreeStyleConfig;
import com.miui.home.launcher.util.BitmapUtils;
import com.miui.home.launcher.util.Callback;
import com.miui.home.launcher.util.CallbackHost;
import com.miui.home.launcher.util.CollectionUtils2;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.MultiHashMap;
import com.miui.home.launcher.util.PackageStateUtils;
import com.miui.home.launcher.util.PackageUserKey;
import com.miui.home.launcher.util.PermissionUtils;
import com.miui.home.launcher.util.RxTimer;
import com.miui.home.launcher.util.SearchWidgetUtils;
import com.miui.home.launcher.util.ShortcutUtils;
import com.miui.home.launcher.util.SpringInterpolator;
import com.miui.home.launcher.util.UserAppUtils;
import com.miui.home.launcher.util.UserManagerCompat;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.launcher.util.WallpaperUtils;
import com.miui.home.launcher.util.platform.WidgetBinder;
import com.miui.home.launcher.util.platform.XSpaceUtils;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.miui.home.settings.iconpack.IconPackManager;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import com.miui.launcher.common.AppUsageStat;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.CollectionUtils;
import com.miui.launcher.utils.ContentProviderUtils;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MamlUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.MiuiWindowManagerUtils;
import com.miui.launcher.utils.PkgUsageStatsUtils;
import com.miui.launcher.utils.PortableUtilsInRom;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import miui.util.FileAccessable;
import miui.widget.ArrowPopupWindow;

/**
 * Home screen activity. It is its own LifecycleOwner so the assistant holder can follow a
 * lifecycle that this class drives by hand, separately from the activity's.
 */
public final class Launcher extends AppCompatActivity implements LifecycleOwner, View.OnClickListener,
        View.OnLongClickListener, DragController.DragListener, ItemIcon.Listener, ActivityFinisher.Exempt,
        LauncherModel.Callbacks, ThemeUtils.DarkModeListener, DefaultLauncherContract.Host {


    private boolean isActivityVisible;

    public LauncherAppWidgetHost appWidgetHost;
    boolean isBackHomeAnimated = false;
    private DialogInterface.OnClickListener fingerprintCancelListener = new DialogInterface.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public final void onClick(DialogInterface dialog, int which) {
            int times = DefaultPrefManager.sInstance.getInt("cancel_fingerprint_verify_times", 0);
            // The cancel count is committed at once rather than applied later.
            DefaultPrefManager.sInstance.putIntWithCommit("cancel_fingerprint_verify_times", ++times);
            HideAppsUtils.setFingerprintState(false);
            fingerprintController.cancelAuthentication();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }
    };
    private Runnable fingerprintSettingsAction;
    ViewGroup freeStyleTipLayer;
    boolean isShortcutUpdateBlocked = false;

  LauncherModel badgeRefresher;
    boolean isEditingThumbnails = false;
    private boolean isDualClockEnabled = false;
    public boolean isLoading = false;

  public boolean isPendingRestore = false;

    PendingLaunch pendingLaunch = new PendingLaunch();
    private ArrayList<ItemInfo> pendingItems = new ArrayList<>();
    View pendingDropView = null;
    long deferredItemId = -1;
    private HashSet<ShortcutInfo2> workspaceItems = new HashSet<>();

    public ArrayList<Gadget> gadgets = new ArrayList<>();
    public DeviceProfile2 contentProvider;
    public DefaultLauncherPresenter defaultLauncherHelper;
    public DragController dragController;

  public DragLayer dragLayer;
    public HotSeats hotSeats;
    public IconLoader iconCache;
    public FolderCling folderCling;
    public boolean isWorkspaceReady = false;
    boolean isEditModeEnabled;
    public Workspace workspace;

    DropTargetBar dropTargetBar;

    float lastScrollProgress;
    int cellCountX;
    int cellCountY;
    Rect targetBounds;
    ShortcutIcon backHomeShortcutIcon;

	private com.miui.home.launcher.compat.BiometricAuthenticator fingerprintController;

  private ValueAnimator folderAnimator;
    float folderClingAlpha;
    WorkspaceThumbnailView workspaceThumbnailView;
    float folderClingScaleX;
    float folderClingScaleY;
    int[] tempCoordinates = new int[2];
	private static boolean iconShadowEnabled;
	LinearLayout launcherMenuContainer;
	LinearLayout launcherMenu;
	public  DeviceProfile currentDeviceProfile;
	MinusOneScreenView minusOneScreen;
	public com.miui.home.launcher.popup.PopupManager popupManager;
	public AllAppsTransitionController allAppsTransitionController;
	public AllAppsContainerView allAppsContainer;
	public HideAppsViewPlaceHolder hideAppsPlaceHolder;

    public NotificationGuideHelper branchGuide;
	public boolean isStateLocked = false;

    ForceTouchLayer forceTouchLayer;
	public WidgetThumbnailContainerView widgetThumbnailContainer;
	DefaultScreenPreviewView defaultScreenPreview;

    OverlayController overlayManager;

    boolean isAnimating = false;
	String lastPackageName;
	LauncherCore appState;
	View workspaceBlockedRow;
	private ErrorBar errorBar;
	EditingEntryThumbnailView editingEntryThumbnail;
	boolean isCreating = true;
	private TransitionEffectThumbnailView transitionThumbnailView;
	private ThemeUtils wallpaperReceiver = new ThemeUtils();
	private EditModeTopMenu editModeTopMenu;
	LauncherTransitionHelper appsPageController;
	private BroadcastReceiver appWidgetHostReceiver;
	/** The dispatcher this launcher registered, which its onDestroy unregisters. */
	private BroadcastDispatcher commonLibHelper;
	private AppWidgetManager appWidgetManager;

	com.miui.home.launcher.util.ActionQueue actionQueue;
	private Animation exitEditAnimation;
	private Animation enterEditAnimation;
	private Animation enterAnimation;
	private Animation exitAnimation;

    private Animation animation;
	private ValueAnimator appsAnimator;
	private ValueAnimator alphaAnimator;
	private ArrayList<com.miui.home.launcher.util.CallbackHost> groupFunctionStateObservers = new ArrayList<>();
	private com.miui.home.launcher.util.CallbackHost defaultStateObserver = new com.miui.home.launcher.util.DefaultCallbackHost();

    private boolean isInitialized = false;
	private Binder processForegroundToken;

    private SpannableStringBuilder pendingTitle = null;
	private boolean isDragging = false;

    private View defaultPositionView = null;

	ScreenContent screenContent;

	Background background;

	FrameLayout sceneContainer;
	com.miui.home.launcher.util.ConflictsRegistry conflictsListeners = new com.miui.home.launcher.util.ConflictsRegistry();
	private String homePackage = MainApplication.getInstance().getPackageName();
	IMiuiAppTransitionAnimationHelper transitionHelper = new TransitionCallback(this);
    Runnable overlayRestoreRunnable = () -> {
        View folderClingAndInput = folderCling.getChildAt(0);
        setViewTransform(folderClingAndInput, 1.0F, 1.0F);
        setViewTransform(forceTouchLayer, 1.0F, 1.0F);
    };
    /**
     * Driven by hand in attachAssistantView and detachAssistantView rather than by the activity's
     * own lifecycle.
     */
    LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    private static boolean sIsFirstLaunch;
    private static boolean sIsChangingConfig = false;
    private static boolean sReady;

    private final ContentObserver launcherProviderObserver = new SettingsObserver();
    private Bundle savedState;
    private FrameLayout minusContainer;
    private Runnable pendingAssistTask;

    //add for the dual clock gadget
    private ContentObserver dualClockObserver;

    boolean isAllAppsVisible = false;
    private boolean isWorkspaceLoading = false;
    boolean isInBackground = false;
    private TogglesSelectView togglesSelectView;
    private boolean isTransitioning;
    BaseItemInfo currentLoadingItem = null;
    private ArrayList<Runnable> pendingRunnables = new ArrayList<>();
    private SceneHolder<SceneScreen> sceneScreenHolder;
    private ViewGroup assistHolderView;
    private NotificationListener notificationListener;
    String currentPackageName;

    /** Ends the back-home animation: the icon the app went back into shows again at its place. */
    Runnable emptyRunnable = new Runnable() {
        @Override
        public final void run() {
            if (backHomeShortcutIcon != null) {
                backHomeShortcutIcon.setIconVisibility(View.VISIBLE);
                backHomeShortcutIcon.setTranslationX(0);
                backHomeShortcutIcon.setTranslationY(0);
            }
        }
    };
    int mLastScreenIndex;
    boolean isBackHomeFinishing;
    boolean isBackHomeCancelled = false;
    /**
     * -1 until a last-update time is known. Usage times are compared against it in
     * showNewInstallIndicators.
     */
    private long lastDateMillis = -1L;

    Handler handler = new Handler();

    /**
     * Last dual clock enabled state seen by updateGadgetBinding; seeded in registerObservers.
     */
    private AtomicBoolean isGadgetVisible = new AtomicBoolean(false);

    /**
     * True whenever "not on home" was last reported to the gesture service.
     */
    private AtomicBoolean isHomeStatusNotified = new AtomicBoolean(false);

    private AtomicBoolean isFsgServiceConnected = new AtomicBoolean(false);

    private IFsGestureService fsGestureService;
    boolean folderOpening = false;
    boolean statusFlag;
    View maskView;

    private BroadcastReceiver broadcastReceiver;
    private FingerprintDialogView fingerprintDialog;
    private CommonDialog fingerprintRemindDialog;
    public boolean isStarted = false;
    private View currentThumbnailView = null;
    public ArrayList<ItemInfo> appWidgetInfos = new ArrayList<>();
    public ArrayList<AppInfo> allAppsItems = new ArrayList<>();
    public boolean modelLoaded = false;
    State state = State.WORKSPACE;

  private final HashMap<ComponentKey, AppInfo> appInfoMap = new HashMap<>();
    Gson gson = new Gson();
    private IFsGestureCallback fsGestureCallback = new FsGestureCallback(this);
    float transitionProgress;
    public boolean hasPendingBind = false;
    private ArrayList<Runnable> pendingRunnables2 = new ArrayList<>();
    private ValueAnimator folderClingAnimator;
    public HashMap<Long, FolderInfo> folderInfos = new HashMap<>();
    public ArrayList<ItemInfo> desktopItems = new ArrayList<>();
    HashMap<ShortcutInfo2, DragSource> bindingMap = new LinkedHashMap<>();

    boolean isOverlayFullyShown;
    private boolean isHomeHidden = false;
    private boolean isFolderOpenAllowed = false;
    public boolean isWorkspaceLocked = false;
    /**
     * Workspace children recorded when the workspace thumbnail view was last shown.
     */
    private List<View> workspaceChildSnapshot = new ArrayList();
    private long pendingTime = 0;
    boolean isMultiWindowMode;
    boolean isWallpaperDialogShown = false;
    private static boolean sInitialized;
    /**
     * Starts in state 7, the state that closeHideAppsView and onDragEnd return to.
     */
    int currentState = 7;
    private boolean hasLockScreenAd = false;
    private long startTimeMillis;
    private Bundle pendingInstanceState;

  public boolean isShowingReverseSide = false;
  private BindWorkspaceRunnable pendingBindRunnable;
  public DeviceProfile2 deviceProfile;
  private boolean isSwitchingToNormal = false;
  private int[] tmpLocation = new int[2];
  private ProgressDialog progressDialog = null;
    private ArrayList<Runnable> mOnResumeTasks = new ArrayList<>();
    private static boolean sFlagDebounce = false;
    private Runnable gadgetRunnable = new Runnable() {
        @Override
        public final void run() {
            Launcher.this.updateAllApps(Launcher.this.getCacheSnapshot());
        }
    };
    private int defaultScreenIndex;
    boolean menuShowing = false;
    private ArrayList<ItemInfo> itemInfoList = new ArrayList<>();

    /**
     * Forces every existing screen thumbnail to rebuild its cache and redraw. Null thumbnails are
     * skipped.
     */
    private Runnable cacheRebuildTask = new Runnable() {
        @Override
        public final void run() {
            WorkspaceThumbnailView workspaceView = Launcher.this.workspaceThumbnailView;
            for (int i = 0; i < workspaceView.getScreenCount(); i++) {
                if (workspaceView.getScreenThumbnail(i) != null) {
                    workspaceView.getScreenThumbnail(i).setForceRebuildCache(true);
                    workspaceView.getScreenThumbnail(i).invalidate();
                }
            }
        }
    };
    private View fixedView;

    private static boolean sPendingRestart;
    int pendingCount;
    private View allAppsButton;

    private boolean mFromActivityResult;
    private boolean isSceneShowing = false;
    private WallpaperInfo mLastWallpaperInfo = null;
    private State mCurrentState = State.NONE;
    /**
     * -1 means the activity has not paused yet.
     */
    private long mPauseTime = -1L;
    int screenDiagonal;
    public boolean stateFlag = false;
    ShortcutInfo2 draggedItem;
    int[] locationInWindow = new int[2];
    // The fields from here to the constructor are used by the methods below but none of the pieces
    // declared them; they are written from their users.
    String lockWallpaperPreviewComponent;
    public long installTime = -1L;
    public boolean needsRefresh = false;
    boolean restartOnRecreate = false;
    boolean windowFocused = false;
    boolean isActive = true;
    boolean returnToEditing = false;
    boolean isHidingScene = false;
    boolean newFeatureTagShown = false;
    boolean shouldAnimateFolder = false;
    boolean pendingReload = false;
    CommonDialog hideAppsDialog;
    Dialog guideDialog;
    PopupWindow tipsPopup;
    private final Runnable homeStatusNotifier = () -> notifyFsGestureHomeStatus(this);
    private final Callback hostCallback = () -> dropTargetBar.updateForItems(getItemsArray());
    private final ContentObserver wallpaperObserver = new ContentObserver(new Handler()) {
        @Override
        public final void onChange(boolean selfChange) {
            applyLockScreenWallpaper(Launcher.this);
        }
    };
    private final ContentObserver displaySizeObserver = new ContentObserver(new Handler()) {
        @Override
        public final void onChange(boolean selfChange) {
            DeviceConfig.refreshScreenConfig();
            refreshLayouts();
        }
    };
    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public final void onDisplayAdded(int displayId) {
        }

        @Override
        public final void onDisplayRemoved(int displayId) {
        }

        @Override
        public final void onDisplayChanged(int displayId) {
            refreshLayouts();
        }
    };
    // A new grid size, column count (the icon layout's) or icon pack needs the screens built
    // again, as does an icon size stored under the needs-reload mark (the icon layout's Done marks
    // first; the first start marks its default size only after storing it, so it starts nothing
    // again); the other keys are read where they are used.
    private final PrefChangeNotifier prefChangeListener = new PrefChangeNotifier(null) {
        @Override
        public final void onPrefChanged(String key) {
            if ("miui_home_screen_cells_size".equals(key) || "apply_icon_pack".equals(key) || "pref_key_column_count".equals(key)
                    || "icon_zoom_ratio".equals(key) && LauncherUtils2.needsCleanup()) {
                recreateLauncher();
            }
        }
    };
    private final ServiceConnection fsGestureConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            fsGestureService = IFsGestureService.Stub.asInterface(service);
            try {
                fsGestureService.registerCallback(getPackageName(), fsGestureCallback);
            } catch (RemoteException e) {
                Log.e("Launcher", "registerCallback", e);
            }
            notifyFsGestureHomeStatus(Launcher.this);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            fsGestureService = null;
        }
    };



    public Launcher() {
        fingerprintSettingsAction = this::checkFingerprintState;
        isActivityVisible = false;
        // -1 lies outside the 0 to 1 progress range, so the first overlay offset is never treated
        // as unchanged.
        lastScrollProgress = -1.0F;
    }


    /**
     * Holds one deferred item launch; run() launches it once the intent becomes launchable.
     */
    final class PendingLaunch implements Runnable {
        Object arg;
        Intent intent;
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
            // An intent that isn't launchable yet returns before reset(), so the pending launch
            // stays for a later run; only a launched or empty launch is cleared.
            if (intent != null) {
                if (checkCallPermission(Launcher.this, intent)) {
                    isBackHomeCancelled = true;
                    startItemActivity(intent, arg, view);
                } else {
                    return;
                }
            }
            reset();
        }
    }

    public final class LauncherOverlayCallbacks implements OffsetListener {
        @Override
        public final void onOffsetChanged(float progress) {
            // lastScrollProgress starts at -1, so the first reported progress always passes this
            // check; a repeated value is ignored.
            if (workspace != null && Float.compare(lastScrollProgress, progress) != 0) {
                Log.d("Launcher", "LauncherOverlayCallbacksImpl_onScrollChanged:" + String.valueOf(progress));
                workspace.onOverlayScrollChanged(progress);
                // Only the exact end values change the open state: 1 marks the overlay opened, 0
                // closed, and anything in between just scrolls.
                if (Float.compare(1.0F, progress) == 0) {
                    isOverlayFullyShown = true;
                    refreshOverlayState();
                } else if (Float.compare(0.0F, progress) == 0) {
                    isOverlayFullyShown = false;
                    refreshOverlayState();
                }
                lastScrollProgress = progress;
            }
        }
    }

    public interface IconIndexProvider {
        int getIconIndex(ShortcutIcon shortcutIcon);
    }

    /**
     * Holds the launcher weakly so this callback does not keep the activity alive. Once it is
     * collected, getSpec returns a spec with a null bitmap and an empty rect, and the notify calls
     * do nothing.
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
        public final void notifyMiuiAnimationStart() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.onTransitionStart();
            }
        }

        @Override
        public final void notifyMiuiAnimationEnd() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.onTransitionEnd();
            }
        }
    }

    /**
     * Any running animation is cancelled first, so it cannot overwrite the reset values on its
     * next frame. Translation is reset only for TranslatableView; other views keep theirs. Null is
     * ignored.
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

    abstract class ViewConsumer implements Consumer<View> {

        private ViewConsumer() {
        }

        ViewConsumer(byte b) {
            this();
        }
    }

    final class SafeViewConsumer extends AlphaResetConsumer {
        private SafeViewConsumer() {
            super((byte) 0);
        }

        SafeViewConsumer(byte b) {
            this();
        }

        @Override
        public final void hideView(View view) {
            // Views with transient state are left alone, so a view that is animating keeps its
            // alpha.
            if (view != null && !view.hasTransientState()) {
                super.hideView(view);
            }

        }

        @Override
        public final void accept(Object o) {
            hideView((View) o);
        }
    }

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

    final class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            // The Handler is bound to the looper of the constructing thread, so onChange is
            // delivered there.
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            // Any change to the observed setting restarts app widget listening.
            Launcher.startAppWidgetListening(Launcher.this);
        }
    }


    /**
     * Overshoot curve: returns 0 at input 0 and 1 at input 1, passing above 1 on the way. With
     * tension 1.70158, input 0.8 gives about 1.046.
     */
    static final class OvershootInterpolator implements Interpolator {
        static final OvershootInterpolator INSTANCE = new OvershootInterpolator();
        private float tension = 1.70158F;

        public OvershootInterpolator() {
        }

        @Override
        public final float getInterpolation(float input) {
            float f = tension + 1.0F;
            input -= 1.0f;
            return (input * input * (f * input + tension)) + 1.0f;
        }
    }

    public enum State {
        NONE,
        WORKSPACE,
        WORKSPACE_SPRING_LOADED,
        APPS,
        APPS_SPRING_LOADED,
        WIDGETS,
        WIDGETS_SPRING_LOADED;
    }

    final class HandlerContentObserver extends ContentObserver {
        HandlerContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            reloadClockIfNeed(Launcher.this);
        }
    }

    static final class LocaleConfiguration {
        public String locale;
        /**
         * -1 never matches a real configuration value, so a missing or unreadable file always
         * compares as changed.
         */
        public int mcc = -1;
        public int mnc = -1;

        private LocaleConfiguration() {
        }
    }

    static final class BindWorkspaceRunnable implements Runnable {
        PendingAppWidgetInfo info;
        /**
         * Held weakly so a queued bind does not keep the activity alive. It does nothing once the
         * activity is gone.
         */
        WeakReference<Launcher> launcherRef;
        int appWidgetId;

        BindWorkspaceRunnable(Launcher launcher, int appWidgetId, PendingAppWidgetInfo pendingAppWidgetInfo) {
            this.info = pendingAppWidgetInfo;
            this.launcherRef = new WeakReference<>(launcher);
            this.appWidgetId = appWidgetId;
        }

        @Override
        public final void run() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                // currentLoadingItem is set before configureWidget runs.
                launcher.currentLoadingItem = this.info;
                launcher.configureWidget(this.info.providerInfo, this.appWidgetId);
            }
        }
    }

    /**
     * Holds the launcher weakly so a pending fingerprint callback does not keep the activity
     * alive. Every callback does nothing once it has been collected.
     */
    static final class FingerprintVerifyListener implements FingerprintVerifyCallback {
        private WeakReference<Launcher> launcherRef;

        private FingerprintVerifyListener(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        FingerprintVerifyListener(Launcher launcher, byte b) {
            this(launcher);
        }

        @Override
        public final void onAuthenticationFailed() {
            Launcher launcher = this.launcherRef.get();
            if (launcher == null) {
                return;
            }
            // A failed attempt shows the dialog again with the retry message.
            launcher.fingerprintDialog.setMessage(R.string.fingerprint_verify_try_agin);
            launcher.fingerprintDialog.dialog.show();
            HideAppsUtils.vibrate(launcher);
        }

        @Override
        public final void onLockedOut() {
            Launcher launcher = this.launcherRef.get();
            if (launcher == null) {
                return;
            }
            // On lockout the dialog stays up with the final message, but authentication is
            // stopped.
            launcher.fingerprintDialog.setMessage(R.string.fingerprint_verify_no_more);
            launcher.fingerprintController.cancelAuthentication();
            HideAppsUtils.setFingerprintState(false);
        }

        @Override
        public final void onAuthenticationError() {
            Launcher launcher = this.launcherRef.get();
            if (launcher == null) {
                return;
            }
            // The dismiss listener is cleared first so this dismissal does not run its handling.
            launcher.fingerprintDialog.setDismissListener(null);
            launcher.fingerprintDialog.dialog.dismiss();
            launcher.fingerprintController.cancelAuthentication();
            HideAppsUtils.setFingerprintState(false);
        }

        @Override
        public final void onAuthenticated() {
            Launcher launcher = this.launcherRef.get();
            if (launcher == null) {
                return;
            }
            HideAppsUtils.setFingerprintState(true);
            Toast.makeText(launcher, launcher.getResources().getString(R.string.fingerprint_verify_succeed), Toast.LENGTH_SHORT).show();
            launcher.fingerprintDialog.setDismissListener(null);
            launcher.fingerprintDialog.dialog.dismiss();
            launcher.fingerprintController.cancelAuthentication();
            // Without a password, a fingerprint match alone opens the hidden apps container.
            if (!HideAppsUtils.hasPassword()) {
                launcher.hideAppsPlaceHolder.showContainer(0, null);
            }
        }
    }

    // Moves and scales a view away from its place in proportion to its distance from the
    // screen center, then animates it back with a delay that grows with that distance.
    final class ZoomInConsumer extends ViewConsumer {
        View lastView = null;

        private ZoomInConsumer() {
            super((byte) 0);
        }

        ZoomInConsumer(byte b) {
            this();
        }

        @Override
        public final void accept(View view) {
            if (view != null) {
                // 0 means not yet computed. It is computed on first use and then reused for every
                // view.
                if (screenDiagonal == 0) {
                    screenDiagonal = distance(LauncherUtils2.getScreenWidth(), LauncherUtils2.getScreenHeight());
                }
                // Delay grows linearly with distance: with screenDiagonal 2000 and distance 800,
                // delay = 800 * 500 / 2000 = 200 ms and scale = 0.6 + 800 / 2000 = 1.0. A view at
                // distance 0 starts at scale 0.6 with no delay.
                int halfWidth = LauncherUtils2.getScreenWidth() / 2;
                int halfHeight = LauncherUtils2.getScreenHeight() / 2;
                view.getLocationInWindow(locationInWindow);
                int centerX = locationInWindow[0] + (view.getWidth() / 2);
                int centerY = locationInWindow[1] + (view.getHeight() / 2);
                int offsetX = centerX - halfWidth;
                int offsetY = centerY - halfHeight;
                int distance = distance(offsetX, offsetY);
                int delay = distance * 500 / screenDiagonal;
                float scale = 0.6f + (((float) distance) / ((float) screenDiagonal));
                float translationX;
                // Zero delay forces zero translation; it also keeps the division below from
                // dividing by zero.
                if (delay == 0) {
                    translationX = 0.0f;
                } else {
                    // The offset shrinks as delay grows: offsetX 600 with delay 200 gives -600 /
                    // (0.15 * 200) = -20 px.
                    translationX = ((float) (-offsetX)) / (0.15f * ((float) delay));
                }
                float translationY;
                float originalTranslationX = 0.0f;
                if (delay == 0) {
                    translationY = 0.0f;
                } else {
                    translationY = ((float) (-offsetY)) / (0.15f * ((float) delay));
                }
                // Only views other than ShortcutView keep their current translationX as the base
                // to return to; ShortcutViews always settle at 0, matching ViewResetConsumer.
                if (!(view instanceof TranslatableView)) {
                    originalTranslationX = view.getTranslationX();
                }
                view.setTranslationX(translationX + originalTranslationX);
                view.setTranslationY(translationY);
                view.setScaleX(scale);
                view.setScaleY(scale);
                // Starts 50 ms ahead of the computed delay, clamped at 0 so near-center views
                // start at once.
                int startDelay = Math.max(0, delay - 50);
                ViewPropertyAnimator duration = view.animate().setInterpolator(OvershootInterpolator.INSTANCE).setStartDelay((long) startDelay).setDuration(250);
                duration.translationX(originalTranslationX).translationY(0.0f).scaleX(1.0f).scaleY(1.0f).alpha(1.0f).start();
                // Every view runs for 250 ms, so the one with the largest start delay finishes
                // last. On a tie the earlier view is kept.
                if (lastView == null || lastView.animate().getStartDelay() < ((long) startDelay)) {
                    lastView = view;
                }
            }
        }
    }

    static final class FsGestureCallback extends IFsGestureCallback.Stub {
        private final WeakReference<Launcher> launcherRef;

        FsGestureCallback(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void changeAlphaScale(float alpha, float scale, int x1, int y1, int x2, int y2, boolean show) {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                // The other thread's values are handed to the handler so the work runs on its
                // thread. Only x2 and y2 are passed on; x1 and y1 are dropped.
                launcher.handler.post(new Launcher$41(launcher, alpha, scale, x2, y2, show));
            }
        }

        @Override
        public final TransitionAnimationSpec getSpec(String packageName, int userId) {
            Launcher launcher = this.launcherRef.get();
            // Returns null once the launcher has been collected.
            return launcher != null ? Launcher.getTransitionAnimationSpec(launcher, packageName, userId) : null;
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
                Launcher.updateBackHomeState(launcher);
            }
        }
    }

    static void reloadClockIfNeed(Launcher launcher) {
        Log.d("Launcher.DualClock", "reloadClockIfNeed");
        // The loaded state goes to onDualClockStateLoaded; any error goes to onDualClockLoadFailed
        // instead.
        Observable.fromCallable((Callable<Boolean>) () -> launcher.updateGadgetBinding()).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) loaded -> launcher.resumeGadgetsIfNeeded(loaded),
                        (Consumer<Throwable> ) error -> logReloadClockError(error));
    }

    static void presentCurrentFancyIcons(Launcher launcher) {
        presentFancyIcons(launcher.workspace.getCurrentCellLayout());
        presentFancyIcons(launcher.hotSeats);
    }

    /**
     * Always returns false.
     */
    static boolean clearEditModeFlag(Launcher launcher) {
        launcher.isEditModeEnabled = false;
        return false;
    }

    static void sendLockWallpaperFailedBroadcast(Launcher launcher) {
        Intent intent = new Intent("com.miui.keyguard.setwallpaper");
        intent.putExtra("set_lock_wallpaper_result", false);
        launcher.sendBroadcast(intent);
    }

    /**
     * Always returns false.
     */
    static boolean clearShortcutUpdateBlocked(Launcher launcher) {
        launcher.isShortcutUpdateBlocked = false;
        return false;
    }

    /**
     * Returns true only when the exit tip was shown by this call. Without the free style file it
     * returns false.
     */
    static boolean showFreeStyleExitTipIfNeeded(Launcher launcher) {
        File file = new File(FreeStyleConfig.FILE_PATH);
        if (!file.exists()) {
            return false;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SystemUtil.getNormalBaseContext());
        long lastModified = file.lastModified();
        // A changed free style file shows the enter and exit tips again
        if (lastModified != preferences.getLong("pref_freestyle_last_modified_time", 0L)) {
            preferences.edit().remove("pref_is_shown_upside_enter_tip")
                    .remove("pref_is_shown_upside_exit_tip").putLong("pref_freestyle_last_modified_time", lastModified)
                    .apply();
        }
        if (!DefaultPrefManager.sInstance.getBoolean("pref_is_shown_upside_exit_tip", false) && !Utilities.isGuideTipDisabled()) {
            FrameLayout layout = new FrameLayout(launcher);
            layout.setBackgroundColor(-1442840576);
            ImageView tipImage = new ImageView(launcher);
            tipImage.setImageResource(com.miui.home.R.drawable.free_style_exit_tip);
            // The tip layer fills the whole drag layer.
            launcher.dragLayer.addView(layout, -1, -1);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 49);
            // Places the tip image at 70% of the height left over after the image. A 2340 px
            // screen with a 340 px image gives 1400 px.
            params.topMargin = (int) ((launcher.getResources().getDisplayMetrics().heightPixels
                    - launcher.getResources().getDrawable(com.miui.home.R.drawable.free_style_exit_tip)
                    .getIntrinsicHeight()) * 0.7F);
            layout.addView(tipImage, params);
            ArrowPopupWindow window = new ArrowPopupWindow(launcher);
            window.setArrowMode(0);
            TextView tipText = new TextView(launcher);
            // 5 dp rounded to pixels; a density of 3.0 gives 15 px.
            int padding = (int) (launcher.getResources().getDisplayMetrics().density * 5.0F + 0.5F);
            tipText.setPadding(padding, padding, padding, padding);
            tipText.setTextSize(22.0F);
            tipText.setText(com.miui.home.R.string.free_style_exit_tip);
            window.setContentView(tipText);
            window.setOutsideTouchable(true);
            window.show(tipImage, 0, 0);
            window.setOnDismissListener(new FreeStyleTipDismissListener(launcher, layout));
            // The flag is set as soon as the tip shows, so it shows once until the file's
            // modification time changes.
            DefaultPrefManager.sInstance.putBoolean("pref_is_shown_upside_exit_tip", true);
            return true;
        }
        return false;
    }

    /**
     * Always returns null.
     */
    static ViewGroup clearFreeStyleTipLayer(Launcher launcher) {
        launcher.freeStyleTipLayer = null;
        return null;
    }

    static void startAppWidgetListening(Launcher launcher) {
        launcher.appWidgetHost.startListening();
    }

    static void noop() {
    }

    static Bundle nullBundle() {
        return null;
    }


    final void startTextContentService() {
        // Runs only below API 26, and only if the workspace exists when this is called; the
        // service starts 10 seconds later.
        if (workspace != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.workspace.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Intent intent = new Intent("miui.intent.action.TEXT_CONTENT_EXTENSION");
                    intent.setPackage("com.miui.contentextension");
                    Launcher.this.startService(intent);
                }
            }, 10000L);
        }
    }

    private AppWidgetHostView createAppWidgetView(int appWidgetId, AppWidgetProviderInfo info, ItemInfo item) {
        AppWidgetHostView view = appWidgetHost.createView(getApplicationContext(), appWidgetId, info);
        view.setOnLongClickListener(this);
        SearchWidgetUtils.bindSearchWidgetClick(view, info, item);
        return view;
    }

    static Bundle buildWallpaperBundle(long showTime, String currentWallpaperInfo, String wallpaperInfos,
            String adWallpaperInfos, String dialogComponent) {
        Bundle bundle = new Bundle();
        bundle.putLong("showTime", showTime);
        bundle.putString("currentWallpaperInfo", currentWallpaperInfo);
        bundle.putString("wallpaperInfos", wallpaperInfos);
        bundle.putString("adWallpaperInfos", adWallpaperInfos);
        bundle.putString("dialogComponent", dialogComponent);
        return bundle;
    }

    static TransitionAnimationSpec getTransitionAnimationSpec(Launcher launcher, String packageName, int userId) {
        Rect rect = new Rect();
        Bitmap bitmap = launcher.getShowingItemBitmap(packageName, userId, rect);
        return new TransitionAnimationSpec(bitmap, rect);
    }

    private CellLayout.CellInfo findFreeCell(int countX, int countY) {
        return getCellForItem(countX, countY, 1, 1, true);
    }

    final ShortcutIcon createShortcutIcon(ViewGroup group, ShortcutInfo2 info) {
        return ShortcutIcon.fromXml(com.miui.home.R.layout.application, this, group, info);
    }


    /**
     * The type argument is compared with each item's user id. Only items of type 1 whose intent
     * URI equals the given string match.
     */
    private ShortcutInfo2 findShortcutInfo(String componentString, int type) {
        if (componentString == null) {
            return null;
        }
        // The set is copied under its lock so the scan sees a fixed snapshot. HashSet order is
        // unspecified, so with several matches any one of them may be returned.
        synchronized (workspaceItems) {
            List<ShortcutInfo2> shortcutInfos = new ArrayList<>(workspaceItems);
            for (ShortcutInfo2 shortcutInfo : shortcutInfos) {
                if (type == shortcutInfo.getUserId() && shortcutInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT && shortcutInfo.intent != null) {
                    if (TextUtils.equals(componentString, shortcutInfo.intent.toUri(0))) {
                        return shortcutInfo;
                    }
                }
            }
            return null;
        }
    }

    static String requestNextLockWallpaperUri(Launcher launcher, String authority, String requestJson) {
        return launcher.getNextLockWallpaperUri(authority, requestJson);
    }

    /**
     * Any failure, or no result from the provider, yields null.
     */
    private String getNextLockWallpaperUri(String authority, String requestJson) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("request_json", requestJson);
            Bundle result = ContentProviderUtils.getResultFromProvider(this, authority, "getNextLockWallpaperUri",
                    null, bundle);
            if (result == null) {
                return null;
            }
            return result.getString("result_json");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a null name but an empty list when nothing matches.
     */
    private List<ShortcutInfo2> findShortcutInfos(ComponentName name, int userId) {
        if (name == null) {
            return null;
        }
        List<ShortcutInfo2> result = new ArrayList<>();
        synchronized (workspaceItems) {
            ArrayList<ShortcutInfo2> items = new ArrayList<>(workspaceItems);
            for (int i = items.size() - 1; i >= 0; i--) {
                ShortcutInfo2 info = items.get(i);
                int itemUserId = info.getUserId();
                if (info.intent != null && info.intent.getComponent() != null && itemUserId == userId
                        && (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || info.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT)
                        && name.getPackageName().equals(info.intent.getComponent().getPackageName())) {
                    // A full component match counts for item types 0 and 1 alike.
                    if (name.equals(info.intent.getComponent())) {
                        result.add(info);
                    } else if (TextUtils.isEmpty(name.getClassName()) && info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                        // a package-only name matches every application entry of that package
                        result.add(info);
                    }
                }
            }
            return result;
        }
    }

    private void setWorkspaceAlpha(float alpha) {
        hotSeats.setAlpha(alpha);
        workspace.setAlpha(alpha);
        workspace.onAlphaChanged();
        workspace.getPageIndicator().setAlpha(alpha);
    }

    /**
     * The animated value runs from 0 to 1. At 0.5 the background alpha is 127 and the workspace
     * alpha 0.5; the child fades and shrinks by the configured fractions.
     */
    private void applyFolderClingProgress(ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        // Called here for the pivot it sets; the alpha and scale it applies are overwritten below.
        setViewTransform(folderCling.getChildAt(0), 1.0F, 1.0F);
        folderCling.getChildAt(0).setAlpha(1.0F - folderClingAlpha * progress);
        folderCling.getChildAt(0).setScaleX(1.0F - folderClingScaleX * progress);
        folderCling.getChildAt(0).setScaleY(1.0F - folderClingScaleY * progress);
        Drawable background = folderCling.getBackground();
        int alpha = (int) (255.0F * progress);
        setWorkspaceAlpha(1.0F - progress);
        if (background != null) {
            background.mutate().setAlpha(alpha);
        } else {
            int color = getResources().getColor(com.miui.home.R.color.folder_cling_bg);
            folderCling.setBackgroundColor(((int) ((color >>> 24) * progress) << 24) | (color & 0x00FFFFFF));
        }
    }

    private static void applySearchWidgetOptions(Context context, AppWidgetProviderInfo info, AppWidgetHostView view) {
        ComponentName provider = info.provider;
        if (SearchWidgetUtils.getSearchWidgetComponent().equals(provider)) {
            Bundle bundle = new Bundle();
            bundle.putString("attached-launcher-identifier", "poco_launcher");
            bundle.putString("requested-widget-style", "cqsb");
            view.updateAppWidgetOptions(bundle);
            try {
                // 128 is PackageManager.GET_META_DATA, which metaData needs in order to be filled.
                // A value of -1 means the key is absent, and the provider's own layout is kept.
                int layoutId = context.getPackageManager().getReceiverInfo(provider, 128).metaData
                        .getInt("com.google.android.gsa.searchwidget.alt_initial_layout_cqsb", -1);
                if (-1 != layoutId) {
                    info.initialLayout = layoutId;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }


    private void onFingerprintDialogDismiss(DialogInterface dialog) {
        HideAppsUtils.setFingerprintState(false);
        fingerprintController.cancelAuthentication();
    }

    private void addMissingDeepShortcut(Intent intent, DeepShortcutInfo shortcut) {
        // Nothing is logged or added when the model returns no info.
        ShortcutInfo2 info = badgeRefresher.createShortcutInfo(intent, LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT);
        if (info != null) {
            Log.i("Launcher", "add missing deep shortcut " + info.getTitle() + " " + info.getPackageName());
            info.shortcutPackage = shortcut.shortcutInfo.getPackage();
            addItemAtPosition(info, -1L, LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, 0, null);
        }
    }

    /**
     * Only views inside a CellLayout are removed; any other parent is left alone.
     */
    static void removeFromCellLayout(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent instanceof CellLayout) {
            CellLayout layout = (CellLayout) parent;
            // The press reference is dropped first so the layout does not keep pointing at a
            // removed view.
            if (layout.pressedView == view) {
                layout.pressedView = null;
            }
            layout.removeChildView(view, true);
            layout.updateOccupied();
        }
    }

    private void setViewTransform(View view, float alpha, float scale) {
        // The pivot is taken from cellCountX and cellCountY.
        view.setPivotX(cellCountX);
        view.setPivotY(cellCountY);
        view.setAlpha(alpha);
        // Scale is applied only when finite; infinities and NaN fail this test and leave the scale
        // as it was.
        if (Math.abs(scale) < Float.MAX_VALUE) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    /**
     * Moves the given shortcuts either by auto drop, onto a given target, or through a normal
     * drop, then always clears the pending shortcuts.
     */
    private void moveShortcutsToTarget(View originView, boolean dispatch, DropTarget target, ShortcutInfo2[] shortcuts, DragSource[] shortcutIcons) {
        // Stays -1 unless some icon belongs to the Workspace; then the first such item supplies
        // it.
        float backgroundAlpha = -1f;
        int[] info = new int[2];

        boolean isCreateLink = false;
        for (int i = 0; i < shortcuts.length; i++) {
            if (shortcutIcons[i] instanceof Workspace) {
                backgroundAlpha = dragLayer.getDescendantCoordRelativeToSelf(shortcuts[i].getIconView(), info, true);
                break;
            }
        }
        // While a folder is open, the dragged item's rank is pinned for the drop and cleared
        // afterwards.
        if (isFolderShowing() && originView != null && originView.getTag() instanceof ShortcutInfo2) {
            isCreateLink = true;
            folderCling.folder.setDraggingRank(((ShortcutInfo2) originView.getTag()).rank);
        }
        if (!dispatch) {
            // Auto drop detaches the shortcuts only if the drop succeeded.
            if (shortcuts != null && dragController.startDrag(DragController.getShortcutIcons(shortcuts), false, 0.0F,
                    shortcutIcons, 0, 1, false, backgroundAlpha, new TouchState())) {
                detachItems(shortcuts, shortcutIcons);
            }
        } else if (target != null) {
            // With a target the shortcuts are detached before the drop; without one they are
            // dropped first and detached after.
            detachItems(shortcuts, shortcutIcons);
            if (shortcuts != null) {
                dragController.dragAndDropTo(DragController.getShortcutIcons(shortcuts), shortcutIcons, target, 0, 1);
            }
        } else {
            dragController.startAutoDrag(DragController.getShortcutIcons(shortcuts), shortcutIcons, 0, 1);
            detachItems(shortcuts, shortcutIcons);
        }
        if (isCreateLink) {
            folderCling.folder.clearDraggingRank();
        }
        clearPendingShortcuts();
    }

    private static void presentFancyIcons(ViewGroup viewGroup) {
        // A null group is ignored.
        if (viewGroup == null) {
            return;
        }
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof ShortcutIcon) {
                Drawable drawable = ((ShortcutIcon) childAt).getIcon().getDrawable();
                if (MamlUtils.isFancyDrawable(drawable)) {
                    MamlUtils.onCommand(drawable, "present");
                }
            }
        }
    }


    final void scheduleDeferredAction(Consumer<View> viewConsumer) {
        // Edit mode is enabled even when nothing is deferred.
        isEditModeEnabled = true;
        // -1 means no deferred page. It is reset after use, so the action runs once per id.
        if (-1 != deferredItemId) {
            operateAllPresentAnimationRelatedViews(viewConsumer, workspace.getCellLayoutById(deferredItemId));
            deferredItemId = -1;
        }
    }

    static void updateBackHomeIconTranslation(Launcher launcher, float scale, int x, int y, boolean finished) {
        if (launcher.backHomeShortcutIcon != null && launcher.targetBounds != null) {
            // The two measured-height terms below cancel out. The result is in screen pixels and
            // is divided by scale so it holds at the icon's current scale. For example x 540, left
            // 500 and width 120 give -20, which becomes -40 at scale 0.5.
            float offsetY = Math.abs(launcher.tempCoordinates[1] - launcher.targetBounds.top);
            float translationX = x - launcher.tempCoordinates[0] - launcher.backHomeShortcutIcon.getMeasuredWidth() / 2;
            float translationY = y - (launcher.targetBounds.bottom - launcher.targetBounds.top) / 2 - offsetY
                    + launcher.backHomeShortcutIcon.getMeasuredHeight() / 2
                    - launcher.tempCoordinates[1] - launcher.backHomeShortcutIcon.getMeasuredHeight() / 2;
            launcher.backHomeShortcutIcon.setTranslationX(translationX / scale);
            launcher.backHomeShortcutIcon.setTranslationY(translationY / scale);
            // The finish command is sent once until isBackHomeAnimated is cleared.
            if (finished && !launcher.isBackHomeAnimated) {
                launcher.backHomeShortcutIcon.notifyCommand("back_home_finish");
                launcher.isBackHomeAnimated = true;
            }
        }
    }

    static void startLoadByIdTask(Launcher launcher, long id) {
        // Loading is skipped while thumbnails are being edited.
        if (!launcher.isEditingThumbnails) {
            new Launcher$16(launcher).execute(new Long[]{Long.valueOf(id)});
        }
    }

    static void updateShortcut(Launcher launcher, Intent intent) {
        if (intent == null) {
            Log.e("Launcher", "The intent is null. Failed to update shortcut.");
            return;
        }
        Intent shortcutIntent = (Intent) intent.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        if (shortcutIntent == null) {
            Log.e("Launcher", "The extra shortcut intent is null. Failed to update shortcut.");
            return;
        }
        // Only shortcuts of the current process's user are matched.
        int userId = LauncherUtils.getUserId(android.os.Process.myUserHandle());
        boolean changed = false;
        ShortcutInfo2 info = launcher.findShortcutInfo(shortcutIntent.toUri(0), userId);
        if (info == null) {
            Log.e("Launcher", "Can't find shortcutInfo. Failed to update shortcut.");
            return;
        }
        // Without the extra, hideMessage stays as it was. A message change alone does not mark the
        // item changed, so it is not written to the database.
        if (intent.hasExtra("miui.intent.extra.SHOW_MESSAGE")) {
            info.hideMessage = !intent.getBooleanExtra("miui.intent.extra.SHOW_MESSAGE", true);
            if (info.hideMessage) {
                info.setMessage(null, true);
            }
        }
        if (intent.hasExtra("android.intent.extra.shortcut.NAME")) {
            String name = intent.getStringExtra("android.intent.extra.shortcut.NAME");
            // An empty name is ignored.
            if (!TextUtils.isEmpty(name)) {
                info.setTitle(name, launcher);
                changed = true;
            }
        }
        if (intent.hasExtra("android.intent.extra.shortcut.ICON")) {
            Parcelable icon = intent.getParcelableExtra("android.intent.extra.shortcut.ICON");
            // Only bitmap icons are taken; other parcelables are ignored.
            if (icon != null && icon instanceof Bitmap) {
                info.setIcon(LauncherIcons.createAppIcon(launcher.getApplicationContext(),
                        new BitmapDrawable(launcher.getResources(), BitmapUtils.toIconBitmap((Bitmap) icon)), info.getPackageName(), info.getUser()));
                changed = true;
            }
        }
        // The database write and view refresh happen only when the title or icon changed.
        if (changed) {
            LauncherModel.updateItemInDatabase(launcher.getApplicationContext(), info);
            ShortcutIcon iconView = info.getIconView();
            if (iconView != null) {
                iconView.updateInfo(launcher, info);
            }
        }
    }

    static void applyViewTransform(Launcher launcher, View view, float alpha, float scale) {
        launcher.setViewTransform(view, alpha, scale);
    }

    static void removeShortcut(Launcher launcher, ShortcutInfo2 shortcutInfo) {
        launcher.removeShortcutFromList(shortcutInfo, null, true, false);
    }

    static void removeSceneScreen(Launcher launcher, SceneScreen screen) {
        // The scene state is set before the screen is detached. getParent must be non-null here.
        screen.setScreenState(16);
        ((ViewGroup) screen.getParent()).removeView(screen);
        launcher.dispatchGadgetEvent(4);
        launcher.dragController.removeDropTarget(screen);
    }

    /**
     * A pending widget gets a placeholder host view with no provider info. It is placed and
     * tracked in appWidgetInfos like a bound one.
     */
    private void bindAppWidget(LauncherAppWidgetInfo widgetInfo) {
        if (widgetInfo.isFlagged()) {
            // The widget is not ready yet, show a placeholder view for it
            widgetInfo.hostView = new PendingAppWidgetHostView(this, this, widgetInfo);
            widgetInfo.hostView.setAppWidget(widgetInfo.appWidgetId, null);
            widgetInfo.hostView.setTag(widgetInfo);
            Workspace workspace = this.workspace;
            workspace.addInScreen(widgetInfo.hostView, widgetInfo.screenId, false);
            workspace.requestLayout();
            appWidgetInfos.add(widgetInfo);
            return;
        }
        long uptimeMillis = SystemClock.uptimeMillis();
        Log.d("Launcher", "bindAppWidget: ".concat(String.valueOf(widgetInfo)));
        Workspace workspace = this.workspace;
        int appWidgetId = widgetInfo.appWidgetId;
        AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        // An id with no provider is skipped entirely. It is not placed and not added to
        // appWidgetInfos.
        if (appWidgetInfo == null) {
            Log.d("Launcher",
                    "bindAppWidget: appWidgetId has not been bound to a provider yet,ignore it."
                    .concat(String.valueOf(appWidgetId)));
            return;
        }
        Log.d("Launcher", "bindAppWidget: id=" + widgetInfo.appWidgetId + " belongs to component " + appWidgetInfo.provider);
        try {
            // Out-of-memory errors and runtime exceptions while creating the view drop this widget
            // only, so binding of the rest continues.
            widgetInfo.hostView = createAppWidgetView(appWidgetId, appWidgetInfo, widgetInfo);
        } catch (OutOfMemoryError e) {
            Log.d("Launcher", "bindAppWidget: out of memory,ignore it.".concat(String.valueOf(appWidgetId)));
            return;
        } catch (RuntimeException e) {
            Log.d("Launcher", "bindAppWidget: server side exception,ignore it.".concat(String.valueOf(appWidgetId)));
            return;
        }
        // Only for this one notes package, a refresh broadcast is sent each time one of its
        // widgets is bound.
        if ("com.miui.notes".equals(appWidgetInfo.provider.getPackageName())) {
            sendBroadcast(new Intent("com.miui.notes.action.REFRESH_WIDGET"));
        }
        // Style and provider info are applied before the view is tagged and added to the screen.
        // appWidgetInfos only ever holds widgets that reached the workspace.
        applySearchWidgetOptions(this, appWidgetInfo, widgetInfo.hostView);
        widgetInfo.hostView.setAppWidget(appWidgetId, appWidgetInfo);
        widgetInfo.hostView.setTag(widgetInfo);
        workspace.addInScreen(widgetInfo.hostView, widgetInfo.screenId, false);
        workspace.requestLayout();
        appWidgetInfos.add(widgetInfo);
        Log.d("Launcher", "bound widget id=" + widgetInfo.appWidgetId + " in " + (SystemClock.uptimeMillis() - uptimeMillis) + "ms");
    }

    private static void onBooleanChanged(Boolean value) {
    }

    /**
     * The change is notified before the label lookup. If an item of type 0 no longer resolves to
     * an activity, the method returns early and also skips the locale save below.
     */
    private void updateShortcutLabel(ShortcutInfo2 shortcutInfo,
                                     ShortcutInfo2 itemInfo,
                                     PackageManager packageManager,
                                     Intent intent,
                                     boolean isSystemMode) {
        CharSequence label;
        LauncherModel.notifyShortcutChanged(this, shortcutInfo);
        if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
            if (resolveInfo == null) {
                return;
            }
            label = resolveInfo.activityInfo.loadLabel(packageManager);
        } else {
            label = itemInfo.loadLabel(this);
        }
        // Posted to the handler and applied only when the new label is non-empty and differs from
        // the current title.
        if (!TextUtils.isEmpty(label) && !label.equals(itemInfo.title)) {
            handler.post(() -> applyLabel(label, itemInfo));
        }
        if (isSystemMode) {
            DefaultPrefManager.sInstance.putString("pref_key_last_label_locale",
                    LauncherUtils.getLocaleTag(this));
        }
    }

    private void removeShortcutFromList(ShortcutInfo2 shortcutInfo,
                                        ArrayList<ShortcutInfo2> list,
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
            // The icon leaves its screen or the hotseat, as removeItems takes it.
            if (parent instanceof CellLayout || parent == hotSeats) {
                ((ViewGroup) parent).removeView(shortcutIcon);
            }
        }
        boolean packageEmpty = false;
        if (TextUtils.isEmpty(shortcutInfo.packageName)) {
            packageEmpty = true;
        }
        // The second argument is true only when the package name is non-empty and the installer
        // reported for that package is not the package itself. Installer lookup errors count as
        // "not self-installed".
        removeItemFromBinding(shortcutInfo, (packageEmpty || isInstalledBy(shortcutInfo, shortcutInfo.packageName)) ? false : true);
        boolean found = false;
        if (list != null) {
            // Scans from the end and stops at the first entry with the same id.
            for (int size = list.size() - 1; size >= 0; size--) {
                ShortcutInfo2 item = list.get(size);
                if (item.id == shortcutInfo.id) {
                    // The matching entry is marked installState 4 and persisted only when the
                    // shortcut is still installing, installation is reported complete, and the
                    // package is not the one excluded here.
                    if (InstallProgressUtils.isInstalling(shortcutInfo)
                            && !"com.miui.cloudbackup".equals(shortcutInfo.packageName)
                            && isInstallationComplete) {
                        item.installState = 4;
                        LauncherModel.updateItemInDatabase(this, item);
                    }
                    found = true;
                    break;
                }
            }
        }
        // The shortcut is added back to the model and placed in empty cells only when insert is
        // requested and no list entry matched. A null list never matches, so removeShortcut, which
        // passes null and true, always re-adds.
        if (!(found || !insert)) {
            LauncherModel.addItemToModel(this, shortcutInfo);
            fillEmptyCells((ItemInfo) shortcutInfo);
        }
    }

    private void onFingerprintSet() {
        HideAppsUtils.setFingerprintState(true);
        if (!HideAppsUtils.hasPassword()) {
            this.hideAppsPlaceHolder.showContainer(0, null);
        }
        if (!this.isAppsStateVisible()) {
            this.showAppsView(false, false);
        }
        AnalyticsEvent.start("Fingerprint_Set").send();
    }

    private void checkFingerprintState() {
        if (LauncherUtils.isFingerprintSupported(this) && fingerprintController.hasEnrolledFingerprints()) {
            this.onFingerprintSet();
        } else {
            HideAppsUtils.setFingerprintState(false);
        }
    }

    /**
     * Returns 0 for no dialog, 1 for the verify dialog (fingerprints already enrolled) or 2 for
     * the setup guide (none enrolled). Each dialog stops appearing once its cancel counter reaches
     * 10.
     */
    private Integer getFingerprintRemindType() {
        boolean belowLimit = false;
        // No fingerprint hardware, or fingerprint already enabled for hidden apps, means nothing
        // to offer.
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

    private void updateComponentKeyMap(ArrayList<AppInfo> list, boolean clearFirst) {
        // Guarded by the map's own lock, because readers may use it from other threads. With
        // clearFirst false the list is merged in, and a later AppInfo with the same key replaces
        // the earlier one.
        synchronized (appInfoMap) {
            if (clearFirst) {
                appInfoMap.clear();
            }
            Iterator it = list.iterator();
            while (it.hasNext()) {
                AppInfo apps = (AppInfo) it.next();
                // Only item types 0 and 11 are indexed. Every other type is left out of the lookup
                // map.
                if (apps.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || apps.itemType == 11) {
                    appInfoMap.put(apps.getKey(), apps);
                }
            }
        }
    }

    private void loadPackageUsageStats(HashSet components, ObservableEmitter emitter) {
        emitter.onNext(PkgUsageStatsUtils.loadAllPackageUsageStats(this, lastDateMillis, LauncherUtils.toPackageList(components)));
        emitter.onComplete();
    }

    private void showNewInstallIndicators(HashSet noInstallationCompletedComponents,
                                          Map appUsages) {
        Iterator it = noInstallationCompletedComponents.iterator();
        while (true) {
            if (it.hasNext()) {
                ComponentName componentName = (ComponentName) it.next();
                // An indicator is shown unless the package has usage recorded after
                // lastDateMillis. An empty or null usage map therefore marks every component new.
                // With lastDateMillis still -1, any recorded use time hides the indicator.
                boolean isUsedAfterLastSystemUpdate = !CollectionUtils.isEmpty(appUsages)
                        && appUsages.containsKey(componentName.getPackageName())
                        && ((AppUsageStat) appUsages.get(componentName.getPackageName())).getLastUsedTime() > lastDateMillis;
                if (!isUsedAfterLastSystemUpdate) {
                    Log.d("Launcher.NIIController", "show indicator, componentName=" + componentName);
                    // isSameComponent skips deep shortcuts, so only matching app cache entries and
                    // workspace items are flagged or refreshed.
                    Observable.fromIterable(getCacheSnapshot()).filter((Predicate<AppInfo>) appInfo -> isSameComponent(componentName, appInfo)).subscribe(appInfo -> addNewInstallation(appInfo));
                    Observable.fromIterable(getItemsSnapshot()).filter((Predicate<ShortcutInfo2>) shortcutInfo -> isSameComponent(componentName, shortcutInfo)).subscribe(shortcutInfo -> refreshItemIcon(shortcutInfo));
                }
            } else {
                break;
            }
        }
        if (DefaultPrefManager.sInstance.isPredictAppSwitchOn()) {
            PredictiveAppProvider.getInstance().createPredictionObservable()
                    .subscribe((Consumer<Boolean>) enabled -> Launcher.this.onBooleanEvent(enabled),
                            (Consumer<Throwable>) e -> logPredictionError(e));
        }
    }

    private void addNewInstallation(AppInfo appInfo) {
        appInfo.installState = 4;
        allAppsItems.add(appInfo);
        appInfo.refresh();
        ComponentKey key = new ComponentKey(appInfo.componentName, appInfo.getUser());
        AppDataStorage.INSTANCE.updateValue(key, "app_new_installation", Boolean.TRUE);
        // Committed right after the update, so the new-installation flag is written to disk
        // immediately.
        AppDataStorage.INSTANCE.commitToDisk(true);
        PredictiveAppProvider.getInstance().recordRecentClick(key);
    }

    private void applyLabel(CharSequence charSequence, ShortcutInfo2 shortcutInfo) {
        if (charSequence != null) {
            shortcutInfo.setLabel(charSequence, this);
            ShortcutIcon shortcutIcon = shortcutInfo.getShortcutIcon();
            if (shortcutIcon != null) {
                shortcutIcon.updateInfo(this, shortcutInfo);
            }
        }
    }

    /**
     * Null or empty input and any lookup exception all answer false.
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

    private static boolean isSameComponent(ComponentName componentName, ShortcutInfo2 itemInfo) {
        return !itemInfo.isDeepShortcut() && componentName.equals(itemInfo.componentName);
    }

    private static boolean isSameComponent(ComponentName componentName, AppInfo appInfo) {
        return !appInfo.isDeepShortcut() && componentName.equals(appInfo.componentName);
    }

    private static void trackGadgetSearchClick(GadgetInfo gadgetInfo) {
        SearchWidgetUtils.trackSearchClick(gadgetInfo, SearchWidgetUtils.CLICK_TYPE_OTHER);
    }

    private void operateAllPresentAnimationRelatedViews(Consumer<View> consumer,
                                                        CellLayout cellLayout) {
        // A null consumer or layout does nothing. An exception from the consumer stops the
        // remaining views and is only logged.
        if (!(consumer == null || cellLayout == null)) {
            try {
                for (int i = 0; i < cellLayout.getChildCount(); i++) {
                    consumer.accept(cellLayout.getChildAt(i));
                }
                // For screen type 2 only the cell children are visited. Hotseats, the screen
                // indicator and the mask view are left alone.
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

    private void handleFingerprintDialog(final Integer fingerprintStatus) {
        // Values other than 1 and 2 skip both dialogs. The hidden-apps container is then shown
        // directly only when no password is set.
        if (fingerprintStatus == 1) {
            int layoutId = com.miui.home.R.layout.confirm_fingerprint_dialog;
            if (SystemUtil.isFodDevice() && !LauncherConfig.isCompactGrid()) {
                layoutId = com.miui.home.R.layout.confirm_fingerprint_dialog_small;
            }
            fingerprintDialog = new FingerprintDialogView(CommonDialog.create(new CommonDialog.Builder(this)
                    .setBottomGravity()
                    .setDimAmount2(0.6F)
                    .setLayout2(layoutId)
                    .params));
            fingerprintDialog.cancelButton.setOnClickListener(this::cancelFingerprintVerify);
            // The dialog is shown before authentication starts, so the verify listener always has
            // a visible dialog to report into.
            fingerprintDialog.dialog.show();
            fingerprintDialog.setDismissListener(this::onFingerprintDialogDismiss);
            fingerprintController.authenticate(new FingerprintVerifyListener(Launcher.this));
        } else if (fingerprintStatus == 2) {
            fingerprintRemindDialog =
                    CommonDialog.create(new CommonDialog.Builder(this).setDimAmount2(0.6F).setBottomGravity()
                            .setTitle(com.miui.home.R.string.fingerprint_remind_dialog_title)
                            .setContentRes(com.miui.home.R.string.finger_remind_message)
                            .setPositiveButton(com.miui.home.R.string.go_to_setting_fingerprint, this::onFingerprintSettingsClick)
                            .setNegativeButton(com.miui.home.R.string.cancel_to_setting_fingerprint, view -> onCancelFingerprintGuide(view))
                            .params);
            fingerprintRemindDialog.show();
            AnalyticsEvent.start("Fingerprint_Show").send();
        } else if (!HideAppsUtils.hasPassword()) {
            hideAppsPlaceHolder.showContainer(0, null);
        }
    }

    private boolean enterDrawer(State state, boolean fromRecovering, boolean requestAnimation) {
        // A drawer can be entered only from WORKSPACE, from either spring-loaded state, or from
        // APPS once the apps state controller reports ready. Any other current state returns false
        // and changes nothing.
        if (this.state != State.WORKSPACE && this.state != State.APPS_SPRING_LOADED && this.state != State.WIDGETS_SPRING_LOADED && (this.state != State.APPS || !allAppsTransitionController.stateController.isReady())) {
            return false;
        }
        // Only APPS and WIDGETS are valid targets. A true return means the state change was
        // started.
        if (state != State.APPS && state != State.WIDGETS) {
            return false;
        }
        if (isInDragMode()) {
            return false;
        }
        // Only the APPS target prepares the state transition. WIDGETS goes straight to the
        // animation.
        if (state == State.APPS) {
            appsPageController.prepare(fromRecovering, requestAnimation);
        }
        if (!this.isAppsStateVisible()) {
            // Sent only when the apps view is not already visible, so re-entering APPS does not
            // count twice. The "states" value is 1 with branch search open, else 2.
            AnalyticsEvent.start("Enter_Drawer").add("states", BranchSearchManager.sInstance.isBranchOpen() ? 1 : 2).send();
        }
        animateStateChange(state);
        AbstractFloatingView.closeAllOpenViews(this);
        // 32 is AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, so accessibility services learn the
        // visible screen changed.
        this.getWindow().getDecorView().sendAccessibilityEvent(32);
        return true;
    }

    private boolean isInstalledBy(ShortcutInfo2 shortcutInfo, String installerPackageName) {
        try {
            return installerPackageName.equals(this.getPackageManager().getInstallerPackageName(shortcutInfo.getPackageName()));
        } catch (Exception e2) {
            return false;
        }
    }

    /**
     * True only when both origin and span match. Overlapping items at different positions do not
     * count.
     */
    private static boolean isSameCellPosition(ItemInfo itemInfo, ItemInfo other) {
        return itemInfo.cellX == other.cellX && itemInfo.cellY == other.cellY && itemInfo.spanX == other.spanX && itemInfo.spanY == other.spanY;
    }

    // Asks the given lock wallpaper provider for its next wallpaper and applies it
    private boolean requestNextLockWallpaper(String authority, boolean forceRefresh, String currentProvider, boolean needLast) {
        // Returns false, without touching the lock wallpaper, when the provider is absent, returns
        // no bundle, or returns neither a usable result_json nor result_string. Any exception also
        // returns false.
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
            // The request bundle is built before this check, so a missing provider still costs the
            // JSON work but no provider call.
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
            // result_json takes precedence over result_string. Only the first WallpaperInfo is
            // used, and it is saved as the current wallpaper info.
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
                // A plain URI result carries no wallpaper info, so the stored current info is
                // cleared to an empty string.
                PortableUtilsInRom.updateCurrentWallpaperInfo(this, "",
                        "content://com.mi.android.globallaunches.launcher.settings/preference");
            }
            return ThemeUtils.setLockWallpaper(uri);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void unregisterFsGestureCallback() {
        // fsGestureService is cleared even when unregistering throws, so a later bind starts
        // fresh.
        if (fsGestureService != null) {
            try {
                fsGestureService.unregisterCallback(getPackageName(), fsGestureCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        fsGestureService = null;
    }

    private void postFsGestureCallback() {
        if (LauncherConfig.isGadgetSupported()) {
            // Removing before posting means repeated calls within 100 ms collapse into a single
            // run of homeStatusNotifier.
            AsyncThreadHelper.removeCallbacks(this.homeStatusNotifier);
            AsyncThreadHelper.postDelayed(this.homeStatusNotifier, 100L);
        }
    }

    private void postAsyncGadgetUpdate() {
        if (LauncherConfig.isGadgetSupported()) {
            AsyncThreadHelper.post(this::bindFsGestureService);
        }
    }

    private void bindFsGestureService() {
        Intent intent = new Intent("com.android.systemui.fsgesture.FsGestureService");
        intent.setPackage("com.android.systemui");

        // bindService returning true only means the bind request was accepted. The service
        // connection itself arrives later through fsGestureConnection.
        boolean bindFsgService = bindService(intent,
                fsGestureConnection, BIND_AUTO_CREATE);
        isFsgServiceConnected.set(bindFsgService);
        new StringBuilder("is service connected: ").append(isFsgServiceConnected);
    }

    private void performResume() {
        onResume();
    }

    private void onBackHomeStart() {
        if (backHomeShortcutIcon != null) {
            MamlUtils.changeToFancyDrawable(backHomeShortcutIcon.iconImageView,
                    backHomeShortcutIcon.iconImageView.getDrawable());
            // The icon is hidden only when the return is not already finishing.
            if (!isBackHomeFinishing) {
                backHomeShortcutIcon.setIconVisibility(View.INVISIBLE);
            }
            backHomeShortcutIcon.sendCommand("back_home_start");
            folderOpening = true;
            isBackHomeCancelled = false;
        }
    }

    private Boolean refreshWorkspaceCallable() {
        reconcileShortcuts();
        return true;
    }

    private void scheduleRefresh() {
        scheduleDelayedRefresh();
    }

    private void scheduleDelayedRefresh() {
        if (workspace != null) {
            // Waits 400 ms, then runs showDefaultSettingGuide on the main thread.
            Observable.timer(400L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(delay -> showDefaultSettingGuide(delay));
        } else {
            // Try again once the workspace has been bound
            postBindRunnable(() -> scheduleRefresh());
        }
    }

    private void scheduleLongRefresh() {
        checkDiscoveryBounce(600L);
    }

    private Boolean updateGadgetBinding() {
        boolean isDualClockEnabled = DualClockHelper.isDualClockEnabled();
        // Only a change of the enabled state counts. It records the change time and refreshes the
        // clock files; no change returns false.
        if (isDualClockEnabled != isGadgetVisible.get()) {
            isGadgetVisible.set(isDualClockEnabled);
            DualClockHelper.saveLastChangeTime(System.currentTimeMillis());
            return DualClockHelper.refreshDualClockFiles(this);
        }
        else return false;
    }

    /**
     * Mirrors the branches of registerObservers, so only the observers registered under the same
     * MIUI and system-app conditions are removed.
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
            contentResolver.unregisterContentObserver(displaySizeObserver);
        }
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(prefChangeListener);
        if (dualClockObserver != null) {
            getContentResolver().unregisterContentObserver(dualClockObserver);
            // Cleared so the null check in registerObservers registers it again next time.
            dualClockObserver = null;
        }
    }

    private boolean dismissAllApps() {
        allAppsContainer.updateBranchSearchGuide();
        return false;
    }

    private void applyThemeConfig() {
        LauncherUtils2.applyHomePackage(this, this.homePackage);
    }

    private void runPendingTasks() {
        if (pendingRunnables.size() > 0) {
            // The runnables must not add to pendingRunnables. The for-each iterator would throw
            // ConcurrentModificationException.
            for (Runnable runnable : pendingRunnables) {
                runnable.run();
            }
            pendingRunnables.clear();
        }
    }

    private void registerObservers() {
        // Seeds the state that updateGadgetBinding compares against, so only later changes trigger
        // a refresh.
        isGadgetVisible.set(DualClockHelper.isDualClockEnabled());
        ContentResolver contentResolver = getContentResolver();
        contentResolver.registerContentObserver(LauncherProvider.CONTENT_URI, true, launcherProviderObserver);
        if (LauncherUtils2.isMiui()) {
            if (LauncherUtils2.isSystemApp()) {
                contentResolver.registerContentObserver(Settings.System.getUriFor("lock_wallpaper_provider_authority"), false, wallpaperObserver);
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
            // The all-users registration can fail; the fallback watches the same setting for the
            // current user only.
            try {
                LauncherUtils2.registerContentObserverOnUserAll(contentResolver, Settings.Global.getUriFor("force_fsg_nav_bar"), displaySizeObserver);
            } catch (Exception e) {
                Log.w("Launcher", "registerContentObserverOnUserAll failed.");
                contentResolver.registerContentObserver(Settings.Global.getUriFor("force_fsg_nav_bar"), false, displaySizeObserver);
            }
        }
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("lock_screen_cells_switch", prefChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("apply_icon_pack", prefChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("miui_home_screen_cells_size", prefChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("pref_key_column_count", prefChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("icon_zoom_ratio", prefChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("notification_badge_mode", prefChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("personal_assistant_switch", prefChangeListener);

        // The null check keeps a second registerObservers call from registering the dual clock
        // observer twice.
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
        // saveLocaleIfChanged comes first so it always runs and stores the new values, even when
        // sIsChangingConfig alone would decide.
        if ((saveLocaleIfChanged() || sIsChangingConfig) && LauncherUtils2.isMiui()) {
            FileAccessable.Factory.clearCache();
        }
        if (LauncherUtils2.isSystemApp()) {
            ThemeUtils.init(this);
            try {
                // A failed write is logged and registration carries on.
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
     * True when the theme directory is missing or cannot be listed, or holds no file whose name
     * contains "icons" or this package name. Subdirectories are ignored.
     */
    private boolean isThemeIconsDefault() {
        File file = new File("/data/system/theme");
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return true;
            }
            for (File child : files) {
                if (!child.isDirectory() && (child.getName().contains("icons") || child.getName().contains(getPackageName()))) {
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
            dataInputStream = new DataInputStream(openFileInput("launcher.preferences"));
            localeConfiguration.locale = dataInputStream.readUTF();
            localeConfiguration.mcc = dataInputStream.readInt();
            localeConfiguration.mnc = dataInputStream.readInt();
        } catch (FileNotFoundException ignored) {
        } catch (IOException ignored) {
        } finally {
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
        boolean changed = !string.equals(locale) || mcc != localeConfiguration.mcc || mnc != localeConfiguration.mnc;
        if (changed) {
            localeConfiguration.locale = string;
            localeConfiguration.mcc = mcc;
            localeConfiguration.mnc = mnc;
            DataOutputStream dataOutputStream = null;
            try {
                // Mode 0 is Context.MODE_PRIVATE.
                dataOutputStream = new DataOutputStream(openFileOutput("launcher.preferences", 0));
                dataOutputStream.writeUTF(localeConfiguration.locale);
                dataOutputStream.writeInt(localeConfiguration.mcc);
                dataOutputStream.writeInt(localeConfiguration.mnc);
                dataOutputStream.flush();
            } catch (FileNotFoundException ignored) {
            } catch (IOException e4) {
                // A partly written file is removed. The next read then finds no file and treats
                // the configuration as changed.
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
        return changed;
    }

    private void releaseBackgroundTask() {
        // Cleared after cancel so a second call does not cancel the same item again.
        if (currentLoadingItem != null) {
            currentLoadingItem.cancel();
            currentLoadingItem = null;
        }
    }

    private void attachNotificationPopup() {
        // Skipped while the activity is still being created.
        if (!isCreating) {
            NotificationListener.setPopupManager(popupManager);
        }
    }

    static void updateBackHomeState(Launcher launcher) {
        // Assigned before onMiuiAnimationStart so the start handling reads the current navigation
        // mode; onBackHomeStart uses it to decide whether the icon is hidden.
        launcher.isBackHomeFinishing = DeviceConfig.isNavigationBarMode();
        launcher.onTransitionStart();
    }

    private void initLastDateMillis() {
        // Starts one day in the past, so the first date check sees a date change. Example: at
        // 10:00 on day N it holds 10:00 on day N-1.
        if (lastDateMillis == -1L) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            lastDateMillis = calendar.getTimeInMillis();
        }
    }

    private void registerCallbackHosts() {
        for (CallbackHost callbackHost : groupFunctionStateObservers) {
            callbackHost.setCallback(hostCallback);
        }
    }

    private void unregisterCallbackHosts() {
        for (CallbackHost callbackHost : groupFunctionStateObservers) {
            callbackHost.clear();
        }
    }

    /**
     * Any holder already attached is detached before a new one is made, so commonLibHelper never
     * lists two holders from this activity.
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
            // Runs only after the holder has been added to the container.
            if (pendingAssistTask != null) {
                pendingAssistTask.run();
            }
            appState.commonLibHelper.listeners.add((PocoAssistHolderView) assistHolderView);
        } catch (Exception e) {
            Log.e("Launcher", "Exception", e);
        }
    }

    private void detachAssistantView() {
        // ON_DESTROY is pushed to the hand-driven lifecycle before it is rebound and the holder is
        // dropped.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        AssistLifecycleBinder.bindLifecycle(lifecycleRegistry);
        if (assistHolderView != null) {
            appState.commonLibHelper.removeListener((PocoAssistHolderView) assistHolderView);
        }
        assistHolderView = null;
    }

    static void notifyFsGestureHomeStatus(Launcher launcher) {
        // Only acts in gesture mode, with the service bound and gestures supported.
        if (!DeviceConfig.isNavigationBarMode() && launcher.fsGestureService != null && DeviceConfig.isFsgSupported()) {
            try {
                boolean isAllAppsVisible = launcher.isAllAppsVisible;
                boolean notOnHome = false;
                // With all apps open, "not home" is reported and the flag set, whatever the other
                // overlays show.
                if (isAllAppsVisible) {
                    launcher.fsGestureService.notifyHomeStatus(false);
                    launcher.isHomeStatusNotified.set(true);
                    return;
                }
                if (launcher.isNotLoadingState() || launcher.isFolderShowing() || launcher.isOverlayShowing()) {
                    notOnHome = true;
                }
                launcher.fsGestureService.notifyHomeStatus(!notOnHome);
                // The flag records "not on home": true exactly when false was reported.
                launcher.isHomeStatusNotified.set(notOnHome);
            } catch (Exception e) {
                // Remote failures are logged; the stored flag then keeps its earlier value.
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
     * Assumes mWorkspace and dropTargetBar are already set. The plain flags are tested before the
     * calls into them.
     */
    private boolean isTransitionBlocked() {
        return isDragging
            || isCreating
            || isTransitioning
            || isAnimating
            || workspace.isSwitchingState()
            || dropTargetBar.isAnimating();
    }

    private void registerThemeReceiver() {
        // The null check keeps the receiver from being registered twice; unregisterThemeReceiver
        // clears it so registration can happen again.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();
                    if ("miui.intent.action.ACTION_THEME_CHANGED".equals(action)) {
                        IconLoader iconLoader = Launcher.this.iconCache;
                        IconPackManager.getInstance();
                        IconPackManager.resetIconPack();
                    } else if ("android.intent.action.DATE_CHANGED".equals(action) || "android.intent.action.TIME_SET"
                            .equals(action)) {
                        queryCalendarActivity(Launcher.this);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("miui.intent.action.ACTION_THEME_CHANGED");
            intentFilter.addAction("android.intent.action.DATE_CHANGED");
            intentFilter.addAction("android.intent.action.TIME_SET");
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    private void unregisterThemeReceiver() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    private void showEditModeTopMenu() {
        // Inflated once into dragLayer and reused until hideEditModeTopMenu removes it.
        if (editModeTopMenu == null) {
            LayoutInflater.from(this).inflate(com.miui.home.R.layout.edit_mode_menu_on_top, dragLayer);
            editModeTopMenu = (EditModeTopMenu) dragLayer.findViewById(com.miui.home.R.id.edit_mode_top_menu);
            ViewGroup.LayoutParams layoutParams = editModeTopMenu.getLayoutParams();
            // With a notch, the menu grows by the status bar height; otherwise it grows by the
            // dp36 dimension.
            if (LauncherUtils2.hasNotch()) {
                layoutParams.height += LauncherUtils2.getStatusBarHeight(this);
            } else {
                layoutParams.height += getResources().getDimensionPixelSize(com.miui.home.R.dimen.dp36);
            }
            wallpaperReceiver.addListener((ThemeUtils.DarkModeListener) editModeTopMenu);
            conflictsListeners.register(editModeTopMenu.getEditModeTopMenuConflictsListener());
            editModeTopMenu.getEditModeTopMenuConflictsListener().setPriority(2);
        }
    }

    private void hideEditModeTopMenu() {
        // Undoes all three steps of showEditModeTopMenu: the view, the theme listener and the
        // conflicts listener.
        if (editModeTopMenu != null) {
            dragLayer.removeView(editModeTopMenu);
            wallpaperReceiver.removeListener(editModeTopMenu);
            conflictsListeners.unregister(editModeTopMenu.getEditModeTopMenuConflictsListener());
            editModeTopMenu = null;
        }
    }

    final void applyFodLayout() {
        // FOD devices get every animated view reset to rest; other devices get the zoom-in
        // animation.
        if (SystemUtil.isFodDevice() || LauncherUtils2.isFodEnabled(this)) {
            scheduleDeferredAction(new ViewResetConsumer());
        } else {
            scheduleDeferredAction(new ZoomInConsumer());
        }
    }

    private void clearPendingShortcuts() {
        // Keys are copied into an array before setPending is called, so the flags are cleared
        // without iterating the map itself. The LinkedHashMap keeps insertion order. An empty map
        // does nothing.
        ShortcutInfo2[] clearShortcuts = new ShortcutInfo2[bindingMap.size()];
        int i = 0;
        for (Map.Entry<ShortcutInfo2, DragSource> next : bindingMap.entrySet()) {
            clearShortcuts[i] = next.getKey();
            i++;
        }

        for (int i2 = 0; i2 < clearShortcuts.length; i2++) {
            clearShortcuts[i2].setPending(false);
            if (clearShortcuts[i2].getIconView() != null) {
                clearShortcuts[i2].getIconView().setSelectState(false);
            }
        }
        bindingMap.clear();
    }

    private SceneScreen getLoadedSceneScreen() {
        SceneScreen screen = sceneScreenHolder != null ? sceneScreenHolder.get() : null;
        // A scene that is held but not showing is treated the same as no scene.
        return (screen == null || !screen.isShowing()) ? null : screen;
    }

    private void showEditingThumbnailIfNeeded() {
        // Only ever sets VISIBLE, never hides.
        if (isNotOverlayState() || currentThumbnailView == editingEntryThumbnail) {
            editingEntryThumbnail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always false while the apps view is visible, or while the minus-one screen sits at index 0.
     * Otherwise every home, folder, overlay and workspace condition must allow swiping down.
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
        // Hidden screens are left as they are. Only visible ones are forced to VISIBLE.
        for (i = 0; i < workspace.getScreenCount(); i++) {
            long screenId = workspace.getScreenIdByIndex(i);
            if (!workspace.isScreenHidden(screenId)) {
                workspace.getScreenAt(i).setVisibility(View.VISIBLE);
            }
        }

        FolderCling cling = this.folderCling;
        cling.recommendSwitchTitle = cling.getContext().getString(com.miui.home.R.string.recommend_apps_switch_title);
        RecommendManager.fillPlaceholders();

        for (FolderInfo folderInfo : folderInfos.values()) {
            // Posted, so each preview updates in a later message on the workspace's thread rather
            // than inside this loop.
            workspace.post(new Runnable() {
                @Override
                public void run() {
                    if (folderInfo.folderIcon != null) {
                        folderInfo.folderIcon.updatePreview();
                    }
                }
            });
        }

        // Same lock as findMatchingShortcuts.
        synchronized (workspaceItems) {
            PackageManager packageManager = getPackageManager();
            Iterator<ShortcutInfo2> many = workspaceItems.iterator();
            while (many.hasNext()) {
                ShortcutInfo2 diff = many.next();
                Intent intent = diff.intent;

                // The copy carries only the component of the shortcut's intent.
                final Intent oldIntent = new Intent();
                oldIntent.setComponent(intent.getComponent());

                // Computed before posting. It is true only for the final item. An empty set posts
                // nothing.
                boolean isLast = !many.hasNext();
                AsyncThreadHelper.post(() -> Launcher.this.updateShortcutLabel(diff, diff, packageManager, oldIntent, isLast));
            }
        }
        if (Utilities.isNewInstallIndicatorSupported()) {
            HashSet hashSet = new HashSet<>();
            LauncherProvider launcherProvider = MainApplication.getCurrentDelegate().launcherProvider;
            // Indicator components are gathered only once the provider database has loaded.
            // Otherwise the set stays empty and no load starts.
            if (launcherProvider != null && launcherProvider.databaseHelper.databaseCreated) {
                hashSet.addAll(NewInstallIndicatorController.InstanceHolder.getInstance().getIndicatorComponents(folderInfos.values(), new HashSet<AppInfo>(getCacheSnapshot())));
            }

            if (!CollectionUtils2.isEmpty(hashSet)) {
                Observable.create((ObservableOnSubscribe<Map>) subscriber -> loadPackageUsageStats(hashSet, subscriber)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Map>) value -> Launcher.this.showNewInstallIndicators(hashSet, value), (Consumer<Throwable>) error -> Launcher.logNewInstallError(error));
            }
        }
        if (Utilities.sAsyncRefreshEnabled) {
            Observable.fromCallable((Callable<Boolean>) () -> refreshWorkspaceCallable()).subscribeOn(Schedulers.io()).subscribe();
        }
        // getIconBitmap returns no icon while isCreating is true. It is cleared before the pending
        // runnables run.
        isCreating = false;
        if (pendingRunnables2.size() > 0) {
            // size() is read on every pass, so a runnable added while draining also runs before
            // the clear.
            for (i2 = 0; i2 < pendingRunnables2.size(); i2++) {
                pendingRunnables2.get(i2).run();
            }
            pendingRunnables2.clear();
        }
        // The guide refresh is scheduled once, and the flag is set right after.
        if (DefaultPrefManager.sInstance.needShowFirstGuide()) {
            scheduleDelayedRefresh();
            DefaultPrefManager.sInstance.setFirstGuideShown();
        }

        startTextContentService();
        postAsyncGadgetUpdate();

        if (popupManager != null) {
            popupManager.refresh();
            attachNotificationPopup();
        }

        if (!Utilities.isGuideTipDisabled() && branchGuide != null) {
            branchGuide.showTipOnAppIcon(this);
        }
    }

    private void flushPendingCallbacks() {
        // The queued finisher is removed and then run at once, so it runs now and not again later.
        handler.removeCallbacks(emptyRunnable);
        emptyRunnable.run();

        Utilities.notifyBackHome(MainApplication.getInstance());
    }

    private void recycleEmptyFolders() {
        // Empty folders are collected first and removed afterwards, so no removal happens while
        // iterating folderInfos.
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
            // A folder with an icon is removed through its view. Without one, only the model entry
            // is removed and its cells are refilled.
            if (folderInfo.folderIcon != null) {
                removeFolder(folderInfo.folderIcon);
            } else {
                removeItemInfo(folderInfo);
                fillEmptyCells((ItemInfo) folderInfo);
            }
        }
    }

    private void updateSoftInputMode() {
        if (LauncherFlags.sAdjustSoftInput) {
            // 16 is SOFT_INPUT_ADJUST_RESIZE while the apps view is visible. 32 is
            // SOFT_INPUT_ADJUST_PAN otherwise.
            int state = isAppsStateVisible() ? 16 : 32;
            getWindow().setSoftInputMode(state);
        }
    }

    /**
     * Returns a bitmap of the matching icon that is on screen now, and copies its location into
     * bounds. Returns null when there is no such icon.
     */
    private Bitmap getIconBitmap(String componentString, int appWidgetId, Rect bounds) {
        ShortcutIcon icon = null;

        // No icon is looked up while creating, while dragging, when isNotLoadingState() holds, or
        // while the minus-one screen is at index 0.
        if (isCreating || isInDragMode() || isNotLoadingState() || (minusOneScreen != null && minusOneScreen.getCurrentScreenIndex() == 0)) {
            icon = null;
        } else {
            ComponentName component = toComponentName(componentString);
            if (isAppsStateVisible() && allAppsContainer != null) {
                icon = null;
            } else {
                List<ShortcutInfo2> sortedShortcuts = findShortcutInfos(component, appWidgetId);

                ShortcutInfo2 matchingShortcut = null;

                for (int i = 0; i < sortedShortcuts.size(); i++) {
                    if (draggedItem == sortedShortcuts.get(i)) {
                        matchingShortcut = sortedShortcuts.get(i);
                    }
                }

                // With no match, the lookup is retried with the package alone (empty class name).
                if (matchingShortcut == null && component != null) {
                    ComponentName newComp = new ComponentName(component.getPackageName(), "");
                    sortedShortcuts = findShortcutInfos(newComp, appWidgetId);
                }

                for (int i = 0; i < sortedShortcuts.size(); i++) {
                    if (draggedItem == sortedShortcuts.get(i)) {
                        matchingShortcut = sortedShortcuts.get(i);
                    }
                }

                ShortcutIcon itemIcon = null;

                if (matchingShortcut != null) {
                    // With the folder closed, only container -101 with currentState 7, or
                    // container -100 on the current screen, gives an icon. With it open, only
                    // items of the open folder give one.
                    if (!folderCling.isOpened) {
                        if (matchingShortcut.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT && currentState == 7) {
                            itemIcon = matchingShortcut.getShortcutIcon();
                        } else if (matchingShortcut.container == LauncherSettings.Favorites.CONTAINER_DESKTOP && matchingShortcut.screenId == workspace.getCurrentScreenId()) {
                            itemIcon = matchingShortcut.getShortcutIcon();
                        } else {
                            itemIcon = null;
                        }
                    } else if (folderCling.getFolderId() == matchingShortcut.container) {
                        itemIcon = matchingShortcut.getShortcutIcon();
                    }
                }

                icon = itemIcon;
            }
        }

        // The flag and the finisher callback are reset on every call, including calls that find no
        // icon.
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
        handler.post(new Launcher$35(this, icon));
        this.handler.removeCallbacks(emptyRunnable);

        if (icon != null) {
            Rect rect = icon.getIconLocation();
            icon.getLocationOnScreen(tempCoordinates);

            // Bounds are filled only when both rects exist, on screen. targetBounds then keeps the
            // caller's rect itself.
            if (!(bounds == null || rect == null)) {
                bounds.set(rect.left, rect.top, rect.right, rect.bottom);
                bounds.offset(tempCoordinates[0], tempCoordinates[1]);
                targetBounds = bounds;
            }

            Drawable drawable = icon.getIcon().getDrawable();
            if (drawable != null) {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();

                // Bitmap.createBitmap throws for zero or negative sizes, so such drawables give
                // null.
                if (intrinsicWidth > 0 && intrinsicHeight > 0) {

                    Bitmap bitmap = null;

                    if (drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    } else if (MamlUtils.isMamlDrawable(drawable) && !LauncherUtils2.isMamlAnimationDisabled()) {
                        Drawable firstFrameDrawable = MamlUtils.getStartDrawable(drawable);

                        if (firstFrameDrawable != null) {
                            bitmap = ((BitmapDrawable) firstFrameDrawable).getBitmap();
                        }
                    }

                    // Fallback render at intrinsic size. For example, 144x144 ARGB_8888 needs
                    // 144*144*4 = 82,944 bytes.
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
     * Searches only the current cell layout. Returns null when there is no layout or no vacant
     * cell. alert then shows the out-of-space bar.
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
                // Always targets container -100 on the current screen.
                cellSlot.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                cellSlot.screenId = workspace.getCurrentScreenId();
            }
        }

        return cellSlot;
    }

    /**
     * An item whose folder has an icon goes into that folder's model and returns null. Otherwise a
     * new icon is added to the current screen's layout.
     */
    private ItemIcon addItemIcon(ShortcutInfo2 shortcutInfo2, boolean animate) {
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
        workspace.addInScreen(createItemIcon, shortcutInfo2.screenId, animate);
        return createItemIcon;
    }

    private static Boolean updateShortcutsMode(MultiHashMap multiHashMap, String packageName) {
        ShortcutParse.sInstance.updateAllShortcutsMode(multiHashMap, packageName);

        return Boolean.TRUE;
    }

    /**
     * Blocks the calling thread for up to 1000 ms. On timeout, interruption or failure the task is
     * cancelled with interrupt and null is returned. execute() runs on the serial executor, so the
     * task may wait behind other AsyncTasks.
     */
    private String queryWithTimeout(String referrer, String pkg) {
        AsyncTask<Void, Void, String> future = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voidArr) {
                return Launcher.this.getNextLockWallpaperUri(referrer, pkg);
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
     * Every gadget tag is cast to GadgetInfo. A non-matching tag type throws ClassCastException.
     * No match gives an empty list.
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
        // Expects a PocoAssistHolderView as the first child of minusContainer. Only the bottom
        // padding is kept; the other sides are set to 0.
        PocoAssistHolderView holderView = (PocoAssistHolderView) this.minusContainer.getChildAt(0);
        holderView.setPadding(0, 0, 0, padding.bottom);
    }

    // Computes the dark mode state off the main thread, at most one request at a time.
    static void updateDarkMode(Launcher launcher, boolean force) {
        // A request made while another is running is dropped, not queued, and its force flag is
        // lost.
        if (ThemeUtils.isDarkModeSupported() && !launcher.isWallpaperDialogShown) {
            launcher.isWallpaperDialogShown = true;
            Observable.fromCallable((Callable<Boolean>) () -> launcher.checkLockScreenProvider(force)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<Boolean>) result -> launcher.onKeyguardWallpaperResult(result), (Consumer<Throwable>) error -> {
                        launcher.isWallpaperDialogShown = false;
                        ignoreError(error);
                    });
        }
    }

    private void onBooleanEvent(Boolean b) {
        refreshPredictedApps();
    }

    /**
     * The tick value is ignored. It only re-enters with no delay.
     */
    private void onLongEvent(Long l) {
        checkDiscoveryBounce(0L);
    }

    private void setEditingStateChangeRunnable(Runnable runnable) {
        workspace.setEditingStateChangeFinishRunnable(runnable);
    }

    private static void logCalendarIconError(Throwable th) {
        StringBuilder stringBuilder = new StringBuilder("updateCanlendarDynamicIcon");
        stringBuilder.append(th.getMessage());
        Log.e("Launcher", stringBuilder.toString());
    }

    private void applyAppsChanges(ArrayList<AppInfo> removedApps, ArrayList<AppInfo> addedApps, Intent intent) {
        Iterator<AppInfo> it = removedApps.iterator();

        while (it.hasNext()) {
            AppInfo appInfo = it.next();
            // Iterates a copy so removing from allAppsItems inside the loop does not throw
            // ConcurrentModificationException. Matches need the same package and the same user.
            Iterator<AppInfo> allAppsIterator = new ArrayList<>(allAppsItems).iterator();

            while (allAppsIterator.hasNext()) {
                AppInfo existing = allAppsIterator.next();
                if (appInfo.getPackageName().equals(existing.getPackageName()) && appInfo.getUser().equals(existing.getUser())) {
                    allAppsItems.remove(existing);
                }
            }
            PredictiveAppProvider.getInstance().removeRecentApp(appInfo.toComponentKey());
        }

        // Only PACKAGE_ADDED adds entries. Other actions only remove.
        if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            for (int i = 0; i < addedApps.size(); i++) {
                AppInfo addedApp = addedApps.get(i);
                addedApp.installState = 4;
                addedApp.loadIcon(getApplicationContext(), iconCache, addedApp.launcherActivityInfo);
                allAppsItems.add(addedApp);

                ComponentKey componentKey = new ComponentKey(addedApp.componentName, addedApp.getUser());
                AppDataStorage.INSTANCE.updateValue(componentKey, "app_new_installation", true);
                // Committed once per added app.
                AppDataStorage.INSTANCE.commitToDisk(true);

                removeShortcutFromFolders(addedApp.getPackageName());
                PredictiveAppProvider.getInstance().recordRecentClick(componentKey);
            }
        }

        final List<AppInfo> allApps = addedApps;
        AllAppsContainerView allAppsContent = allAppsContainer;
        if (!HideAppsUtils.isHideAppsEnabled()) {
            allAppsContent.updateAppsWithIntent(removedApps, intent);
            allAppsContainer.setAppsWithHideCheck(allApps);
        } else {

            // With hide-apps enabled, removed apps are also taken out of both hide-apps views
            // before the shared update.
            HideAppsContentContainerView hideAppsContent = allAppsContent.hideAppsContainerView.contentContainer;

            hideAppsContent.contentView.removeApps(removedApps);
            hideAppsContent.selectView.removeApps(removedApps);

            allAppsContainer.updateAppsWithIntent(removedApps, intent);
            allAppsContainer.setAppsWithHideCheck(allApps);
        }
    }

    /**
     * Null entries are skipped. The flag picks restoring the saved state or clearing it.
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

    private void applyItemsToViews(Set componentNames, Map modelPackages) {
        workspace.updateItems(componentNames, modelPackages);

        AllAppsContainerView.updateAppInfoForComponents(componentNames);

        PopupContainerWithArrow popupContainerWithArrow = PopupContainerWithArrow.findOpenPopup(this);
        if (popupContainerWithArrow != null) {
            popupContainerWithArrow.updateItems(componentNames);
        }
    }

    /**
     * The two arrays are parallel. dragSources must be at least as long as shortcutInfo2s.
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

    private static boolean isShortcutView(View view) {
        return view != null && (view.getTag() instanceof ShortcutInfo2) && ((ShortcutInfo2) view.getTag()).isPendingInstall();
    }

    // Call intents need the call permission; it is requested instead of launching.
    static boolean checkCallPermission(Launcher launcher, Intent intent) {
        // Returns false after requesting the permission, so callers must not launch.
        if ("android.intent.action.CALL".equals(intent.getAction()) && !PermissionUtils.hasCallPhonePermission(launcher)) {
            PermissionUtils.requestCallPhonePermission(launcher);
            return false;
        }
        return true;
    }

    /**
     * Truncates toward zero. (3,4) gives 5, and (1,1) gives 1 from about 1.414.
     */
    static int distance(float dx, float dy) {
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * "pkg/" with nothing after the slash makes unflattenFromString return null. This keeps the
     * package with an empty class name, as for a bare package with no slash. Null gives null.
     */
    private static ComponentName toComponentName(String cn) {
        ComponentName componentName = ComponentName.unflattenFromString(cn);
        if (componentName == null && cn != null) {
            int index = cn.indexOf('/');
            if (index != 0) {
                return new ComponentName(index > 0 ? cn.substring(0, index) : cn, "");
            }
        }
        return componentName;
    }

    /**
     * Non-Launcher contexts fall back to the launcher held by LauncherCore.
     */
    public static Launcher fromContext(Context context) {
        if (context instanceof Launcher) {
            return (Launcher) context;
        }
        return LauncherCore.getInstance(context).launcher;
    }

    /**
     * Copies the set under the lock. Keeps itemType 1 shortcuts whose title equals the one loaded
     * for className and whose package equals packageName.
     */
    final ArrayList<ShortcutInfo2> findMatchingShortcuts(String packageName, String className) {
        synchronized (workspaceItems) {
            ArrayList<ShortcutInfo2> snapshot = new ArrayList<>(workspaceItems);
            ArrayList<ShortcutInfo2> matches = new ArrayList<>();
            CharSequence title = LauncherModel.loadTitle(this, className);
            Iterator<ShortcutInfo2> it = snapshot.iterator();

            while (it.hasNext()) {
                ShortcutInfo2 shortcut = it.next();
                if (shortcut.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT && TextUtils.equals(shortcut.getTitle(this), title) && TextUtils.equals(packageName, shortcut.packageName)) {
                    matches.add(shortcut);
                }
            }
            return matches;
        }
    }

    /**
     * A positive delay re-enters after that many milliseconds with 0. The bounce shows only in the
     * WORKSPACE state, and only until the preference records it once.
     */
    private void checkDiscoveryBounce(long delayMs) {
        if (delayMs > 0) {
            Observable.timer(delayMs, TimeUnit.MILLISECONDS)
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

    private void switchActiveView(View view) {
        View previousView;
        int i = 0;
        if (this.currentThumbnailView != null) {
            if (this.currentThumbnailView instanceof TransitionEffectThumbnailView) {
                int previousScreenTransitionType = this.workspace.getPreviousScreenTransitionType();
                int screenTransitionType = this.workspace.getScreenTransitionType();
                // The transition choice is reported and saved only when it differs from the
                // previous one.
                if (previousScreenTransitionType != screenTransitionType) {
                    AnalyticsEvent.create("Set_Transition_Effect").put("transition_type", TransitionManager.fromSettingsIndex(screenTransitionType)).send();
                    com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.setTransformationType(String.valueOf(screenTransitionType));
                }
                this.workspace.setTransitionEffectEditingMode();
            } else if (this.currentThumbnailView instanceof ThumbnailView) {
                ThumbnailAdapter thumbnailAdapter = ((ThumbnailView) this.currentThumbnailView).adapter;
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.repeater.stop();
                }
            }
            if (this.currentThumbnailView instanceof ScreenView) {
                ScreenView screenView = (ScreenView) this.currentThumbnailView;
                // Layout mode 5 is reset before finishEditing runs.
                if (screenView.getScreenLayoutMode() == 5) {
                    ((ScreenView) this.currentThumbnailView).resetLayoutMode();
                }
                screenView.finishEditing();
            }
            if (this.currentThumbnailView instanceof WorkspaceThumbnailView) {
                this.workspaceThumbnailView.setShowing(false, this.exitAnimation);
                if (this.workspaceChildSnapshot.size() == this.workspace.getChildCount()) {
                    for (int i2 = 0; i2 < this.workspaceChildSnapshot.size() && this.workspaceChildSnapshot.get(i2) == this.workspace.getChildAt(i2); i2++) {
                    }
                }
            } else {
                this.currentThumbnailView.startAnimation(this.exitAnimation);
                // Non-workspace thumbnail views stay laid out (INVISIBLE, not GONE) after the exit
                // animation starts.
                this.currentThumbnailView.setVisibility(View.INVISIBLE);
            }
        }
        previousView = this.currentThumbnailView;
        if (view != null) {
            if (view instanceof WorkspaceThumbnailView) {
                this.workspaceThumbnailView.setShowing(true, this.enterAnimation);
                // The workspace children are recorded when the thumbnail view opens so they can be
                // compared with the workspace when it closes.
                this.workspaceChildSnapshot.clear();
                while (i < this.workspace.getChildCount()) {
                    this.workspaceChildSnapshot.add(this.workspace.getChildAt(i));
                    i++;
                }
            } else {
                if (view instanceof ThumbnailView) {
                    ((ThumbnailView) view).prepareToShow();
                }
                view.setVisibility(View.VISIBLE);
                view.startAnimation(this.enterAnimation);
            }
        }
        // pendingDropView gets the view that was active before this call, which is null on the
        // first switch. currentThumbnailView then becomes the new view, and may itself be null
        // when everything is being hidden.
        this.pendingDropView = previousView;
        this.currentThumbnailView = view;
    }

    private void refreshItems(Boolean bool) {
        MamlUtils.clearMamlCache();
        // Clears the MAML cache, then checks each item from both snapshots with isOnDesktop and
        // loadDrawableIfNeeded before its icon is rebuilt on a worker thread. Errors are only
        // logged.
        Observable.concat(Observable.fromIterable(getItemsSnapshot()), Observable.fromIterable(getCacheSnapshot())).filter((Predicate<ShortcutInfo2>) shortcutInfo2 -> {
            return isOnDesktop(shortcutInfo2);
        }).filter((Predicate<ShortcutInfo2>) shortcutInfo2 -> {
            return loadDrawableIfNeeded(shortcutInfo2);
        }).subscribe((Consumer<ShortcutInfo2>) shortcutInfo -> {
            processShortcutInBackground(shortcutInfo);
        }, (Consumer<Throwable>) error -> {
            logError(error);
        });
    }

    private void showDefaultSettingGuide(Long l) {
        DefaultLauncherPresenter defaultLauncherHelper = this.defaultLauncherHelper;
        DefaultLauncherContract.Presenter.OnCompleteListener onCompleteListener = success -> scheduleLongRefresh();
        // With the first-guide option off, the listener is called right away with false, and the
        // default-launcher state is not observed.
        if (com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.showSettingDefaultInFirstGuide()) {
            defaultLauncherHelper.observeIsDefault().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultLauncherPresenter$2(defaultLauncherHelper, defaultLauncherHelper.disposables, onCompleteListener));
        } else if (onCompleteListener != null) {
            onCompleteListener.onComplete(false);
        }
    }

    private static void logError(Throwable th) {
        Log.d("Launcher", String.valueOf(th.getMessage()));
    }

    private boolean queueRunnable(Runnable runnable) {
        if (!this.isHomeHidden) {
            return false;
        }
        // Every earlier copy of the same runnable is removed first, so each runnable is queued at
        // most once and moves to the end of the queue. Nothing is queued while home is visible;
        // false tells the caller the runnable was not queued.
        while (this.pendingRunnables.remove(runnable)) {
        }
        this.pendingRunnables.add(runnable);
        return true;
    }

    @SensorsDataInstrumented
    private static void onCancelFingerprintGuide(View view) {
        // Read-increment-write of the cancel counter, committed synchronously. It starts from 0
        // when the key is missing.
        com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.putIntWithCommit("cancel_fingerprint_guide_times", com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.getInt("cancel_fingerprint_guide_times", 0) + 1);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void refreshPending(Boolean bool) {
        refreshPredictedApps();
    }

    private static void logShortcutError(Throwable th) {
        new StringBuilder("getAllShortcutsMode err=").append(th.getMessage());
    }

    public static final boolean isDeviceSupported() {
        return sReady;
    }

    private boolean launchOrInstallApp(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException unused) {
            // If the package is missing, the install dialog is offered only when the app-store
            // shortcut is on the desktop. Returning true means the dialog was shown, not that the
            // app started.
            if (findShortcutByPackage("com.xiaomi.market") != null) {
                new AlertDialog.Builder(this).setTitle(R.string.guide_install_app_title).setMessage(R.string.guide_install_app_msg).setNegativeButton(R.string.cancel_btn_label, null).setPositiveButton(R.string.confirm_btn_label, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
                        intent.setClassName("com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity");
                        try {
                            LauncherApplication.startLauncherActivityWithView(Launcher.this.getApplicationContext(), intent, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                    }
                }).create().show();
                return true;
            }
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(packageName);
        List queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
        // The app is launched only when exactly one launcher activity matches; zero or several
        // return false. A package that is not installed and has no app-store shortcut on the
        // desktop reaches this query and normally finds nothing.
        if (queryIntentActivities.size() != 1) {
            return false;
        }
        intent.setComponent(new ComponentName(((ResolveInfo) queryIntentActivities.get(0)).activityInfo.packageName, ((ResolveInfo) queryIntentActivities.get(0)).activityInfo.name));
        startActivity(intent);
        return true;
    }

    private ShortcutInfo2 findShortcutByPackage(String targetPackage) {
        // Scans a copy taken under the set's lock, newest index first. Only items with itemType 0
        // and a non-null package name match. Returns null for an empty set or when nothing
        // matches.
        synchronized (this.workspaceItems) {
            ArrayList arrayList = new ArrayList(this.workspaceItems);
            if (arrayList.isEmpty()) {
                return null;
            }
            for (int size = arrayList.size() - 1; size >= 0; size--) {
                ShortcutInfo2 shortcutInfo2 = (ShortcutInfo2) arrayList.get(size);
                String packageName = shortcutInfo2.getPackageName();
                if (packageName != null && shortcutInfo2.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && packageName.equals(targetPackage)) {
                    return shortcutInfo2;
                }
            }
            return null;
        }
    }

    @SensorsDataInstrumented
    private void onFingerprintSettingsClick(View view) {
        if (LauncherUtils2.isFingerprintSupported()) {
            if (LauncherUtils2.isKeyguardSecure(this) || !this.fingerprintController.hasEnrolledFingerprints()) {
                // Both settings screens use request code 2000, so the result is handled the same
                // way for either path.
                startActivityForResult(HideAppsUtils.newComponentIntent("com.android.settings", "com.android.settings.NewFingerprintActivity"), 2000);
            } else {
                startActivityForResult(HideAppsUtils.newComponentIntent("com.android.settings", "com.android.settings.MiuiSecurityChooseUnlock"), 2000);
            }
        } else {
            // Without fingerprint support, this opens the general security settings and posts
            // fingerprintSettingsAction to run afterwards.
            startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
            postBindRunnable(this.fingerprintSettingsAction);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void openFolder(FolderInfo folderInfo) {
        // Does nothing if a folder is already open, so a second call cannot rebind the open
        // folder.
        if (!this.folderCling.isOpened) {
            CellLayout currentCellLayout = this.workspace.getCurrentCellLayout();
            if (currentCellLayout != null) {
                // Cancels any long click still pending on the current screen so it cannot fire
                // after the folder opens.
                currentCellLayout.getOnLongClickAgent().cancel();
            }
            this.isFolderOpenAllowed = false;
            ShortcutIcon.setEnableLoadingAnim(true);
            FolderCling folderCling = this.folderCling;
            folderCling.folder.bind(folderInfo);
            // Folders with id -1 skip the recommend screen setup. A folder without a recommend
            // manager gets a null adapter.
            if (folderInfo.id != -1) {
                SmallIconsRecommendScreen recommendScreen = folderCling.getRecommendScreen();
                recommendScreen.recommendManager = folderInfo.recommendManager;
                if (recommendScreen.recommendManager == null) {
                    recommendScreen.setContentAdapter(null);
                } else {
                    recommendScreen.setContentAdapter(recommendScreen.recommendManager.getIconAdapter());
                }
            }
            folderCling = this.folderCling;
            folderCling.getFolder().getInfo().refreshAdapter();
            folderCling.isOpened = true;
            folderCling.applyOverlayState(folderCling.launcher.isNotOverlayState());
            folderCling.getFolderInfo().recommendManager.showNoDataToast = false;
            folderCling.setVisibility(View.VISIBLE);
            DragController dragController = folderCling.dragController;
            DropTargetBar dropTargetBar = folderCling.launcher.dropTargetBar;
            // The folder cling is placed at the drop target bar's position in the drop target
            // list. If the bar is not registered, the cling is appended.
            int indexOf = dragController.dropTargets.indexOf(dropTargetBar);
            if (indexOf == -1) {
                folderCling.dragController.addDropTarget((DropTarget) folderCling);
            } else {
                folderCling.dragController.insertDropTarget(indexOf, folderCling);
            }
            folderCling.setRecommendButtonChecked(folderCling.getFolderInfo().recommendManager.isRecommendEnabled());
            folderCling.folder.onOpen();
            folderCling.folderSize = folderCling.folder.getFolderSize();
            folderCling.requestFitSystemWindows();
            folderCling.openTime = System.currentTimeMillis();
            FolderCling.setFolderScrollByDraggingIconDuringFolderShowing(false);
            // The announcement text is passed as a lambda, so it is built only when announce asks
            // for it.
            LauncherUtils2.announce(() -> getFolderAnnounceText(folderInfo));
            // Cancels any running folder animation before its duration and values change. Opening
            // takes the fast duration when not in overlay state or when a scene screen is present.
            this.folderAnimator.cancel();
            if (isNotOverlayState() || hasSceneScreen()) {
                this.folderAnimator.setDuration(Folder.OPEN_DURATION_FAST);
            } else {
                this.folderAnimator.setDuration(Folder.OPEN_DURATION);
            }
            this.folderAnimator.setFloatValues(new float[]{0.0f, 1.0f});
            this.folderAnimator.setInterpolator(new Interpolators.EaseOutCubic());
            this.folderAnimator.start();
            // The opened mark is written to the database only when isNotLoadingState() is false.
            if (!isNotLoadingState()) {
                folderInfo.markOpened();
                LauncherModel.updateItemInDatabase(this, folderInfo);
            }
            postFsGestureCallback();
            this.defaultStateObserver.trigger();
        }
    }

    private void onKeyguardWallpaperResult(Boolean result) {
        // The dialog flag is cleared on both paths. Only a false result is broadcast, with the
        // result in the extra; true sets the lock wallpaper instead.
        this.isWallpaperDialogShown = false;
        if (!result) {
            Intent intent = new Intent("com.miui.keyguard.setwallpaper");
            intent.putExtra("set_lock_wallpaper_result", result);
            sendBroadcast(intent);
            return;
        }
        WallpaperUtils.onLockWallpaperSet(this, "");
    }

    private static void logNewInstallError(Throwable th) {
        Log.e("Launcher", "addNewInstallIndicator", th);
    }

    private String getFolderAnnounceText(FolderInfo folderInfo) {
        return getString(R.string.announce_for_open_folder, new Object[]{folderInfo.getDisplayTitle(this)});
    }

    @SensorsDataInstrumented
    private void cancelFingerprintVerify(View view) {
        // The cancel count is bumped before verification is stopped. The fingerprint state is
        // cleared before authentication is cancelled and the dialog is closed.
        com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.putIntWithCommit("cancel_fingerprint_verify_times", com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.getInt("cancel_fingerprint_verify_times", 0) + 1);
        HideAppsUtils.setFingerprintState(false);
        this.fingerprintController.cancelAuthentication();
        this.fingerprintDialog.dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void resumeGadgetsIfNeeded(Boolean loaded) {
        if (loaded.booleanValue()) {
            // When the flag is true, gadgets of types 6 and 8 are removed; false leaves every
            // gadget in place.
            removeGadgetsByType(6);
            removeGadgetsByType(8);
        }
    }

    private void removeShortcutFromFolders(String packageName) {
        for (FolderInfo folderInfo : this.folderInfos.values()) {
            RecommendManager recommendManager = folderInfo.recommendManager;
            for (AdShortcutItem adShortcutItem : recommendManager.items) {
                // The loop stops at the first match, so each folder loses at most one matching ad
                // shortcut. The commercial provider drops the package in every folder whether or
                // not a shortcut matched.
                if (adShortcutItem.getPackageName().equals(packageName)) {
                    recommendManager.removeAdItem(adShortcutItem);
                    break;
                }
            }
            folderInfo.commercialProvider.onPackageAdded(packageName);
        }
    }

    private static void logPredictionError(Throwable th) {
        Log.e("Launcher", "update prediction error :" + th.getMessage());
    }

    public static boolean hasNewInstallFlag(ShortcutInfo2 shortcutInfo2) {
        // Only a positive install time counts; zero or a negative value means no new-install flag.
        return shortcutInfo2.newInstallTime > 0;
    }

    private void dispatchGadgetEvent(int event) {
        // Gadgets are walked from last to first. Event 4 resumes only gadgets on the current
        // screen; unknown codes are ignored.
        for (int size = this.gadgets.size() - 1; size >= 0; size--) {
            Gadget gadget = this.gadgets.get(size);
            GadgetInfo gadgetInfo = (GadgetInfo) gadget.getTag();
            switch (event) {
                case 1:
                    gadget.onStart();
                    break;
                case 2:
                    gadget.onStop();
                    break;
                case 3:
                    gadget.onPause();
                    break;
                case 4:
                    // A gadget on another screen stays paused until its screen becomes current.
                    if (gadgetInfo.screenId == this.workspace.getCurrentScreenId()) {
                        gadget.onResume();
                        break;
                    }
                    break;
                case 5:
                    gadget.onCreate();
                    break;
                case 6:
                    gadget.onDestroy();
                    break;
                case 7:
                    gadget.onEditDisable();
                    break;
                case 8:
                    gadget.onEditNormal();
                    break;
                default:
                    break;
            }
        }
        SceneScreen sceneScreen = getSceneScreen();
        // The scene screen gets the event only while it is showing, except event 6, which always
        // reaches it. Events 7 and 8 never reach it.
        if (sceneScreen != null && ((sceneScreen.isShowing() || event == 6) && event != 8 && event != 7)) {
            sceneScreen.onGadgetEvent(event);
        }
    }

    @SensorsDataInstrumented
    private void onHideAppsClick(View view) {
        this.hideAppsPlaceHolder.startHideAnimation();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void processShortcutInBackground(ShortcutInfo2 shortcutInfo2) {
        LauncherUtils2.runOnWorkerThread(() -> rebindShortcut(shortcutInfo2));
    }

    private void refreshLayout(Boolean bool) {
        attachAssistantView();
    }

    private static void logDebugError(Throwable th) {
        Log.d("Launcher", th.toString());
    }

    private void updateAllApps(ArrayList<AppInfo> arrayList) {
        // With no all-apps container, nothing is updated, including the prediction refresh and the
        // popup manager attach.
        if (this.allAppsContainer != null) {
            this.allAppsContainer.setApps(arrayList);
            if (com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.isPredictAppSwitchOn()) {
                PredictiveAppProvider.getInstance().createPredictionObservable().subscribe((Consumer<Boolean>) bool -> refreshPending(bool), (Consumer<Throwable>) error -> logPredictionUpdateError(error));
            }
            NotificationListener.setPopupManager(this.popupManager);
        }
    }

    @SensorsDataInstrumented
    private void onResetHideAppsLock(View view) {
        this.hideAppsPlaceHolder.startHideAnimation();
        // Clears the hidden app list, password, finger attempt count, countdown deadline and
        // unlock mode with synchronous commits. Then it turns off fingerprint, the guide and the
        // hide-apps switch.
        com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.putStringSetWithCommit("hide_apps", null);
        HideAppsUtils.savePassword((String) null);
        com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.putIntWithCommit("privacy_password_finger_authentication_num", 0);
        com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.putLongWithCommit("hideappslock_countDownTimer_deadline", 0);
        com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.putIntWithCommit("hideappslock_unlock_mode", 0);
        HideAppsUtils.setFingerprintState(false);
        HideAppsUtils.disableGuide();
        HideAppsUtils.setHideAppsSwitch(false);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void rebindShortcut(ShortcutInfo2 shortcutInfo2) {
        shortcutInfo2.updateIcon(shortcutInfo2.iconInfo, this.appState.context);
    }

    private void reloadModel(Boolean bool) {
        this.badgeRefresher.forceReload(true);
    }

    private static void logPredictionUpdateError(Throwable th) {
        Log.e("Launcher", "update prediction error :" + th.getMessage(), th);
    }

    private void bindAppsAdded(ArrayList<ShortcutInfo2> apps) {
        List<AppKey> availablePackages = UserAppUtils.getLauncherActivities(getApplicationContext(), (String) null, (UserHandle) null);
        Iterator<ShortcutInfo2> it = apps.iterator();
        while (it.hasNext()) {
            ShortcutInfo2 info = it.next();
            // Items without an intent, or whose component and user are not among the current
            // launcher activities, are only logged and are not placed.
            if (info.intent == null || !availablePackages.contains(new AppKey(info.intent.getComponent(), info.getUser()))) {
                StringBuilder sb = new StringBuilder("bindAppsAdded : info.intent");
                String separator = ",";
                Log.d("Launcher", sb.append(info.intent == null).append(separator).append(availablePackages.toString()).toString());
            } else {
                info.setActivityInfo((LauncherActivityInfo) null);
                Log.d("Launcher", "add item to launcher when bind apps added " + info.intent.getComponent());
                // Items in container -101 are placed by cellX alone. All others use screen,
                // container and both cells.
                if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    addItemToScreen(info, info.cellX, false, null);
                } else {
                    addItemAtPosition(info, info.screenId, info.container, info.cellX, info.cellY, null);
                }
            }
        }

        if (!LauncherUtils2.isGuideDisabled() && branchGuide != null) {
            branchGuide.showTipOnAppIcon(this);
        }
        // Posted to the workspace, so packages are removed after this binding pass has finished on
        // the UI thread.
        workspace.post(() -> removePackages(apps));
        // Refresh the disabled state of deep shortcuts that belong to the added packages.
        synchronized (this.workspaceItems) {
            // Work on a snapshot so the set is not iterated while other code changes it. The lock
            // is held for the whole refresh.
            ArrayList<ShortcutInfo2> tmpWorkspaceItems = new ArrayList<>(this.workspaceItems);
            boolean withShortcuts = DeepShortcutManager.getInstance(this).isSupported();
            LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(this);
            // An empty workspace returns here, which also ends the method.
            if (tmpWorkspaceItems.isEmpty()) {
                return;
            }

            for (int i = tmpWorkspaceItems.size() - 1; i >= 0; i--) {
                ShortcutInfo2 info = tmpWorkspaceItems.get(i);
                for (ShortcutInfo2 app : apps) {
                    if (info.isDeepShortcut() && TextUtils.equals(app.getPackageName(), info.getPackageName())) {
                        ApplicationInfo appInfo = launcherApps.getApplicationInfo(info.getPackageName(), 1 << 30, info.getUser());
                        if (appInfo != null) {
                            // A shortcut counts as disabled when the 1 << 30 bit is set in the app
                            // flags, or when deep shortcuts are off entirely.
                            boolean disabled = (appInfo.flags & 1 << 30) != 0 || !withShortcuts;
                            // Flag bit 1 is changed, and updateStatus called, only when the
                            // disabled state really differs.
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

    private boolean canAcceptDrop(int accepts) {
        // In state 9 every accepts value except 7 is allowed without asking the workspace.
        if (this.currentState == 9) {
            return accepts != 7;
        } else {
            return this.workspace.canAcceptDrop();
        }
    }

    private void startListening(Boolean unused) {
        if (!this.isActivityVisible) {
            try {
                this.appWidgetHost.startListening();
                // The flag is set only after startListening succeeds, so a failed start is retried
                // on the next call.
                this.isActivityVisible = true;
            } catch (Exception e) {
                // ignored
            }
        }

    }

    private static void ignoreError(Throwable e) {
        e.getMessage();
    }

    private void removeFromCache(ArrayList<AppInfo> infos) {
        synchronized (this.appInfoMap) {
            // Only keys already in the map are affected. Missing keys are ignored.
            for (int i = 0; i < infos.size(); i++) {
                this.appInfoMap.remove(infos.get(i).getKey());
            }

        }
    }

    private boolean loadDrawableIfNeeded(ShortcutInfo2 info) {
        Drawable icon = info.loadIcon(this.appState.context);
        // The MAML check looks at the icon already set, so a MAML icon is never replaced. Returns
        // true only when the icon was swapped.
        if (icon != null && !MamlUtils.isMamlDrawable(info.icon)) {
            info.icon = icon;
            return true;
        } else {
            return false;
        }
    }

    private static void killProcessIfNeeded(Boolean unused) {
        if (MainApplication.getProcessState().needKill()) {
            // The killing state is set first, because nothing runs after killProcess on our own
            // pid.
            MainApplication.getProcessState().setKilling(true);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private static void logReloadClockError(Throwable e) {
        Log.e("Launcher.DualClock", "reloadClockIfNeed error.", e);
    }

    private void removePackages(ArrayList<ShortcutInfo2> apps) {
        for (ShortcutInfo2 info : apps) {
            removeShortcutFromFolders(info.getPackageName());
        }
    }

    public static void performLayoutNow(View view) {
        if (view != null) {
            // Measures again at the current measured size with MeasureSpec.EXACTLY and lays out at
            // the origin, so layout happens now instead of on the next pass. Null does nothing.
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }

    private static boolean isOnDesktop(ShortcutInfo2 info) {
        return info != null && info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    private void refreshItemIcon(ShortcutInfo2 info) {
        info.status = 4;
        LauncherModel.bindItem(this, info);
        ShortcutIcon shortcutIcon = info.getShortcutIcon();
        if (shortcutIcon != null) {
            shortcutIcon.updateInfo(this, info);
        }
    }

    private static void ignoreFailure(Throwable e) {
    }

    private static void logStartLoaderError(Throwable e) {
        Log.d("Launcher", "startLoader", e);
    }

    private void updateEditingModeViews(boolean editing) {
        if (editing) {
            this.background.setEnterEditingMode();
        } else {
            this.background.setExitEditingMode();
        }
        this.hotSeats.startAnimation(editing ? this.enterEditAnimation : this.exitEditAnimation);
        this.hotSeats.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
    }

    private static void logRegisterWidgetListenerError(Throwable e) {
        Log.d("Launcher", "tryToRegisterWidgetListener", e);
    }

    private void requestReload(boolean whenReady) {
        if (whenReady) {
            // With whenReady the reload waits for runWhenReady. Otherwise it is scheduled with no
            // delay.
            postBindRunnable(() -> reloadModel(true));
            return;
        }
        handler.post(() -> reloadModel(true));
    }

    // Update checks for a non-default lock screen provider are throttled unless forced.
    private Boolean checkLockScreenProvider(boolean force) {
        String provider = ThemeUtils.getProviderAuthority(this);
        if (!TextUtils.isEmpty(provider) && !"com.miui.home.none_provider".equals(provider)) {
            if (!force && ThemeUtils.DEFAULT_PROVIDER_AUTHORITY.equals(provider)) {
                long currentTimeMillis = System.currentTimeMillis();
                long lastUpdateTime = ThemeUtils.getLastUpdateTime(this);
                int intervalMinutes = ThemeUtils.getUpdateIntervalMinutes(this);
                // A call inside the update interval is skipped. For example, an interval of 30
                // minutes is 1,800,000 ms. If the clock has gone back before the last update time,
                // the first condition fails and the update is not throttled.
                if (currentTimeMillis >= lastUpdateTime && currentTimeMillis - lastUpdateTime < intervalMinutes * 60000) {
                    return Boolean.FALSE;
                }
            }
            // The update time is stamped before the provider existence check, so a missing
            // provider still starts a new throttle window.
            ThemeUtils.setLastUpdateTime(this, System.currentTimeMillis());
            if (!ContentProviderUtils.isProviderExists(this, Uri.parse("content://".concat(String.valueOf(provider))))) {
                return Boolean.FALSE;
            }
            // The ad provider is tried first. When it accepts, the theme provider is not asked at
            // all.
            if (!requestNextLockWallpaper("com.xiaomi.ad.LockScreenAdProvider", force, provider, false)) {
                // The flag from the previous run is passed in and then cleared, so it only affects
                // the first fallback request after an ad update.
                boolean updated = requestNextLockWallpaper(provider, force, provider, this.hasLockScreenAd);
                this.hasLockScreenAd = false;
                return updated;
            }
            this.hasLockScreenAd = true;
            // Resetting the timestamp to 0 means the next non-forced call is not throttled by this
            // update.
            ThemeUtils.setLastUpdateTime(this, 0L);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    private static void logMigrateError(Throwable e) {
        Log.d("Launcher", "migrateData", e);
    }

    static void queryCalendarActivity(Launcher launcher) {
        ComponentName name = new ComponentName("com.android.calendar", "com.android.calendar.homepage.AllInOneActivity");
        launcher.iconCache.iconPackCache.loadIconAsync(name).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Launcher$45(launcher, name), e -> logCalendarIconError(e));
    }

    static void applyLockScreenWallpaper(Launcher launcher) {
        if (ThemeUtils.isLockWallpaperProviderChanged()) {
            ThemeUtils.resetLockWallpaper((Context) launcher);
            launcher.sendBroadcast(new Intent("com.miui.keyguard.setwallpaper"));
        }
    }

    @Override
    public final void clearWorkspace() {
        this.startTimeMillis = System.currentTimeMillis();
        // Gadgets get the event before the list is cleared, so every current gadget receives it.
        this.dispatchGadgetEvent(3);
        this.gadgets.clear();
        Workspace workspace = this.workspace;
        int screenCount = workspace.getScreenCount();

        for (int i = 0; i < screenCount; ++i) {
            // removeAllViewsInLayout avoids a layout request per screen. The screens themselves
            // are kept.
            workspace.getScreenAt(i).removeAllViewsInLayout();
        }
    }

    @Override
    public final void onFinishRestore() {
        if (this.forceTouchLayer.getVisibility() == View.GONE) {
            this.forceTouchLayer.setVisibility(View.INVISIBLE);
        }
        if (this.savedState != null) {
            if (!this.workspace.hasFocus()) {
                this.workspace.getCurrentScreen().requestFocus();
            }

            this.savedState = null;
        }

        // Saved instance state is applied only after the workspace restore has finished.
        if (this.pendingInstanceState != null) {
            super.onRestoreInstanceState(this.pendingInstanceState);
            this.pendingInstanceState = null;
        }

        if (this.pendingItems.size() > 0) {
            Iterator<ItemInfo> pendingItemIterator = this.pendingItems.iterator();
            while (pendingItemIterator.hasNext()) {
                ItemInfo item = pendingItemIterator.next();
                // Pending items are always placed in container -100, whatever container they had
                // stored.
                this.addItemAtPosition(item, item.screenId, LauncherSettings.Favorites.CONTAINER_DESKTOP, item.cellX, item.cellY, null);
            }
        }
        this.pendingItems.clear();
        System.currentTimeMillis();
        Iterator<FolderInfo> folderInfoIterator = this.folderInfos.values().iterator();
        while (folderInfoIterator.hasNext()) {
            FolderInfo folder = folderInfoIterator.next();
            this.workspace.post(new Launcher$26(this, folder));
            this.workspace.post(new Launcher$27(this, folder));
        }
    }

    @Override
    public final void refreshState() {
        this.initLastDateMillis();
    }

    @Override
    public final void onHomeReady() {
        // Runs only while the activity is still being created. Later calls return immediately.
        if (!this.isCreating) {
            return;
        }
        GridUtils.updateGridSize(this);
        this.installTime = DefaultPrefManager.sInstance.getLong("home_data_create_time_key", -1L);
        this.sendBroadcast(new Intent("com.miui.home.intent.action.UPDATE_WALLPAPER_SURFACE"));
        if (!Utilities.IS_LITE_VERSION) {
            this.updateAppsInstallState(false);
        }

        this.workspace.refreshLayoutState();
        this.hotSeats.refresh();
        if (this.workspace.hasMisplacedIcons()) {
            Toast.makeText(this, this.getResources().getString(com.miui.home.R.string.toast_screen_icons_misplaced), Toast.LENGTH_SHORT).show();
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
        this.pendingReload = false;
        GadgetAutoChangeService.start(this);
        this.refreshOverlayState();
        this.recycleEmptyFolders();
        this.workspace.refreshDisplay();
        ZoomInConsumer viewConsumer = new ZoomInConsumer((byte) 0);
        if (this.forceTouchLayer.getVisibility() != View.VISIBLE) {
            this.forceTouchLayer.setVisibility(View.VISIBLE);
            new AlphaResetConsumer((byte) 0);
            if (-1L != this.deferredItemId && this.shouldAnimateFolder) {
                this.scheduleDeferredAction(viewConsumer);
            }
        }
        View view = viewConsumer.lastView;
        // When a view was animated, the post-load refresh waits for its animation to end. The
        // listener is then removed so a later animation does not trigger it again.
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
        if (LauncherUtils2.isTabletLayout() && !IconPackManager.isIconPackApplied()) {
            // On tablet layouts without an icon pack, items are refreshed once more after 2000 ms.
            RxTimer.waitUntilReady(2000).observeOn(Schedulers.io())
                    .subscribe((Consumer<Boolean>) b -> refreshItems(b), (Consumer<Throwable>) e -> logDebugError(e));
        }
        LauncherUtils2.applyLauncher(this);
        if (LauncherUtils2.isTabletLayout()) {
            AdManager.AdManagerHolder.getInstance().onConfigUpdated();
        }
        this.updateNewFeatureTag();
    }

    public final void updateNewFeatureTag() {
        // The tag shows when the feature has not been seen and the guide applies, or when quick
        // search has its own new feature.
        if ((LauncherUtils2.hasSeenNewFeature(this) || !BranchSearchGuide.shouldShowGuide())
                && !BranchSearchManager.sInstance.shouldShowNewFeatureForQuickSearch()) {
            this.workspace.getPageIndicator().setVisible(false);
            this.newFeatureTagShown = false;
        } else {
            this.workspace.getPageIndicator().setVisible(true);
            // The analytics event is sent once each time the tag goes from hidden to shown, not on
            // every refresh.
            if (!this.newFeatureTagShown) {
                AnalyticsEvent.create("New_Feature_Tag_Show").send();
                this.newFeatureTagShown = true;
            }
        }

    }

    public final void reconcileShortcuts() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        boolean shortcutsSupported = DeepShortcutManager.getInstance(this.appState.context).isSupported();
        if (!shortcutsSupported) {
            return;
        }
        HashMap<String, ShortcutInfo2> existingKeys = new HashMap<>();
        synchronized (workspaceItems) {
            ArrayList<ShortcutInfo2> tmpWorkspaceItems = new ArrayList<>(workspaceItems);
            for (int i = tmpWorkspaceItems.size() - 1; i >= 0; i--) {
                final ShortcutInfo2 appInfo = tmpWorkspaceItems.get(i);
                if (LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT == appInfo.itemType) {
                    // The key is the shortcut id with the user id appended as text. For example,
                    // id "abc" for user 10 gives "abc10". Live shortcuts below must build their
                    // key the same way.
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
            if (userManagerCompat.isUserUnlocked(user)) {
                final List<DeepShortcutInfo> shortcuts = DeepShortcutManager.getInstance(this).queryShortcuts(user);
                for (DeepShortcutInfo si : shortcuts) {
                    String id = si.shortcutInfo.getId();
                    id += LauncherUtils.getUserId(si.shortcutInfo.getUserHandle());
                    boolean missingShortcut = true;
                    if (existingKeys.containsKey(id)) {
                        // Matched entries are removed, so after the loop the map holds only
                        // workspace shortcuts that no live shortcut claimed.
                        ShortcutInfo2 realShortcutInfo = existingKeys.remove(id);
                        missingShortcut = false;
                        runOnUiThread(() -> updateDeepShortcut(si, shortcutsSupported));
                    }
                    // Only pinned shortcuts missing from the workspace are added back. Unpinned
                    // ones are ignored.
                    if (missingShortcut && si.shortcutInfo.isPinned()) {
                        Intent intent = si.getIntent();
                        runOnUiThread(() -> addMissingDeepShortcut(intent, si));
                    }
                }
                // Leftovers are handled per unlocked user, limited to that user's id. Items of
                // locked users stay in the map untouched.
                for (ShortcutInfo2 missing : existingKeys.values()) {
                    if (missing.getUserId() == LauncherUtils.getUserId(user)) {
                        runOnUiThread(() -> removeDeepShortcut(missing));
                    }
                }
            }
        }

        // Items whose user is no longer among the profiles are handled here, whether or not that
        // user was unlocked.
        for (ShortcutInfo2 missing : existingKeys.values()) {
            if (!validUsers.contains(missing.getUserId())) {
                runOnUiThread(() -> removeDeepShortcut(missing));
            }
        }

    }

    public final void cancelBackHomeAnimation() {
        this.isBackHomeCancelled = true;
        if (this.folderOpening) {
            this.flushPendingCallbacks();
        }

    }

    public final void onTransitionStart() {
        // A cancelled back-home animation skips the start work and just flushes pending callbacks.
        if (this.isBackHomeCancelled) {
            this.flushPendingCallbacks();
        } else {
            this.handler.post(() -> onBackHomeStart());
            this.isBackHomeAnimated = false;
            // Only one finisher is pending at a time. If the end callback never arrives, it runs
            // after 1500 ms anyway.
            this.handler.removeCallbacks(this.emptyRunnable);
            this.handler.postDelayed(this.emptyRunnable, 1500L);
        }
    }

    public final void onTransitionEnd() {
        // Clears the cancel flag for the next transition and finishes right away instead of
        // waiting for the 1500 ms fallback.
        this.isBackHomeCancelled = false;
        this.handler.post(this.emptyRunnable);
    }

    public final ArrayList<ShortcutInfo2> getItemsSnapshot() {
        // Returns a copy made under the lock, so callers can iterate it without holding the lock.
        synchronized (this.workspaceItems) {
            return new ArrayList<>(this.workspaceItems);
        }
    }

    public final ArrayList<AppInfo> getCacheSnapshot() {
        synchronized (this.appInfoMap) {
            return new ArrayList<>(this.appInfoMap.values());
        }
    }

    public final boolean isWidgetThumbnailShowing() {
        return this.widgetThumbnailContainer.getVisibility() == View.VISIBLE;
    }

    public final boolean hasPendingBindings() {
        // True only when bindings are waiting and the workspace is not busy loading.
        return !this.bindingMap.isEmpty() && !this.workspace.isLoadingSomething();
    }

    public final boolean isCreated() {
        return !this.isCreating;
    }

    public final boolean isAppsStateVisible() {
        return this.state == State.APPS || this.mCurrentState == State.APPS;
    }

    public final boolean isHideAppsPlaceHolderShowing() {
        return this.hideAppsPlaceHolder.getVisibility() == View.VISIBLE;
    }

    public final void refreshPredictedApps() {
        PredictiveAppProvider provider = PredictiveAppProvider.getInstance();
        List<ComponentKey> mixedPredictions = this.allAppsContainer.getPredictedApps();
        // The fetched predictions replace the shown list only when the current list still matches
        // the prediction source.
        if (provider.predictionSource.needsUpdate(mixedPredictions)) {
            this.allAppsContainer.setPredictedApps(PredictiveAppProvider.getInstance().getFetchedPredictions());
        }
    }

    public final boolean isEditModeTopMenuShowing() {
        return this.editModeTopMenu != null && this.editModeTopMenu.getVisibility() == View.VISIBLE;
    }

    public final void showHideAppsDialog() {
        this.hideAppsDialog = CommonDialog.create(new CommonDialog.Builder(this).setDimAmount2(0.6F).setBottomGravity()
                .setTitle(com.miui.home.R.string.close_hide_apps_dialog_title)
                .setContentRes(com.miui.home.R.string.close_hide_apps_dialog_msg)
                .setPositiveButton(android.R.string.ok, this::onResetHideAppsLock)
                .setNegativeButton(android.R.string.cancel, this::onHideAppsClick).params);
        this.hideAppsDialog.show();
    }

    @SuppressLint("CheckResult")
    public final void loadPendingCount() {
        Observable.fromCallable((Callable<Integer>) this::getFingerprintRemindType).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Integer>) this::handleFingerprintDialog,
                        (Consumer<Throwable>) e -> logFingerprintError(e));
    }

    public final void refreshAppCategories() {
        // While the all-apps transition runs, the update is handed to onLongChanged after 5000 ms
        // instead of changing the list mid-animation.
        if (this.allAppsTransitionController != null && this.allAppsTransitionController.isRunning()) {
            Observable.timer(5000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(l -> {
                this.onLongChanged(l);
            });
        } else {
            Log.i("Launcher", "updateAppCategoryAfterUpdate");
            if (this.allAppsContainer != null && this.allAppsContainer.getAlphabeticalAppsList() != null) {
                AllAppsContainerView allAppsContainerView = this.allAppsContainer;
                List<AppInfo> apps = this.allAppsContainer.getAlphabeticalAppsList().apps;
                allAppsContainerView.allAppsContentView.setData(apps, null, null);
            }
        }
    }

    public final void recreateLauncher() {
        this.restartOnRecreate = true;
        this.recreate();
    }

    public final void pausePreinstallAdManagers() {
        for (FolderInfo folderInfo : this.folderInfos.values()) {
            if (folderInfo.adapter instanceof PreinstallFolderShortcutsAdapter) {
                ((PreinstallFolderShortcutsAdapter) folderInfo.adapter).manager.onAdsRefreshed();
            }
        }
    }

  /**
   * Returns null when the key is not cached.
   */
  public final AppInfo getAppInfo(ComponentKey componentKey) {
    synchronized (this.appInfoMap) {
      return this.appInfoMap.get(componentKey);
    }
  }

  /**
   * Returns null when the snapshot is empty, and otherwise a set of package names that may be empty. The items
   * are copied while the snapshot's monitor is held, and entries without a package name are skipped.
   */
  public final HashSet<String> getTitlesByType(Integer... itemTypes) {
    HashSet<String> hashSet = new HashSet<>();
    ArrayList wantedTypes = new ArrayList<>(Arrays.asList(itemTypes));
    synchronized (getCacheSnapshot()) {
      ArrayList items = new ArrayList<>(getCacheSnapshot());
      if (items.isEmpty()) {
        return null;
      }
      for (int size = items.size() - 1; size >= 0; size--) {
        ShortcutInfo2 shortcutInfo = (ShortcutInfo2) items.get(size);
        String packageName = shortcutInfo.getPackageName();
        if (!TextUtils.isEmpty(packageName) && wantedTypes.contains(Integer.valueOf(shortcutInfo.itemType))) {
          hashSet.add(packageName);
        }
      }
      return hashSet;
    }
  }

  @Override
  public final LifecycleRegistry getLifecycle() {
    return this.lifecycleRegistry;
  }

  /**
   * Only sets targetState and always returns null; callers get no Animator to run.
   */
  public final Animator animateStateChange(Workspace.State state) {
    this.workspace.getState();
    this.workspace.targetState = state;
    Workspace.State state2 = Workspace.State.NORMAL;
    Workspace.State state3 = Workspace.State.NORMAL;
    return null;
  }

  /**
   * The lookup runs on the main thread; a caller on another thread waits for at most 500 ms. On
   * timeout or any failure the task is cancelled and null is returned.
   */
  public final Bitmap getShowingItemBitmap(String packageName, int userId, Rect rect) {
    FutureTask<Bitmap> futureTask = new FutureTask<>(() -> getIconBitmap(packageName, userId, rect));
    if (Looper.myLooper() == Looper.getMainLooper()) {
      futureTask.run();
    } else {
      handler.post(futureTask);
    }
    Bitmap bitmap = null;
    try {
      Bitmap result = futureTask.get(500L, TimeUnit.MILLISECONDS);
      Log.d("Launcher", "get showing item success" + result);
      bitmap = result;
    } catch (Exception e) {
      Log.d("Launcher", "get showing item error", e);
      futureTask.cancel(false);
    }
    return bitmap;
  }

  /**
   * The toggle intent is wrapped as the shortcut-intent extra, so it takes the same path as any
   * shortcut intent.
   */
  final View addToggleShortcut(int toggleId) {
    Intent intent = new Intent("com.miui.action.TOGGLE_SHURTCUT");
    intent.putExtra("ToggleId", toggleId);
    Intent shortcutIntent = new Intent();
    shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
    return addShortcutFromIntent(shortcutIntent);
  }

  /**
   * The search for a free cell starts at the position of the loading item when it is a
   * ShortcutItemInfo or ToggleShortcutInfo, otherwise at 0,0. Only a ShortcutItemInfo supplies an
   * owner package.
   */
  final View addShortcutFromIntent(Intent intent) {
    int cellX;
    int cellY;
    String packageName = null;
    boolean hasPosition = false;
    if ((this.currentLoadingItem instanceof LauncherAppInfo) || (this.currentLoadingItem instanceof ToggleShortcutInfo)) {
      hasPosition = true;
    }
    if (hasPosition) {
      cellX = this.currentLoadingItem.cellX;
      cellY = this.currentLoadingItem.cellY;
      if (this.currentLoadingItem instanceof LauncherAppInfo) {
        packageName = ((LauncherAppInfo) this.currentLoadingItem).componentName.getPackageName();
      }
    } else {
      cellY = 0;
      cellX = 0;
    }
    CellLayout.CellInfo cellInfo = findFreeCell(cellX, cellY);
    // With no free cell, the background task is released and nothing is added.
    if (cellInfo == null) {
      releaseBackgroundTask();
      return null;
    }
    ShortcutInfo2 shortcutInfo = this.badgeRefresher.createShortcut(intent, cellInfo);
    if (shortcutInfo != null) {
      shortcutInfo.ownerPackage = packageName;
      // The item is written to the database before its view is created.
      this.badgeRefresher.addItemToDatabase(this, shortcutInfo);
      View view = addItem(shortcutInfo, true);
      releaseBackgroundTask();
      return view;
    }
    return null;
  }

  /**
   * Without a database write the caller must already have persisted gadgetInfo. onStart runs only
   * for gadgets placed on the current screen, and onResume only while the activity is resumed.
   */
  final View addGadget(GadgetInfo gadgetInfo, boolean addToDatabase) {
    Gadget gadget = GadgetFactory.createGadget(this, gadgetInfo);
    if (gadget == null) {
      return null;
    }
    if (gadget instanceof CommonGlobalSearch) {
      ((CommonGlobalSearch) gadget).setSearchViewOpenListener(() -> trackGadgetSearchClick(gadgetInfo));
    }
    if (addToDatabase) {
      this.badgeRefresher.addItemToDatabase(this, gadgetInfo);
    }
    gadget.onAdded();
    this.workspace.addGadget(gadget, gadgetInfo.screenId, false);
    this.workspace.requestLayout();
    this.gadgets.add(gadget);
    if (gadgetInfo.screenId == this.workspace.getCurrentScreenId()) {
      gadget.onStart();
      this.workspace.onGadgetShown(gadgetInfo);
    }
    if (LauncherUtils.isResumed(this)) {
      gadget.onResume();
    }
    ComponentName provider = gadgetInfo.componentName;
    if (provider != null) {
      try {
        int appWidgetId = gadgetInfo.appWidgetId;
        // A new id is allocated when none is stored (-1) or the stored id is no longer known to
        // the widget manager; the new id is written back to gadgetInfo.
        if (appWidgetId == -1 || this.appWidgetManager.getAppWidgetInfo(appWidgetId) == null) {
          appWidgetId = this.appWidgetHost.allocateAppWidgetId();
          gadgetInfo.appWidgetId = appWidgetId;
        }
        WidgetBinder.bindWidgetForUser(this, appWidgetId, gadgetInfo.getUser(), provider);
      } catch (IllegalArgumentException e) {
        // the gadget is shown even when its widget cannot be bound
      }
    }
    return gadget;
  }

  public void setState(int state, Runnable runnable) {
    // A call for the current state, or while the all-apps state animation runs, is dropped rather
    // than queued, so the runnable is not kept either.
    if (state == this.currentState || this.allAppsTransitionController.stateAnimation.isRunning()) {
      return;
    }
    if (canAcceptDrop(state)) {
      return;
    } else {
      // Stays true for the whole switch below and is cleared only after currentState holds the new
      // value.
      this.isPendingRestore = true;
      // Inside these cases currentState still holds the previous state; the checks against 8 and 9
      // below depend on that.
      switch (state) {
        case 7:
          this.folderCling.setEditing(false);
          this.isSwitchingToNormal = true;
          switchActiveView((View) null);
          // Leaving state 9 for 7 skips setEditingMode(false).
          if (9 != this.currentState) {
            updateEditingModeViews(false);
          }
          if (isNotOverlayState()) {
            this.errorBar.setHiding(false);
            setSystemBarsDark(true);
          } else if (!(this.errorBar.isShowing() || this.dropTargetBar.isAnimating() || this.dropTargetBar.isShowing())) {
            setSystemBarsDark(true);
          }
          if (hasTogglesView()) {
            removeTogglesView(true);
          }
          dispatchGadgetEvent(7);
          setEditingStateChangeRunnable(runnable);
          this.dropTargetBar.setEditMode(false);
          if (this.editModeTopMenu != null) {
            this.editModeTopMenu.hide();
          }
          this.workspace.setEditMode(state, this.currentState == 9);
          this.isSwitchingToNormal = false;
          clearPendingShortcuts();
          setMenuShowing(false);
          this.workspace.updateEditingViews();
          unregisterCallbackHosts();
          setDefaultPreviewShowing(false);
          this.workspace.setState(Workspace.State.NORMAL);
          animateStateChange(State.WORKSPACE);
          if (this.currentState == 8) {
            LauncherUtils2.announce(com.miui.home.R.string.announce_for_edit_mode_disable);
          }
          break;
        case 8:
          this.folderCling.setEditing(true);
          switchActiveView(editingEntryThumbnail);
          if (!isNotOverlayState()) {
            updateEditingModeViews(true);
            this.errorBar.setHiding(false);
            setSystemBarsDark(false);
            dispatchGadgetEvent(8);
            this.workspace.setEditMode(state, false);
            this.dragLayer.resetDragState();
          }
          clearPendingShortcuts();
          if (this.editModeTopMenu != null) {
            this.editModeTopMenu.show();
          }
          this.dropTargetBar.setEditMode(true);
          this.workspace.updateEditingViews();
          registerCallbackHosts();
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
      // The state is committed only after the views are switched, so the folder cling sees both
      // the new and the previous state.
      int previousState = this.currentState;
      this.currentState = state;
      this.isPendingRestore = false;
      this.folderCling.onLauncherStateChanged(this.currentState, previousState);

      // The callback is posted for every change except entering state 9 or going from 9 back to 7.
      if (this.currentState != 9 && (previousState != 9 || this.currentState != 7)) {
        postFsGestureCallback();
      }
    }
  }

  /**
   * With a configure activity, the id is stored on currentLoadingItem, so that item must be a
   * PendingAppWidgetInfo; a failed cast or launch is caught and only printed. Without one, a
   * result for request code 5 is fed straight to onActivityResult with -1 (RESULT_OK), as if a
   * configure activity had returned.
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
      // Without both provider names, the intent falls back to a CREATE_SHORTCUT action carrying
      // the widget label.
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
   * Returns -1 only when binding throws. Otherwise it returns the allocated id, even while the
   * bind permission dialog (request code 1004) is still open and the bind is parked in
   * pendingBindRunnable.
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

  public final void applyInsets(Rect rect) {
    Log.i("Launcher", "onInsetsChanged: " + rect);
    this.folderCling.folderContainer.setPadding(0, 0, 0, rect.bottom);
    this.screenContent.setPadding(0, 0, 0, rect.bottom);
    this.allAppsContainer.setContentPadding(0, getResources().getDimensionPixelSize(com.miui.home.R.dimen.all_apps_header_padding_top), 0, rect.bottom);
    this.hideAppsPlaceHolder.setPadding(0, getResources().getDimensionPixelSize(com.miui.home.R.dimen.all_apps_header_padding_top), 0, rect.bottom);

    this.maskView = findViewById(com.miui.home.R.id.page_indicator);
    if (this.maskView != null) {
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.maskView.getLayoutParams();
      if (!GridUtils.isCompactLayout()) {
        // 81 is Gravity.BOTTOM | CENTER_HORIZONTAL (80 | 1). Compact layouts keep their existing
        // params.
        layoutParams.gravity = 81;
        layoutParams.height = getResources().getDimensionPixelSize(com.miui.home.R.dimen.slide_bar_height);
        layoutParams.bottomMargin = GridUtils.getPageIndicatorBottomMargin();
        this.maskView.setLayoutParams(layoutParams);
      }
    }

    if (GridUtils.hasMinusScreen()) {
      try {
        // The task is kept in pendingAssistTask so it can run later. It runs now only when the
        // minus-screen container already holds exactly one child.
        Runnable runnable = this.pendingAssistTask = () -> applyPocoAssistPadding(rect);
        if (this.minusContainer != null && this.minusContainer.getChildCount() == 1) {
          runnable.run();
        }
      } catch (Exception e) {
        Log.e("Launcher", "onInsetsChanged", e);
      }
    }
  }

  final View addItem(ItemInfo itemInfo, boolean addToDatabase) {
    ItemIcon icon;
    Log.i("Launcher", "addItem:" + itemInfo);
    boolean isShortcut = itemInfo instanceof ShortcutInfo2;
    if (isShortcut) {
      trackDeepShortcut((ShortcutInfo2) itemInfo);
    }
    // Container -101 puts the item in the hot seats at cellX; other types than shortcuts and
    // folders get no view.
    if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
      icon = this.hotSeats.addItem(itemInfo, itemInfo.cellX, true);
    } else if (isShortcut) {
      icon = addItemIcon((ShortcutInfo2) itemInfo, addToDatabase);
    } else if (itemInfo instanceof FolderInfo) {
      icon = createItemIcon(this.workspace.getCurrentCellLayout(), itemInfo);
      this.workspace.addItemInScreen(icon, itemInfo.screenId, false);
    } else {
      icon = null;
    }
    // An open progress dialog means a shortcut was waiting to be launched as soon as it is added.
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

  final com.miui.home.launcher.FolderIcon addFolder(long screenId, int cellX, int cellY) {
    FolderInfo folderInfo = new FolderInfo();
    folderInfo.compactLayout = GridUtils.isCompactLayout();
    if (TextUtils.isEmpty(null)) {
      folderInfo.renameFolder(Folder.defaultTitle, this);
    } else {
      folderInfo.renameFolder(null, this);
    }
    folderInfo.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
    folderInfo.screenId = screenId;
    folderInfo.cellX = cellX;
    folderInfo.cellY = cellY;
    this.badgeRefresher.addItemToDatabase(this, folderInfo);
    // Registered only after the database write, keyed by folderInfo.id.
    this.folderInfos.put(Long.valueOf(folderInfo.id), folderInfo);
    return (com.miui.home.launcher.FolderIcon) createItemIcon(this.workspace.getCurrentCellLayout(), folderInfo);
  }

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
      // Icons created here get no long-click listener.
      itemIcon.setOnLongClickListener(null);
    }
    return itemIcon;
  }

  /**
   * Matches the exact app name on a copy of the list. The search runs backwards, so with duplicate
   * names the last entry wins.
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

  /** The folder cling is opening or closing. */
  public boolean isFolderAnimating() {
    return this.folderAnimator != null && this.folderAnimator.isRunning();
  }

  public final FolderInfo getFolderForItem(ShortcutInfo2 shortcutInfo) {
    // Containers -100 and -101 are top-level; any other container value is looked up as a folder
    // id.
    if (shortcutInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT || shortcutInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
      return null;
    }
    return this.folderInfos.get(Long.valueOf(shortcutInfo.container));
  }

  final List<ShortcutInfo2> findWorkspaceItems(String packageName, String shortcutId, int userId) {
    ArrayList arrayList;
    synchronized (this.workspaceItems) {
      arrayList = new ArrayList<>(this.workspaceItems);
      List<ShortcutInfo2> matches = new ArrayList<>();
      for (int size = arrayList.size() - 1; size >= 0; size--) {
        ShortcutInfo2 shortcutInfo = (ShortcutInfo2) arrayList.get(size);
        // Type 14 is the kind that startItemActivity launches through ShortcutUtils. shortcutId
        // must not be null, while the packages (both callers pass the shortcut's app) are
        // compared null-safely.
        if (LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT == shortcutInfo.itemType && shortcutInfo.getUserId() == userId && shortcutId.equals(shortcutInfo.getShortcutId()) && TextUtils.equals(packageName, shortcutInfo.getPackageName())) {
          matches.add(shortcutInfo);
        }
      }
      return matches;
    }
  }

  /**
   * The removal is posted to the workspace, so it runs on its UI thread after the current work.
   * Every gadget of type 12 is taken off screen and deleted from the database.
   */
  final void loadGadgetsAsync(final Context context) {
    context.getContentResolver();
    Runnable removeGadgetsTask = new Runnable() {
      @Override
      public final void run() {
        ArrayList gadgetInfos = findGadgetInfos(Launcher.this, 12);
        Launcher.this.removeGadgets(gadgetInfos);
        for (GadgetInfo gadgetInfo : (ArrayList<GadgetInfo>) gadgetInfos) {
          LauncherModel.deleteItemFromDatabase(context, gadgetInfo);
        }
      }
    };
    this.workspace.post(removeGadgetsTask);
  }

  final void startItemActivity(Intent intent, Object tag, View view) {
    try {
      Bundle bundle = null;
      if (view instanceof ItemIcon) {
        bundle = LauncherUtils2.makeLaunchOptions(view, ((ItemIcon) view).getIconLocation());
      }
      if (tag instanceof ShortcutInfo2) {
        ShortcutInfo2 shortcutInfo = (ShortcutInfo2) tag;
        // Type 14 items are started through ShortcutUtils and are never recorded as launched; when
        // deep shortcuts are disabled the tap does nothing.
        if (shortcutInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
          if (!this.badgeRefresher.deepShortcutsEnabled) {
            return;
          }
          String shortcutId = shortcutInfo.getShortcutId();
          ShortcutUtils.startShortcut2(this, intent.getPackage(), shortcutId, intent.getSourceBounds(), LauncherUtils2.makeLaunchOptions(view, (Rect) null), shortcutInfo.getUser());
          return;
        }
        shortcutInfo.onLaunched();
        // the launched item: the app-open transition and the back-home gesture take its icon
        draggedItem = shortcutInfo;
        // The launch is recorded and saved before the activity starts, so it is saved even if the
        // start then fails.
        LauncherModel.updateItemInDatabase(this, shortcutInfo);
      }
      UserHandle userHandle = (UserHandle) intent.getParcelableExtra("profile");
      Intent launchIntent = new Intent(intent);
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (view != null) {
        if (view instanceof ItemIcon) {
          view = ((ItemIcon) view).getIcon();
        }
        // For item icons the bounds are those of the inner icon view, not the whole cell.
        view.getLocationOnScreen(this.tmpLocation);
        launchIntent.setSourceBounds(new Rect(this.tmpLocation[0], this.tmpLocation[1], this.tmpLocation[0] + view.getWidth(), this.tmpLocation[1] + view.getHeight()));
      }
      // With no profile, or the launcher's own user, the intent starts directly; an XSpace user
      // goes through startActivityAsUser, and any other profile goes through LauncherApps.
      if (userHandle == null || userHandle.equals(android.os.Process.myUserHandle())) {
        startActivity(launchIntent, bundle);
      } else if (XSpaceUtils.isXSpaceUser(userHandle)) {
        LauncherUtils.startActivityAsUser(this, launchIntent, bundle, userHandle);
      } else {
        try {
          ((LauncherApps) getSystemService("launcherapps")).startMainActivity(launchIntent.getComponent(), userHandle, launchIntent.getSourceBounds(), bundle);
        } catch (ActivityNotFoundException e) {
          if (!launchOrInstallApp(intent.getComponent() != null ? intent.getComponent().getPackageName() : null)) {
            Toast.makeText(this, com.miui.home.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
          }
        } catch (SecurityException e2) {
          Toast.makeText(this, com.miui.home.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
          Log.e("Launcher", "Launcher does not have the permission to launch " + intent + ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity.", e2);
        }
      }
    } catch (Exception e3) {
      Toast.makeText(this, com.miui.home.R.string.start_activity_failed, Toast.LENGTH_SHORT).show();
      Log.e("Launcher", "Launcher cannot start this activity(app2sd?)" + "tag=" + tag + " intent=" + intent, e3);
    }
  }

  final void animateViewTransition(View view, boolean animate, DropTarget dropTarget) {
    moveShortcutsToTarget(view, animate, dropTarget, getItemsArray(), getFolderInfosArray());
  }

  public final void restoreHideAppsState(Bundle bundle) {
    this.hideAppsPlaceHolder.showContainer(0, bundle);
  }

    final void removeFolder(FolderIcon icon) {
        ViewGroup parent = (ViewGroup) icon.getParent();
        FolderInfo info = (FolderInfo) icon.getTag();
        // A folder icon that is detached or untagged is not removed; the Throwable logs the
        // caller's stack.
        if (parent != null && info != null) {
            parent.removeView(icon);
            LauncherModel.deleteFolderFromDatabase(this, info);
            this.removeItemInfo(info);
            // Runs last, after the view, the row and the folder binding are gone.
            fillEmptyCells((ItemInfo) info);
        } else {
            Log.d("Launcher", "removeFolder failed, parent:" + parent + ",info:" + info, new Throwable());
        }
    }

    final void animateStateChange(State newState) {
        // The state is set before the soft input mode is updated so that update sees the new
        // state.
        this.state = newState;
        this.updateSoftInputMode();
        this.postFsGestureCallback();
    }

    public final void removeItemFromBinding(ShortcutInfo2 shortcut, boolean removeProgress) {
        // Guarded by workspaceItems, the same lock that collectShortcuts and handleAppsChanged
        // take before reading it.
        synchronized (this.workspaceItems) {
            this.workspaceItems.remove(shortcut);
            // Status 4 is what handleAppsChanged sets on shortcuts from a PACKAGE_ADDED broadcast.
            if (shortcut.status == 4) {
                this.removeFromAllApps(shortcut);
            }

            if (!TextUtils.isEmpty(shortcut.progressTag)) {
                if (removeProgress && shortcut instanceof ProgressShortcutInfo) {
                    InstallProgressUtils progressUtils = InstallProgressUtils.getInstance((Context) this);
                    ProgressShortcutInfo progressInfo = (ProgressShortcutInfo) shortcut;
                    if (progressUtils.progressManager != null) {
                        progressUtils.progressManager.removeShortcut(progressInfo);
                    }
                }

                // The package's progress entry is cleared whenever a progress tag exists, even
                // when removeProgress is false.
                InstallProgressUtils.getInstance((Context) this).removeProgress(shortcut.getPackageName());
            }

        }
    }

    final void startItemActivity(DragGroup dragObject, Intent intent) {
        this.currentLoadingItem = dragObject == null ? null : dragObject.getCurrentDragInfo();
        // An ActivityLaunchInfo launches itself, with its cell layout attached when one is found
        // for its screen; other items use the plain intent. Both use request code 1.
        if (this.currentLoadingItem != null && this.currentLoadingItem instanceof LauncherAppInfo) {
            CellLayout layout = this.workspace.getCellLayoutById(this.currentLoadingItem.screenId);
            if (layout != null) {
                this.currentLoadingItem.applyCellLayout(layout);
            }

            ((LauncherAppInfo) this.currentLoadingItem).launch(this, 1);
        } else {
            this.startActivityForResult(intent, 1);
        }

    }

    @Override
    public final void updateDeepShortcut(DeepShortcutInfo deepShortcut, boolean enabled) {
        String shortcutId = deepShortcut.shortcutInfo.getId();
        if (!TextUtils.isEmpty(shortcutId)) {
            List<ShortcutInfo2> matches = this.findWorkspaceItems(deepShortcut.shortcutInfo.getPackage(), shortcutId,
                    LauncherUtils.getUserId(deepShortcut.shortcutInfo.getUserHandle()));
            if (!matches.isEmpty()) {
                ArrayList folderIds = new ArrayList();
                Iterator iterator = matches.iterator();

                // The outer loop body runs once and always ends in the return below.
                while (true) {
                    boolean changed;
                    while (iterator.hasNext()) {
                        ShortcutInfo2 shortcut = (ShortcutInfo2) iterator.next();
                        changed = false;
                        // The icon is rebuilt for every matching shortcut; a null bitmap leaves
                        // the old icon.
                        Bitmap bitmap = LauncherIcons.createShortcutIcon(deepShortcut, this, true);
                        if (bitmap != null) {
                            shortcut.setIconBitmap(bitmap);
                            changed = true;
                        }

                        CharSequence label;
                        // The short label is preferred; when both labels are empty the title is
                        // left unchanged.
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
                        if (LauncherUtils2.supportsSuspend) {
                            // A disabled deep shortcut (type 14) is marked with bit 1 directly,
                            // without resolving its app.
                            if (!enabled && shortcut.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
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

                                // If the activity cannot be resolved the bit 1 flag keeps its
                                // previous value.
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

                        // When suspend support is on, suspendChecked is true, so every match is
                        // written to the database and its view refreshed.
                        if (suspendChecked || changed) {
                            LauncherModel.updateItemInDatabase(this.getApplicationContext(), shortcut);
                            ShortcutIcon icon = shortcut.getIconView();
                            if (icon != null) {
                                icon.updateInfo(this, shortcut);
                            }
                        }

                        // Folder ids are collected without duplicates so each folder is notified
                        // once, even when it holds several matches.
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
     * Drops the id mapping before unbinding, then tells the folder's listener.
     */
    final void removeItemInfo(FolderInfo folder) {
        this.folderInfos.remove(Long.valueOf(folder.id));
        folder.unbind();
        folder.listener.onFolderRemoved();
    }

    final void addSceneScreen(SceneScreen screen) {
        sFlagDebounce = true;
        // The scene goes under existing children and becomes the first drop target.
        sceneContainer.addView(screen, 0, new FrameLayout.LayoutParams(-1, -1));
        dragController.insertDropTarget(0, screen);
        screen.prepareForShow();
        // Starts one full content height above the screen and slides down to 0.
        screen.setTranslationY(-screenContent.getHeight());
        // Posted so the animation starts after the scene has been attached and laid out.
        screen.post(new Runnable() {
            @Override
            public final void run() {
                Animator animator = ObjectAnimator.ofFloat(Launcher.this.getSceneScreen(), "translationY",
                        new float[]{0.0F});
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator finishedAnimator) {
                        SceneScreen sceneScreen = Launcher.this.getSceneScreen();
                        // The content under the scene is made invisible only once the slide has
                        // finished.
                        Launcher.this.screenContent.setVisibility(View.INVISIBLE);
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
        // A null style restores the normal content, visible and not shifted.
        if (freeStyle == null) {
            this.dismissOverlay();
            this.screenContent.setVisibility(View.VISIBLE);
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
        // The map is published at once; checkKeyMap runs on a background scheduler and its result
        // or error comes back through the callbacks.
        this.popupManager.itemsByKey = keyMap;
        Observable.fromCallable((Callable<Boolean>) () -> updateShortcutsMode(keyMap, key)).subscribeOn(Schedulers.io())
                .subscribe((Consumer<Boolean>) checked -> onBooleanChanged(checked),
                        (Consumer<Throwable>) error -> logShortcutError(error));
    }

    /** The loader's (and a package's changed shortcuts') whole deep-shortcut map: every app's mode is rebuilt. */
    @Override
    public final void bindDeepShortcutMap(MultiHashMap<ComponentKey, String> deepShortcutMap, LauncherModel model) {
        bindKeyMap(deepShortcutMap, null);
    }

    /** A pinned shortcut the system still has, as the loader found it on user unlock. */
    @Override
    public final void bindDeepShortcut(DeepShortcutInfo shortcut, boolean enabled) {
        updateDeepShortcut(shortcut, enabled);
    }

    /** A pinned shortcut the system no longer has leaves the screen. */
    @Override
    public final void unbindItem(ShortcutInfo2 shortcut) {
        removeDeepShortcut(shortcut);
    }

    public final void removeGadget(ItemInfo item) {
        // Only item type 5 is handled; other types are ignored.
        if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_GADGET) {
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
                // Stopped before destroyed, after it has left the gadgets list.
                found.onStop();
                found.onDestroy();
                int appWidgetId = ((GadgetInfo) item).appWidgetId;
                // -1 means no app widget id was allocated, so there is nothing to free.
                if (appWidgetId != -1) {
                    this.appWidgetHost.deleteAppWidgetId(appWidgetId);
                }
            }

            // The view is removed even when no matching gadget object was found.
            this.workspace.removeItemView(item);
        }

    }

    public final void addItemToScreen(ItemInfo item, int cellX, boolean deferred, Runnable onAdded) {
        item.container = LauncherSettings.Favorites.CONTAINER_HOTSEAT;
        item.screenId = -1L;
        item.cellX = cellX;
        item.cellY = -1;
        // The hotseat is used only while its screen count is within the device limit and it
        // accepts this item type.
        if (this.hotSeats.getScreenCount() <= DeviceConfig.getHotseatScreenLimit() && HotSeats.canAccept(item)) {
            if (item.id == -1L) {
                badgeRefresher.addItemToDatabase(this, item);
            }

            this.addItem(item, true);
            if (onAdded != null) {
                onAdded.run();
            }

        } else {
            if (deferred) {
                this.pendingItems.add(item);
            } else {
                // Falls back to workspace container -100 at screen -1, cell 0,0; addItemAt
                // relocates it when that cell cannot take the item.
                this.addItemAtPosition(item, -1L, LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, 0, onAdded);
            }

        }
    }

    public final void addItemAtPosition(ItemInfo item, long screenId, long container, int cellX, int cellY,
                                        Runnable onAdded) {
        this.addItemAt(item, screenId, container, cellX, cellY, false, onAdded);
    }

    public final void addItemAt(final ItemInfo item, final long screenId, final long container, final int cellX,
                                final int cellY, final boolean deferred, final Runnable onAdded) {
        // The retry re-enters with the original arguments, not the relocated ones, so a later
        // attempt starts again from the requested cell.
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
        // Snapshot taken before any relocation so isSamePosition can choose between a move and an
        // in-place modify below.
        ItemInfo original = item.copy();
        if (!this.workspace.canPlaceItem(item)) {
            if (deferred) {
                this.pendingItems.add(item);
                return;
            }

            // The retry runnable is passed along so the workspace can call back later when no cell
            // is free yet.
            Workspace.VacantPosition position = this.workspace.findVacantPosition(item, retry);
            if (position == null) {
                // No place anywhere: the item is dropped from the database rather than left
                // without a position.
                LauncherModel.deleteItemFromDatabase(this, item);
                return;
            }

            // Long.MAX_VALUE marks a placement that will be retried later
            if (position.screenId == Long.MAX_VALUE) {
                return;
            }

            item.cellX = position.cellX;
            item.cellY = position.cellY;
            item.screenId = position.screenId;
            // A relocated item always ends up on the workspace container, whatever container was
            // requested.
            item.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
            item.lastUpdateTime = DeviceConfig.getUpdateTime();
        }

        // An id of -1 means the item has no database row yet, so it is inserted instead of moved.
        if (item.id == -1L) {
            badgeRefresher.addItemToDatabase(this, item);
        } else if (!isSameCellPosition(item, original)) {
            LauncherModel.moveItemInDatabase(this, item, item.container, item.screenId, item.cellX, item.cellY);
        } else {
            LauncherModel.updateItemInDatabase(this, item);
        }

        // Gadgets and app widgets need their own binding paths; every other item type goes through
        // addItem.
        if (item instanceof GadgetInfo) {
            this.addGadget((GadgetInfo) item, false);
        } else if (item instanceof LauncherAppWidgetInfo) {
            this.bindAppWidget((LauncherAppWidgetInfo) item);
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

    public final void collectShortcuts(String packageName, int userId, HashMap<String, ShortcutInfo2> result) {
        synchronized (this.workspaceItems) {
            ArrayList<ShortcutInfo2> items = new ArrayList<>(this.workspaceItems);

            for (int index = items.size() - 1; index >= 0; --index) {
                ShortcutInfo2 shortcut = items.get(index);
                // Type 14 marks the same deep shortcuts updated in updateDeepShortcut. Items
                // sharing a shortcut id overwrite each other, and the walk is over a HashSet copy,
                // so which one wins is not defined.
                if (shortcut.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT && shortcut.getUserId() == userId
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
                workspace.screenIdList.add(Long.valueOf(screen.screenId));
                workspace.screenTypeMap.put(screen.screenId, screen.screenType);
                screenOrders.add(Integer.valueOf(screen.screenOrder));
            }

            workspace.addScreens(screenOrders);
            // The default screen is read from the workspace preferences first, then from the
            // default shared preferences, and the result is written back.
            workspace.defaultScreenId = getWorldReadablePreferences()
                    .getLong("pref_default_screen", -1L);
            if (workspace.defaultScreenId == -1L) {
                workspace.defaultScreenId = PreferenceManager.getDefaultSharedPreferences(workspace.getContext())
                        .getLong("pref_default_screen", -1L);
                workspace.setDefaultScreenId(workspace.defaultScreenId);
            }

            // A default that is not among the loaded screens falls back to the first screen; with
            // no screens it is left as it is.
            if (!workspace.screenIdList.contains(workspace.defaultScreenId) && workspace.screenIdList.size() > 0) {
                workspace.defaultScreenId = workspace.screenIdList.get(0).longValue();
                workspace.setDefaultScreenId(workspace.defaultScreenId);
            }

            workspace.setCurrentScreenById(workspace.defaultScreenId);
        }

        // Runs even when screens is null, hiding every screen that has no content.
        for (int index = 0; index < this.workspace.getScreenCount(); ++index) {
            long screenId = this.workspace.getScreenIdByIndex(index);
            if (!this.workspace.hasScreenContent(screenId)) {
                this.workspace.getCellLayoutAt(index).setVisibility(View.GONE);
            }
        }

    }

    @Override
    public final void handleAppsChanged(ArrayList<PackageChanges.RemovedPackage> removedPackages,
                                        ArrayList<ShortcutInfo2> addedShortcuts, Intent intent) {
        boolean packageAdded;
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

            // Works on a copy, walked backwards, so removeShortcutFromList can change
            // workspaceItems without upsetting this loop.
            for (int index = items.size() - 1; index >= 0; --index) {
                ShortcutInfo2 shortcut = items.get(index);
                for (PackageChanges.RemovedPackage removed : removedPackages) {
                    boolean matches;
                    if (removed.packageName.equals(shortcut.getPackageName())
                            && removed.user.equals(shortcut.getUser())) {
                        // Item type 0 keeps its database row, and so does any item of a package
                        // that is only being replaced.
                        if (shortcut.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && !removed.isReplacing) {
                            LauncherModel.deleteItemFromDatabase(this, shortcut);
                        }
                        // Preset apps survive a replace; every other match goes on to be removed
                        // or marked.
                        matches = !shortcut.isPresetApp() || !removed.isReplacing;
                    } else {
                        matches = false;
                    }

                    if (!matches) {
                        continue;
                    }

                    // A package still being updated only flags its shortcuts, so their icons stay
                    // in place.
                    if (LauncherUtils2.isPackageUpdating(removed.packageName, this)) {
                        shortcut.isUpdating = true;
                    } else {
                        Log.i("Launcher", "remove icon when bind apps removed: " + removed.packageName);
                        boolean deleteItem = !shortcut.isRestored && !removed.isSilent;
                        String packageName = shortcut.getPackageName();
                        // Kept packages, the default home package and components still present in
                        // the launcher lose their view but keep their database row.
                        if (PackageStateUtils.isStkPackage(packageName)
                                || HomeIntentFactory.isDefaultHomePackage(this, packageName)
                                || shortcut.intent != null
                                && isComponentInLauncher(shortcut.intent.getComponent(), shortcut.getUser())) {
                            deleteItem = false;
                        }

                        this.removeShortcutFromList(shortcut, addedShortcuts, deleteItem, packageAdded);
                    }
                    // Only the first removed package that matches a shortcut is applied to it.
                    break;
                }
            }

            HashSet<String> packages = new HashSet<>();

            for (int index = 0; index < removedPackages.size(); ++index) {
                // Replaced packages keep their widgets; only packages that are really gone are
                // passed on.
                if (!removedPackages.get(index).isReplacing) {
                    packages.add(removedPackages.get(index).packageName);
                }
            }

            this.removeWidgetsForPackages(packages);
        }

        this.bindAppsAdded(addedShortcuts);
    }

    @Override
    public final void bindAppsChanged(ArrayList<PackageChanges.RemovedPackage> removedPackages,
                                      ArrayList<AppInfo> addPackages, ArrayList<ShortcutInfo2> addedShortcuts,
                                      Intent intent) {
        Log.d("Launcher", "bindAppsChanged removedPackages:" + removedPackages.toString());
        Log.d("Launcher", "bindAppsChanged appsAddedLater:" + addPackages.toString());
        Log.d("Launcher", "bindAppsChanged addedShortcuts:" + addedShortcuts.toString());
        // The whole rebind runs under the model lock so loader work cannot interleave with it.
        synchronized (this.badgeRefresher.lock) {
            // Any drag and any pending shortcuts are dropped first so nothing still refers to
            // items about to go.
            this.dragController.cancelDrag();
            this.clearPendingShortcuts();
            CellLayout curCellLayout = this.workspace.getCurrentCellLayout();
            if (curCellLayout != null)
                curCellLayout.clearDragState();
            ArrayList<AppInfo> foundAppInfos = new ArrayList<>();
            Iterator<PackageChanges.RemovedPackage> removedIterator = removedPackages.iterator();
            while (removedIterator.hasNext()) {
                PackageChanges.RemovedPackage removedPackage = removedIterator.next();
                // The cache snapshot is taken again for each removed package.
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
            // The updating flags stay set only while the bind calls below run, then are cleared.
            applyToItems(addPackages, true);
            applyToItems(addedShortcuts, true);
            applyAppsChanges(foundAppInfos, addPackages, intent);
            this.handleAppsChanged(removedPackages, addedShortcuts, intent);
            applyToItems(addPackages, false);
            applyToItems(addedShortcuts, false);
            AppDataStorage.INSTANCE.onAppsChanged(removedPackages);
            return;
        }
    }

    public final void removeWidgetsForPackages(HashSet<String> packages) {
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
                    if (packages.contains(widgetInfo.providerName.getPackageName())) {
                        LauncherModel.deleteItemFromDatabase(this, widgetInfo);
                        // Removing through the iterator keeps appWidgetInfos in step while it is
                        // walked.
                        iterator.remove();
                        this.workspace.removeWidget(widgetInfo);
                    }
                }
            }
        }
    }

    public final void runOrBindItems(final Set<PackageUserKey> keys, final Map<PackageUserKey, BadgeInfo> badges) {
        Launcher launcher = this;
        Runnable runnable = () -> {
            launcher.applyItemsToViews(keys, badges);
        };
        // Runs at once when the runnable cannot be queued.
        if (!this.queueRunnable(runnable)) {
            runnable.run();
        }

    }

    public final void removeTogglesView(boolean animate) {
        if (this.togglesSelectView != null) {
            if (this.hasSceneScreen()) {
                this.getSceneScreen().onTogglesViewRemoved(animate);
            }

            this.dragLayer.removeView(this.togglesSelectView);
            this.togglesSelectView = null;
        }

    }

    public final void markIconSelected(boolean selected, ShortcutInfo2 shortcut) {
        if (shortcut != null) {
            ViewGroup group = null;
            // Container -100 maps to the workspace and any container other than -101 to the open
            // folder; -101 throws.
            if (shortcut.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                group = this.workspace;
            } else if (shortcut.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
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
                shortcut.getIconView().setSelectState(selected);

                this.dropTargetBar.updateForItems(this.getItemsArray());
                this.defaultStateObserver.trigger();
            }
        }
    }

    public final void showAppsView(boolean animated, boolean fromUser) {
        this.enterDrawer(Launcher.State.APPS, animated, fromUser);
    }

    public final void groupIconsIntoFolder(ShortcutInfo2[] shortcuts, DragSource[] sources) {
        if (shortcuts != null && shortcuts.length != 0) {
            this.moveShortcutsToTarget(null, true, null, shortcuts, sources);
            // Selected icons are removed before the vacant cell is looked up, so their freed cells
            // can be chosen.
            this.workspace.removeSelectedIcons();
            int[] cell = this.workspace.getVacantCellForFolder();
            if (cell != null) {
                FolderIcon folderIcon = this.addFolder(this.workspace.getCurrentScreenId(), cell[0], cell[1]);
                // Laid out at once so the folder icon has a size before it is shown and receives
                // the drop.
                this.performLayoutNow(folderIcon);
                this.workspace.showFolderIcon(folderIcon);
                this.dragController.drop((DropTarget) folderIcon);
            }

            // Logged even when no vacant cell was found and no folder was made.
            AnalyticsEvent.create("New_Folder").put("type", "group_up").commit();
        }
    }

    public final void closeHideAppsView(boolean z) {
        // State 7 is set first in both cases. Only z=false reopens container 1 with the verify
        // flag.
        setState(7, null);
        if (z) {
            loadPendingCount();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_close_hide_apps_verify", true);
        this.hideAppsPlaceHolder.showContainer(1, bundle);
    }

    final void setErrorBarVisibility(int messageId) {
        this.errorBar.showError(messageId);
    }

    @Override
    protected final void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextUtils.wrap(context));
    }

    final void restoreGadgets(final Context context) {
        context.getContentResolver();
        // Runs on the workspace's queue. Views are removed before their database rows are deleted.
        Runnable r2 = new Runnable() {
            @Override
            public final void run() {
                ArrayList gadgetInfos = findGadgetInfos(Launcher.this, 14);
                Launcher.this.removeGadgets(gadgetInfos);
                for (GadgetInfo gadgetInfo : (ArrayList<GadgetInfo>) gadgetInfos) {
                    LauncherModel.deleteItemFromDatabase(context, gadgetInfo);
                }
            }
        };
        this.workspace.post(r2);
    }

    public final FolderIcon getFolderIcon(ShortcutInfo2 shortcutInfo2) {
        return findFolderIcon(getFolderForItem(shortcutInfo2));
    }

    public final FolderInfo getFolder(long folderId) {
        return this.folderInfos.get(Long.valueOf(folderId));
    }

    final boolean closeFolderAnimated(boolean animate) {
        // Does nothing during a drag. This method always returns false.
        if (isInDragMode()) {
            return false;
        }
        if (this.folderCling.isOpened) {
            this.isBackHomeCancelled = true;
            if (this.folderOpening) {
                // A folder that is still opening has its pending callbacks flushed before the
                // close begins.
                flushPendingCallbacks();
            }
            ShortcutIcon.setEnableLoadingAnim(false);
            setFolderVisible(true);
            this.folderCling.onClose(animate);
            // Cancels any running folder animation so the close starts from 1 instead of a mid-way
            // value.
            this.folderAnimator.cancel();
            if (animate) {
                this.folderAnimator.setDuration(Folder.ANIMATION_DURATION);
                this.folderAnimator.setFloatValues(new float[]{1.0f, 0.0f});
                this.folderAnimator.setInterpolator(new SpringInterpolator());
                this.folderAnimator.start();
            } else {
                // Without animation, scale and alpha are reset at once to their end values.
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

    public final void postFolderUpdate(final FolderInfo folderInfo) {
        this.workspace.post(new Runnable() {
            @Override
            public final void run() {
                Launcher.this.openFolder(folderInfo);
            }
        });
    }

    public final void trackDeepShortcut(ShortcutInfo2 shortcutInfo2) {
        // workspaceItems is guarded by locking the set itself. Every access shown holds this lock.
        // Every shortcut on the home screen is tracked (updates from outside, icon refreshes and
        // badges look them up here). Being a set, re-adding an equal item has no effect.
        synchronized (this.workspaceItems) {
            this.workspaceItems.add(shortcutInfo2);
        }
    }

    @Override
    public final void updateShortcutIcons(ArrayList<String> packageNames) {
        // A null or empty package list is a no-op.
        if (packageNames != null && packageNames.size() != 0) {
            synchronized (this.workspaceItems) {
                // Works on a copy, but the lock is held for the whole loop, including icon
                // refreshes.
                ArrayList items = new ArrayList<>(this.workspaceItems);
                if (items.isEmpty()) {
                    return;
                }
                for (int size = items.size() - 1; size >= 0; size--) {
                    ShortcutInfo2 shortcutInfo2 = (ShortcutInfo2) items.get(size);
                    // Only item types 0 and 11 from the listed packages are reset and redrawn.
                    if (packageNames.contains(shortcutInfo2.getPackage()) && (shortcutInfo2.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || shortcutInfo2.itemType == 11)) {
                        shortcutInfo2.reset();
                        ShortcutIcon icon = shortcutInfo2.getIcon();
                        if (icon != null) {
                            icon.updateInfo(this, shortcutInfo2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void removeDeepShortcut(ShortcutInfo2 shortcutInfo2) {
        // Only type 14 items are removed through this path.
        if (shortcutInfo2.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
            removeShortcutFromList(shortcutInfo2, null, true, false);
        }
    }

    public final void removeFromAllApps(ShortcutInfo2 shortcutInfo2) {
        this.allAppsItems.remove(shortcutInfo2);
        PredictiveAppProvider.getInstance().removeRecentApp(shortcutInfo2.getComponentKey());
    }

    public final void removeGadgetsByType(int gadgetId) {
        // Iterates over a copy because matching gadgets are removed from this.gadgets inside the
        // loop.
        for (Gadget gadget : new ArrayList<>(this.gadgets)) {
            GadgetInfo gadgetInfo = (GadgetInfo) gadget.getTag();
            if (gadgetInfo.gadgetId == gadgetId) {
                CellLayout cellLayout = this.workspace.getCellLayout(gadgetInfo.screenId);
                // A gadget whose screen has no CellLayout is left in place.
                if (cellLayout != null) {
                    cellLayout.removeView(gadget);
                    this.gadgets.remove(gadget);
                    gadget.release();
                    addItem(gadgetInfo, false);
                }
            }
        }
    }

    final void fillEmptyCells(final ItemInfo itemInfo) {
        Log.d("Launcher", "Start filling empty cell");
        if (DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn()) {
            this.workspace.post(new Runnable() {
                @Override
                public final void run() {
                    // The fill runs later on the workspace's queue. It is dropped, not retried, if
                    // a drag has started by then.
                    if (Launcher.this.dragController.isDragging()) {
                        Log.d("Launcher", "Fail to fill empty cell, because it is dragging now.");
                        return;
                    }
                    // isDragging stays set while cells are being moved and is cleared at the end
                    // of the pass.
                    Launcher.this.isDragging = true;
                    Workspace workspace = Launcher.this.workspace;
                    ItemInfo emptyItem = itemInfo;
                    Log.d("Launcher.Workspace", "Start filling empty cell auto.");
                    CellLayout screenLayout = workspace.getScreenLayout(workspace.getScreenIndex(emptyItem.screenId));
                    if (screenLayout != null) {
                        int cellX = emptyItem.cellX;
                        int cellY = emptyItem.cellY;
                        Log.d("Launcher.CellLayout", String.format("Start filling empty cell auto on cellX=%d,cellY=%d with mHCells=%d,mVCells=%d", new Object[]{Integer.valueOf(cellX), Integer.valueOf(cellY), Integer.valueOf(screenLayout.cellCountX), Integer.valueOf(screenLayout.cellCountY)}));
                        // The fill runs only when the cell is inside the grid and still empty.
                        // Otherwise nothing is moved.
                        if (cellX < screenLayout.cellCountX && cellY < screenLayout.cellCountY && screenLayout.cells[cellX][cellY] == null) {
                            screenLayout.resetOccupancy();
                            // Shift every later 1x1 item one slot back into the gap.
                            int gapIndex = screenLayout.positionToIndex(cellX, cellY);
                            // gapIndex is the current gap and scanIndex scans every later index in
                            // row-major order. Each 1x1 item found is moved into the gap, and its old slot
                            // becomes the new gap. Larger items stay put and the gap waits for the
                            // next 1x1 item. Example: with a gap at 5 and 1x1 items at 6 and 7,
                            // item 6 moves to 5, then item 7 moves to 6, leaving 7 empty.
                            int scanIndex = gapIndex + 1;
                            while (scanIndex < screenLayout.cellCount) {
                                screenLayout.indexToPosition(scanIndex, screenLayout.tempPosition);
                                View view = screenLayout.cells[screenLayout.tempPosition[0]][screenLayout.tempPosition[1]];
                                if (view != null && (view.getTag() instanceof ItemInfo)) {
                                    ItemInfo movedItem = (ItemInfo) view.getTag();
                                    if (movedItem.spanX <= 1 && movedItem.spanY <= 1) {
                                        // The cells array is edited directly and item coordinates
                                        // are updated in place. updateOccupancy afterwards
                                        // rebuilds occupancy from the result.
                                        screenLayout.cells[screenLayout.tempPosition[0]][screenLayout.tempPosition[1]] = null;
                                        screenLayout.indexToPosition(gapIndex, screenLayout.tempPosition);
                                        Log.d("Launcher.CellLayout", String.format("Move item from (%d,%d) to (%d,%d)", new Object[]{Integer.valueOf(movedItem.cellX), Integer.valueOf(movedItem.cellY), Integer.valueOf(screenLayout.tempPosition[0]), Integer.valueOf(screenLayout.tempPosition[1])}));
                                        movedItem.cellX = screenLayout.tempPosition[0];
                                        movedItem.cellY = screenLayout.tempPosition[1];
                                        LauncherModel.updateItemInDatabase(Launcher.this, movedItem);
                                        screenLayout.cells[screenLayout.tempPosition[0]][screenLayout.tempPosition[1]] = view;
                                        gapIndex = scanIndex;
                                    }
                                }
                                scanIndex++;
                            }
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
    public final void applyTheme() {
        onWallpaperColorModeChanged();
    }

    @Override
    public final void onWallpaperColorModeChanged() {
        Intent intent = new Intent("miui.intent.action.MINUS_SCREEN_WALLPAPER");
        intent.putExtra("WALLPAPER_COLOR_MODE", ThemeUtils.getWallpaperColorMode());
        // A local broadcast reaches only receivers in this process.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public final void bindItem(ItemInfo itemInfo) {
        // Every desktop item (container -100) is recorded here, not just widgets.
        if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            this.appWidgetInfos.add(itemInfo);
        }
        if (itemInfo instanceof FolderInfo) {
            // Folders are registered by id as they are bound. A shortcut is only put into its
            // folder if that folder was bound earlier; otherwise it falls through to addItemAt.
            this.folderInfos.put(Long.valueOf(itemInfo.id), (FolderInfo) itemInfo);
        }
        if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            // Hotseat items are placed by cellX alone.
            addItemToScreen(itemInfo, itemInfo.cellX, true, null);
        } else if (!(itemInfo instanceof ShortcutInfo2) || !hasFolder(itemInfo.container)) {
            addItemAt(itemInfo, itemInfo.screenId, itemInfo.container, itemInfo.cellX, itemInfo.cellY, true, null);
        } else {
            ShortcutInfo2 shortcutInfo2 = (ShortcutInfo2) itemInfo;
            FolderInfo folderForItem = getFolderForItem(shortcutInfo2);
            if (folderForItem != null) {
                folderForItem.addItemWithRank(shortcutInfo2, false);
                // Adding to the folder also writes the item back to the database.
                LauncherModel.updateItemInDatabase(this, itemInfo);
                trackDeepShortcut(shortcutInfo2);
            }
        }
    }

    @Override
    public final void bindItems(ArrayList<ItemInfo> arrayList) {
        // Items are ignored while the workspace view does not exist.
        if (this.workspace != null) {
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                bindItem(arrayList.get(i));
            }
        }
    }

    @Override
    public final void bindAllApplications(ArrayList<AppInfo> arrayList) {
        updateComponentKeyMap(arrayList, true);
        this.allAppsItems.clear();
        Iterator<AppInfo> it = arrayList.iterator();
        while (it.hasNext()) {
            AppInfo appInfo = it.next();
            // allAppsItems keeps only entries of type 4, while updateAllApps still receives the
            // full list.
            if (appInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
                this.allAppsItems.add(appInfo);
            }
        }
        // If queueRunnable does not take gadgetRunnable, the list is applied at once. Otherwise
        // gadgetRunnable later refreshes from getCacheSnapshot.
        if (!queueRunnable(this.gadgetRunnable)) {
            updateAllApps(arrayList);
        }
    }

    // Re-binds the restored widgets of a package once their provider is installed.
    @Override
    public final void restorePaiWidgets(String packageName) {
        // The pref flag gates all work. If it is set but no flagged widget remains, it is cleared
        // so later calls return early.
        boolean paiWidgetLoading = DefaultPrefManager.sInstance.getPaiWidgetLoading();
        String tag = "Launcher";
        boolean needPai = false;
        if (paiWidgetLoading) {
            for (ItemInfo itemInfo : this.appWidgetInfos) {
                if ((itemInfo instanceof LauncherAppWidgetInfo) && ((LauncherAppWidgetInfo) itemInfo).isFlagged()) {
                    needPai = true;
                    break;
                }
            }
            if (!needPai) {
                Log.i(tag, "no restore widget. Set it load pai false.");
                DefaultPrefManager.sInstance.setPaiWidgetLoading(false);
            }
        }
        if (!needPai) {
            Log.i(tag, "no need to pai. return!");
            return;
        }
        ArrayList<LauncherAppWidgetInfo> arrayList = new ArrayList<>();
        for (ItemInfo next : this.appWidgetInfos) {
            if (next instanceof LauncherAppWidgetInfo) {
                LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) next;
                // Only flagged widgets whose provider belongs to this package are collected, each
                // once.
                if (packageName.equals(launcherAppWidgetInfo.providerName.getPackageName()) && launcherAppWidgetInfo.isFlagged() && !arrayList.contains(launcherAppWidgetInfo)) {
                    arrayList.add(launcherAppWidgetInfo);
                }
            }
        }
        if (arrayList.isEmpty()) {
            Log.i(tag, "widgetInfoList is empty..  return !!");
            return;
        }
        List<AppWidgetProviderInfo> installedProviders = this.appWidgetManager.getInstalledProviders();
        for (LauncherAppWidgetInfo widgetInfo : arrayList) {
            // Each widget is deleted from the database and removed from the list and the workspace
            // before rebinding. If no installed provider matches or binding fails, the widget
            // stays removed.
            LauncherModel.deleteItemFromDatabase(this, widgetInfo);
            this.appWidgetInfos.remove(widgetInfo);
            this.workspace.removeWidgetView(widgetInfo);
            for (AppWidgetProviderInfo appWidgetProviderInfo : installedProviders) {
                if (appWidgetProviderInfo.provider.equals(widgetInfo.providerName)) {
                    Log.i(tag, "update pai widget. Info" + widgetInfo.providerName);
                    if (com.miui.home.launcher.util.platform.WidgetBinder.bindWidget(this, widgetInfo.appWidgetId, widgetInfo.providerName)) {
                        // Clears flag bit 8 only after a successful bind. The view is re-added and
                        // the model updated only while badgeRefresher is non-null.
                        widgetInfo.flags &= ~8;
                        if (this.badgeRefresher != null) {
                            bindAppWidget(widgetInfo);
                            LauncherModel.updateItemInDatabase(this, widgetInfo);
                        }
                    }
                    // Stops at the first installed provider with the same component.
                    break;
                }
            }
        }
    }

    public final boolean flingDragLayer(float anchorX, float anchorY) {
        return this.dragLayer.fling(anchorX, 0.0f, anchorY, 0.0f);
    }

    public final boolean animateDragLayerReturn(float targetAnchorX, float targetAnchorY) {
        DragLayer dragLayer = this.dragLayer;
        // Each delta is the distance from the target (targetAnchorX, 0, targetAnchorY, 0) to the
        // current anchor or offset. The animator runs from 1 to 0, so values move from their current
        // position to the target. Example: anchorX 100 and targetAnchorX 40 give deltaAnchorX = -60,
        // so anchorX goes from 100 at progress 1 to 40 at progress 0.
        float deltaAnchorX = targetAnchorX - dragLayer.anchorX;
        float deltaOffsetX = 0.0f - dragLayer.offsetX;
        float deltaAnchorY = targetAnchorY - dragLayer.anchorY;
        float deltaOffsetY = 0.0f - dragLayer.offsetY;
        // If all four deltas are zero, nothing animates and false is returned.
        if (deltaAnchorX == 0.0f && deltaOffsetX == 0.0f && deltaAnchorY == 0.0f && deltaOffsetY == 0.0f) {
            return false;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f});
        animator.addUpdateListener(animation -> {
            float progress = (Float) animation.getAnimatedValue();
            dragLayer.anchorX = targetAnchorX - (deltaAnchorX * progress);
            dragLayer.offsetX = 0.0f - (deltaOffsetX * progress);
            dragLayer.anchorY = targetAnchorY - (deltaAnchorY * progress);
            dragLayer.offsetY = 0.0f - (deltaOffsetY * progress);
            dragLayer.invalidate();
        });
        animator.start();
        return true;
    }

    public final boolean hasFolder(long folderId) {
        return this.folderInfos.containsKey(Long.valueOf(folderId));
    }

    public final FolderIcon findFolderIcon(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return null;
        }
        // Only desktop (-100) and hotseat (-101) folders have an icon. Other containers give null.
        if (folderInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            return (FolderIcon) this.workspace.findViewWithTag(folderInfo);
        }
        if (folderInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            return (FolderIcon) this.hotSeats.getFolderView(folderInfo);
        }
        return null;
    }

    public final void setFolderVisible(boolean visible) {
        if (isFolderShowing()) {
            this.folderCling.setVisible(visible);
        }
    }

    public final boolean hasGadgetOfType(int gadgetId) {
        for (Gadget tag : this.gadgets) {
            if (((GadgetInfo) tag.getTag()).gadgetId == gadgetId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // All key events are dropped while a transition blocks input.
        if (isTransitionBlocked()) {
            return false;
        }
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = keyEvent.getKeyCode();
            // Home key down and an uncanceled Home up are consumed, so Home never reaches the
            // activity's default handling.
            if (keyCode == KeyEvent.KEYCODE_HOME) {
                return true;
            }
            // Volume-down prints a state dump only in debug mode with the system property set to a
            // nonzero value. That branch dereferences badgeRefresher.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && LauncherUtils2.isDebugMode() && MiuiSettingsUtils.getIntFromSystemProperties("debug.launcher2.dumpstate", 0) != 0) {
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
        } else if (keyEvent.getAction() == KeyEvent.ACTION_UP && !keyEvent.isCanceled() && keyEvent.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Touches are dropped during a blocked transition or when no launcher is registered with
        // MainApplication.
        if (isTransitionBlocked() || MainApplication.getLauncher() == null) {
            return false;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public final void dump(String prefix, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] args) {
        super.dump(prefix, fileDescriptor, printWriter, args);
        try {
            printWriter.println("poco --- Launcher loaded itemtype 14 deepshortcut: ");
            // Snapshot is taken under the workspaceItems lock. Only type 14 items are printed.
            synchronized (this.workspaceItems) {
                ArrayList arrayList = new ArrayList<>(this.workspaceItems);
                for (int size = arrayList.size() - 1; size >= 0; size--) {
                    ShortcutInfo2 shortcutInfo2 = (ShortcutInfo2) arrayList.get(size);
                    if (LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT == shortcutInfo2.itemType) {
                        printWriter.println(" " + shortcutInfo2.getPackage() + " " + shortcutInfo2.getIntentUri() + " " + shortcutInfo2.getUserId());
                    }
                }
            }
            printWriter.println("poco --- Launcher totalShortcuts: ");
            UserManagerCompat instance = UserManagerCompat.getInstance(this);
            for (UserHandle userHandle : instance.getUserProfiles()) {
                // Profiles that are still locked are skipped when listing system shortcuts.
                if (instance.isUserUnlocked(userHandle)) {
                    for (DeepShortcutInfo deepShortcutInfo : DeepShortcutManager.getInstance(this).queryShortcuts(userHandle)) {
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
    public final void onDragStart2(DragGroup dragGroup) {
        // Only single-view drags that carry drag info change state.
        if (dragGroup != null && dragGroup.dragViews.length == 1) {
            if (dragGroup.getCurrentDragInfo() == null) {
                return;
            }
            // A drag from the drawer leaves it for the home screen, where the item is dropped.
            if (dragGroup.getCurrentDragSource() == this.allAppsContainer) {
                exitToWorkspace(true);
            }
            if (isNotOverlayState()) {
                // Hotseat items (container -101) and screens of type 2 never switch to state 10.
                // When the lock-screen-cells switch is on, that path enables locked cells instead.
                if (dragGroup.getCurrentDragInfo().container != LauncherSettings.Favorites.CONTAINER_HOTSEAT && this.workspace.getCurrentScreenType() != 2 && isInWidgetsState() && !this.workspace.isScrolling()) {
                    if (DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn()) {
                        LauncherUtils2.enableLockScreenCells(this);
                        return;
                    }
                    setState(10, null);
                }
                return;
            }
            // State 7 becomes 9 for the drag. onDragEnd returns only 9 to 7.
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
                // Badge texts are summed over a set copy of the folder's items. Placeholders and
                // texts that are not integers, including null, add nothing. Example: "3", "2" and
                // "" give 5.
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
                // A total of 0 clears the badge rather than showing "0".
                if (i == 0) {
                    findFolderIcon.setMessage(null, true);
                } else {
                    findFolderIcon.setMessage(String.valueOf(i), true);
                }
            }
        }
    }

    public final void switchToState(int newState) {
        setState(newState, null);
    }

    public final SharedPreferences getWorldReadablePreferences() {
        return SystemUtil.getNormalBaseContext().getSharedPreferences(getPackageName() + "_world_readable_preferences", LauncherConstants.MODE_WORLD_READABLE);
    }

    /**
     * The drag is cancelled first, so a removed item cannot be dropped back while dragging.
     * Removal then runs in four passes: folders, workspace cells, hotseat and bindings. A positive
     * container id means the item sits inside a folder.
     */
    public final void removeItems(ArrayList<ShortcutInfo2> list) {
        this.dragController.cancelDrag();
        for (ShortcutInfo2 shortcutInfo : list) {
            if (shortcutInfo.container > 0L) {
                FolderInfo folderForItem = getFolderForItem(shortcutInfo);
                if (folderForItem != null) {
                    folderForItem.removeItemById(shortcutInfo.id);
                }
            }
        }

        Workspace workspace = this.workspace;
        for (ShortcutInfo2 shortcutInfo : list) {
            // Items whose screenId has no cell layout are skipped here, including the itemHelper
            // bookkeeping.
            CellLayout cellLayoutById = workspace.getCellLayout(shortcutInfo.screenId);
            if (cellLayoutById != null) {
                cellLayoutById.removeItemById(shortcutInfo.id);
                appWidgetInfos.remove((ItemInfo) shortcutInfo);
            }
        }

        HotSeats hotSeats = this.hotSeats;
        for (ShortcutInfo2 shortcutInfo : list) {
            // The hotseat is walked from the last index down, so removing a child does not shift
            // indices still to visit. The break stops after the first match, so one hotseat entry
            // is removed per item.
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
            removeItemFromBinding(shortcutInfo, false);
        }
    }

    /**
     * Calls are ignored while the container's animation has started, so enter and exit animations
     * never overlap. Visibility values are View constants: 0 visible, 4 invisible, 8 gone.
     */
    public final void showWidgetThumbnails(boolean show) {
        if (widgetThumbnailContainer.getAnimation() != null
                && widgetThumbnailContainer.getAnimation().hasStarted()) {
            return;
        }
        if (show) {
            widgetThumbnailContainer.setScreenType(workspace.getCurrentScreenType());
            widgetThumbnailContainer.getWidgetThumbnailView().updateAdapter();
            widgetThumbnailContainer.setVisibility(View.VISIBLE);
            widgetThumbnailContainer.startAnimation(enterAnimation);
            editingEntryThumbnail.setVisibility(View.GONE);
            workspace.setVisibility(View.GONE);
            if (editModeTopMenu != null) {
                editModeTopMenu.setVisibility(View.GONE);
            }
            workspace.onShowWidgetThumbnails();
            hotSeats.setVisibility(View.GONE);
            closeFolderAnimated(true);
            return;
        }
        widgetThumbnailContainer.startAnimation(animation);
        workspace.setVisibility(View.VISIBLE);
        // The top menu returns only while still in editing mode and the drop target bar is not
        // shown.
        if (editModeTopMenu != null && !dropTargetBar.isShowing() && isNotLoadingState()) {
            editModeTopMenu.setVisibility(View.VISIBLE);
        }
        showEditingThumbnailIfNeeded();
        // In editing mode the hotseat stays invisible rather than gone, so it keeps its layout
        // space.
        hotSeats.setVisibility(isNotLoadingState() ? 4 : 0);
    }

    public final void showTogglesSelectView() {
        // Created lazily and added once as a full-screen child, where -1 is MATCH_PARENT. Later
        // calls do nothing.
        if (togglesSelectView == null) {
            togglesSelectView = new TogglesSelectView(getApplicationContext(), this);
            dragLayer.addView(togglesSelectView, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    public final void showScreen(int screenIndex) {
        workspace.snapToScreen(screenIndex);
    }

    public final void removeGadgets(ArrayList<GadgetInfo> list) {
        dragController.cancelDrag();
        Workspace workspace = this.workspace;
        for (GadgetInfo gadgetInfo : list) {
            CellLayout layout = workspace.getCellLayout(gadgetInfo.screenId);
            if (layout != null) {
                layout.removeItemById(gadgetInfo.id);
                // Only 1x1 gadgets are removed from itemHelper; larger ones are only taken out of
                // the cell layout.
                if (gadgetInfo.spanX == 1 && gadgetInfo.spanY == 1) {
                    appWidgetInfos.remove(gadgetInfo);
                }
            }
        }
        for (GadgetInfo gadgetInfo : list) {
            removeGadget((ItemInfo) gadgetInfo);
        }
    }

    public final void setSystemBarsDark(boolean dark) {
        StatusBarHelper.applyDarkStyle(getWindow(), dark);
    }

    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public final void updateAppsInstallState(boolean pendingInstalled) {
        // The set is copied under its lock and the loop runs over the copy. The lock stays held
        // through the database updates below.
        synchronized (workspaceItems) {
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
                        // The bit ends up set when the app's ApplicationInfo carries the flag, or
                        // otherwise when pendingInstalled is false. The database is written only
                        // when the bit actually changes.
                        if ((applicationInfo.flags & 1073741824) != 0) {
                            flagged = true;
                        } else {
                            flagged = !pendingInstalled;
                        }
                        if (shortcutInfo2.isFlagSet() != flagged) {
                            if (flagged) {
                                shortcutInfo2.flags |= 1;
                            } else {
                                // Masking with -2 clears bit 0 only and keeps every other flag.
                                shortcutInfo2.flags &= -2;
                            }
                            shortcutInfo2.updateInDb();
                        }
                    }
                }
            }
        }
    }

    /**
     * Repeating the current state does nothing, so the animator is not restarted. One animator
     * serves both directions, 0 to 1 on open and 1 to 0 on close. Opening closes any folder first.
     */
    public final void setMenuShowing(boolean show) {
        if (menuShowing != show) {
            menuShowing = show;
            if (show) {
                closeFolderAnimated(true);
                launcherMenuContainer.setVisibility(View.VISIBLE);
                ((LauncherMenu) launcherMenu).updateCheckBoxes();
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
     * A force-touch layer shown over the old layout is dismissed after relayout.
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
     * Any queued rebuild is removed first, so repeated calls collapse into one. When the thumbnail
     * view is not attached, nothing runs and the queued task is dropped as well.
     */
    public final void postCacheRebuild(boolean immediate) {
        this.workspaceThumbnailView.removeCallbacks(this.cacheRebuildTask);
        if (this.workspaceThumbnailView.isAttached) {
            if (immediate) {
                this.cacheRebuildTask.run();
            } else {
                this.workspaceThumbnailView.post(this.cacheRebuildTask);
            }
        }
    }

    /**
     * Repeating the current state does nothing. Opening records the default screen index before
     * hiding the workspace. Closing does not hide the preview here; alphaAnimator takes it out.
     */
    public final void setDefaultPreviewShowing(boolean show) {
        if (this.defaultScreenPreview.isShowing != show) {
            this.defaultScreenPreview.setIsShowing(show);
            if (show) {
                this.defaultScreenIndex = this.workspace.getDefaultScreenIndex();
                this.workspace.setVisibility(View.GONE);
                this.editingEntryThumbnail.setVisibility(View.GONE);
                this.defaultScreenPreview.setVisibility(View.VISIBLE);
                this.defaultScreenPreview.startAnimation(this.enterAnimation);
                this.defaultScreenPreview.populateThumbnails(show);
                LauncherUtils2.announce(com.miui.home.R.string.announce_for_open_default_preview);
                return;
            }
            this.workspace.setVisibility(View.VISIBLE);
            showEditingThumbnailIfNeeded();
            this.alphaAnimator.start();
            LauncherUtils2.announce(com.miui.home.R.string.announce_for_close_default_preview);
        }
    }

    public final boolean isInDragMode() {
        return this.dropTargetBar.isDragging();
    }

    public final boolean isAnyOverlayActive() {
        return this.dropTargetBar.isDragging() || this.dropTargetBar.isAnimating()
                || isFolderShowing() || isTransitionBlocked();
    }

    /**
     * Returns true unless already in WORKSPACE with the workspace NORMAL. Even then, a running
     * all-apps transition is retargeted to the workspace. animateStateChange always runs. Event 32
     * is TYPE_WINDOW_STATE_CHANGED and is sent only when the state changed.
     */
    public final boolean exitToWorkspace(boolean animated) {
        boolean stateChanged;
        if (this.state == State.WORKSPACE
                && this.workspace.getState() == Workspace.State.NORMAL) {
            stateChanged = false;
        } else {
            stateChanged = true;
        }
        if (stateChanged || this.allAppsTransitionController.transitionAnimation.isRunning()) {
            AbstractFloatingView.closeAllOpenViews(this);
            this.workspace.setVisibility(View.VISIBLE);
            this.appsPageController.animateTo(this.state, this.workspace.getState(),
                    Workspace.State.NORMAL, animated);
        }
        animateStateChange(State.WORKSPACE);
        if (stateChanged) {
            getWindow().getDecorView().sendAccessibilityEvent(32);
        }
        return stateChanged;
    }

    public final boolean isFolderShowing() {
        // Null-safe: returns false before the folder cling exists.
        return folderCling != null && folderCling.isOpened;
    }

    final View getOpenFolderCling() {
        if (isFolderShowing()) {
            return folderCling;
        }
        return null;
    }

    public final ShortcutInfo2[] getItemsArray() {
        ShortcutInfo2[] shortcutInfo2Arr = new ShortcutInfo2[bindingMap.size()];
        bindingMap.keySet().toArray(shortcutInfo2Arr);
        return shortcutInfo2Arr;
    }

    final DragSource[] getFolderInfosArray() {
        DragSource[] dragSources = new DragSource[bindingMap.size()];
        bindingMap.values().toArray(dragSources);
        return dragSources;
    }

    /**
     * isTransitioning is cleared for every result. Request codes of 10000 and above are not
     * handled here: they are forwarded as a local broadcast carrying the data, request code and
     * result code. Result -1 is RESULT_OK and 0 is RESULT_CANCELED.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        new StringBuilder("onActivityResult requestCode: ").append(requestCode)
                .append(",resultCode: ").append(resultCode);
        isTransitioning = false;
        if (requestCode >= 10000) {
            Intent starter = new Intent("miui.intent.action.MINUS_SCREEN_ONRESUME_pocolauncher");
            starter.putExtra("reintentdata", intent);
            starter.putExtra("requestCode", requestCode);
            starter.putExtra("resultCode", resultCode);
            LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(starter);
            return;
        }
        if (requestCode == 1) {
            if (resultCode == -1) {
                addShortcutFromIntent(intent);
            } else {
                releaseBackgroundTask();
            }
        } else if (requestCode == 5) {
            if (resultCode == -1) {
                // Without a pending widget record this returns at once, before either
                // background-task release below.
                if (!(currentLoadingItem instanceof PendingAppWidgetInfo)) {
                    Log.d("Launcher",
                            "completeAddAppWidget error, mLastAddInfo isn't class(LauncherAppWidgetProviderInfo)");
                    return;
                }
                PendingAppWidgetInfo lastAddInfo = (PendingAppWidgetInfo) currentLoadingItem;
                int appWidgetId;
                // An intent without extras yields -1, which the check below rejects.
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
                    appWidgetId = lastAddInfo.appWidgetId;
                    Log.d("Launcher",
                            "completeAddAppWidget with mLastAddInfo appWidgetId=".concat(String.valueOf(appWidgetId)));
                }
                if (appWidgetId == -1) {
                    Log.d("Launcher", "completeAddAppWidget error, invalidate appWidgetId");
                } else {
                    LauncherAppWidgetInfo launcherInfo = new LauncherAppWidgetInfo(appWidgetId, lastAddInfo);
                    // A screenId of -1 means no screen was chosen, so the widget goes to the
                    // current screen through addItemAtPosition. Otherwise its host view is built,
                    // sized to the current cell rect and added directly.
                    if (lastAddInfo.screenId == -1L) {
                        addItemAtPosition(launcherInfo, this.workspace.getCurrentScreenId(),
                                LauncherSettings.Favorites.CONTAINER_DESKTOP, lastAddInfo.cellX, lastAddInfo.cellY, null);
                    } else {
                        this.badgeRefresher.addItemToDatabase(this, launcherInfo);
                        this.appWidgetInfos.add(launcherInfo);
                        launcherInfo.hostView = createAppWidgetView(appWidgetId,
                                lastAddInfo.providerInfo, launcherInfo);
                        applySearchWidgetOptions(this, lastAddInfo.providerInfo,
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
                releaseBackgroundTaskOnStop();
                return;
            }
            // On cancel, a widget id returned with the result is deleted from the host so it is
            // not left allocated.
            if (resultCode == 0 && intent != null) {
                int appWidgetId = intent.getIntExtra("appWidgetId", -1);
                if (appWidgetId != -1) {
                    this.appWidgetHost.deleteAppWidgetId(appWidgetId);
                }
            }
            releaseBackgroundTask();
        } else if (requestCode == 7) {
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
                SceneScreen screen = getSceneScreen();
                if (screen != null) {
                    screen.handleActivityResult(intent);
                }
            }
        } else if (requestCode == 1001) {
            // Ignored when the folder is no longer open.
            if (!folderCling.isOpened) {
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
            // Approval runs the stored launch; anything else discards it.
            if (resultCode == -1) {
                pendingLaunch.run();
            } else {
                pendingLaunch.reset();
            }
        } else if (requestCode == 1004) {
            if (resultCode == -1 && pendingBindRunnable != null) {
                // The widget bind is posted 200 ms later rather than run right away.
                handler.postDelayed(pendingBindRunnable, 200L);
            } else {
                releaseBackgroundTask();
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (overlayManager != null) {
            overlayManager.refreshWindowLayout();
        }
    }

    /**
     * The order of checks sets the back priority. Each handler consumes the press and returns;
     * only when none applies does the launcher reset touch state, hide the error bar and call
     * setState(7).
     */
    @Override
    public final void onBackPressed() {
        if (this.forceTouchLayer.isActive()) {
            this.forceTouchLayer.dismiss();
            return;
        }
        // Back is swallowed while a drag is in progress.
        if (this.dropTargetBar.isDragging()) {
            return;
        }
        if (this.widgetThumbnailContainer.getVisibility() != View.GONE) {
            showWidgetThumbnails(false);
            return;
        }
        if (this.hideAppsPlaceHolder.getVisibility() == View.VISIBLE) {
            this.hideAppsPlaceHolder.startHideAnimation();
            return;
        }
        if (this.defaultScreenPreview.getVisibility() != View.GONE) {
            setDefaultPreviewShowing(false);
            if (this.currentState == 7) {
                this.hotSeats.setVisibility(View.VISIBLE);
                this.fixedView.setVisibility(View.VISIBLE);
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
        if (this.launcherMenuContainer.getVisibility() == View.VISIBLE) {
            setMenuShowing(false);
            return;
        }
        if (hasSceneScreen() && getSceneScreen().handleBackPressed(false)) {
            return;
        }
        if (hasTogglesView()) {
            removeTogglesView(true);
            return;
        }
        // Inside the apps view every branch consumes the press. Leaving to the workspace is the
        // last resort.
        if (isAppsStateVisible()) {
            if (this.allAppsContainer.isCurrentPageAtTop()) {
                this.allAppsContainer.allAppsContentView.scrollToTop();
                return;
            }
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
                        if (contentView.currentPage == 1) {
                            contentView.selectView.switchToAllApps();
                        }
                    }
                }
                return;
            }
            if (this.allAppsContainer.isSearchResultVisible()) {
                AllAppsContainerView container = this.allAppsContainer;
                if (container.searchBarController != null) {
                    // With quick search open and results hidden, back first clears the query
                    // instead of leaving search.
                    if (BranchSearchManager.sInstance.isQuickSearchOpen()
                            && container.searchResultContainerView.resultRecyclerView.getVisibility() != View.VISIBLE) {
                        container.searchBarController.setQueryText("");
                        return;
                    }
                    container.searchBarController.exitSearch(true);
                }
                return;
            }
            exitToWorkspace(true);
            return;
        }
        this.dragLayer.resetTouchState();
        this.errorBar.setHiding(false);
        setState(7, null);
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        // Every return path reports the click to SensorsData, so tracking stays complete. Clicks
        // do nothing else while a drag is active.
        draggedItem = null;
        if (dropTargetBar.isDragging()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // The page indicator, when the hotseat flag is on, or fixedView opens the apps view unless
        // it is already visible.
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
            allAppsContainer.searchBarController.hideKeyboard();
            if (((ShortcutInfo2) tag).needsNotificationTip && branchGuide != null && !workspace.isInEditMode()) {
                // the notification guide's "1": its dialog comes instead of the app
                branchGuide.dismissTips();
                branchGuide.showPermissionDialog(this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // In edit mode a tap selects or unselects the icon for the group and delete targets.
            if (workspace.isInEditMode()) {
                markIconSelected(!bindingMap.containsKey(tag), (ShortcutInfo2) tag);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // A click handled by the shortcut returns early; otherwise it falls through to the
            // common tracking call.
            if (((ShortcutInfo2) tag).handleClick(this, v)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
        } else if (tag instanceof FolderInfo) {
            postFolderUpdate((FolderInfo) tag);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Only acts when dark mode is supported. The system UI mode is recorded first, so the checks
     * after it see the new configuration.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (LauncherUtils2.supportsDarkMode()) {
            SystemUtil.setSystemUiMode(this);
            if (SystemUtil.isFollowSystemUiMode()
                    && SystemUtil.needToChangeColorWhenFollowSystem()) {
                needsRefresh = true;
                DrawerBackgroundUtils.setSystemNightMode();
            }
            if (SystemUtil.isSystemUiModeChanged()) {
                recreateLauncher();
                // After recreating, each bound widget host gets an options update with an empty
                // bundle, so its provider is told its options changed.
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
            if (overlayManager != null) {
                OverlayController overlayManager = this.overlayManager;
                OverlayController.onSystemUiModeChanged(this);
                // The overlay is reconnected only when a client already exists.
                if (overlayManager.overlayService != null) {
                    overlayManager.reconnect();
                }
            }
        }
    }

	/**
	 * Order matters here. isCreating is raised before anything else, and every early return below
	 * leaves the activity with no content view, receivers or loader.
	 */
	@Override
	public final void onCreate(Bundle bundle) {
		isCreating = true;
		Log.d("Launcher", "onCreate");
		// The field initializer already read the package name; this replaces it with the desired
		// home package before the foreign-package check.
		super.onCreate(bundle);
		this.homePackage = com.miui.home.launcher.util.Utilities.getDesiredHomePackage();
		Log.d("Launcher", "getDesiredHomePackage:" + this.homePackage);
		if (com.miui.home.launcher.util.Utilities.isForeignHomePackage(this.homePackage)) {
			return;
		}
		// Until the first-launch guide has been shown, this instance only hands off to
		// SplashActivity and finishes, so nothing below runs.
		if (!DefaultPrefManager.sInstance.isFirstLaunchGuideShown()) {
			startActivity(new Intent(this, SplashActivity.class));
			finish();
			return;
		}
		// branchGuide stays null on MIUI or when the tips are not needed, so every user of it must
		// null-check.
		if (!com.miui.home.launcher.util.Utilities.isMiuiRom() && DefaultPrefManager.sInstance.isNeedToShowNotificationTips()) {
			branchGuide = new com.miui.home.launcher.guide.NotificationGuideHelper();
		}
		// ON_CREATE is dispatched only after the early exits, so lifecycle observers never see a
		// create for an instance that finishes straight away.
		lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
		// Keeps a single live launcher. If a previous instance exists and inHomeStack is true, the
		// old one is finished. Otherwise this new one finishes and returns before any setup.
		if (com.miui.home.launcher.util.Utilities.isSystemLauncher()) {
			Launcher mi_launcher = MainApplication.getLauncher();
			if (mi_launcher != null) {
				String calling_package = getCallingPackage();
				if (ActivityUtilsCompat.inHomeStack(this)) {
					Log.w("Launcher", "not home stack finish self, calling package is: " + calling_package);
					mi_launcher.finish();
				} else {
					Log.w("Launcher", "kill new one:" + calling_package);
					finish();
					return;
				}
			}
		}
		// restartIfRequired runs 500 ms later on the main thread, after onCreate has returned.
		com.miui.home.launcher.util.RxTimer.waitUntilReady(500).observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> killProcessIfNeeded(result), error -> logMigrateError(error));
		if (com.miui.home.launcher.util.Utilities.isSystemLauncher()) {
			try {
				com.miui.home.launcher.util.Utilities.registerAppTransitionHelper(MainApplication.getInstance(), transitionHelper);
			}
            catch(NoSuchMethodError ex){
                Log.d("Launcher", ex.toString());
            }
		}
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		Window window = getWindow();
		if (com.miui.home.launcher.util.Utilities.SUPPORTS_DISPLAY_CUTOUT) {
			WindowManager.LayoutParams attrs = window.getAttributes();
			// Content may extend into the cutout area.
			attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(attrs);
		}
		window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		if (com.miui.home.launcher.util.Utilities.isMiuiRom()) {
			// Non-MIUI builds instead get a transparent status bar color.
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			MiuiWindowManagerUtils.setExtraFlag(window, 1, 1);
		}else{
			window.setStatusBarColor(0);
		}
		window.setFormat(PixelFormat.RGBA_8888);
		appState = LauncherCore.getInstance(this);
		if (com.miui.home.launcher.util.Utilities.isSystemLauncher()) {
			// A failure to mark the process foreground is only logged, and creation goes on.
			try {
				processForegroundToken = new Binder();
				LauncherUtils.setProcessForeground(processForegroundToken);
			}
			catch (Exception e) {
				Log.e("Launcher", "setProcessForeground", e);
			}
		}
		com.miui.home.launcher.util.RxTimer.init();
		iconShadowEnabled = getResources().getBoolean(com.miui.home.R.bool.config_enable_icon_shadow);
		popupManager = new com.miui.home.launcher.popup.PopupManager(this);
		LauncherCore launcherCore = appState;
		// The core, install-progress and recommend singletons point at this activity before the
		// loader can call back.
		launcherCore.launcher = this;
        InstallProgressUtils.getInstance(launcherCore.context).setLauncher(this);
        com.miui.home.launcher.commercial.recommend.RecommendReceiver.getInstance().launcher = this;
		LauncherModel iLauncherModel = launcherCore.launcherReceiver;
		// The loader is stopped before the callbacks are swapped under the model lock. A running
		// load therefore cannot report into a previous launcher. The WeakReference keeps the model
		// from holding this activity alive.
		iLauncherModel.stopLoader();
		synchronized (iLauncherModel.lock) {
			iLauncherModel.callbacks = new WeakReference<>(this);
		}

        launcherCore.commonLibHelper = new com.mi.android.globallaunches.commonlib.receiver.BroadcastDispatcher(launcherCore.launcher.getApplicationContext());
        com.mi.android.globallaunches.commonlib.receiver.BroadcastDispatcher broadcastDispatcher = launcherCore.commonLibHelper;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		broadcastDispatcher.context.registerReceiver(broadcastDispatcher.receiver, intentFilter);
		this.commonLibHelper = broadcastDispatcher;
		appState.handleBackgroundChange(false);
		fingerprintController = com.miui.home.launcher.compat.BiometricAuthenticator.getInstance(this);
		// The null check makes this block register the receiver at most once per instance.
		if (appWidgetHostReceiver == null) {
			appWidgetHostReceiver = new Launcher$15(this);
			IntentFilter receiverFilter = new IntentFilter();
			receiverFilter.addAction("android.intent.action.PRIVACY_MODE_CHANGED");
			registerReceiver(appWidgetHostReceiver, receiverFilter);
			// Secret-code broadcasts carry a data URI. An IntentFilter with no data scheme would
			// not match them, so this filter needs the scheme.
			IntentFilter filter = new IntentFilter("android.provider.Telephony.SECRET_CODE");
			filter.addDataScheme("android_secret_code");
			registerReceiver(appWidgetHostReceiver, filter);
			receiverFilter = new IntentFilter("android.intent.action.USER_PRESENT");
			registerReceiver(appWidgetHostReceiver, receiverFilter);
			receiverFilter = new IntentFilter("android.intent.action.SCREEN_ON");
			registerReceiver(appWidgetHostReceiver, receiverFilter);
			receiverFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
			registerReceiver(appWidgetHostReceiver, receiverFilter);
			receiverFilter = new IntentFilter("miui.intent.action.MIUI_REGION_CHANGED");
			registerReceiver(appWidgetHostReceiver, receiverFilter);
			receiverFilter = new IntentFilter("android.intent.action.LOCALE_CHANGED");
			registerReceiver(appWidgetHostReceiver, receiverFilter);
			receiverFilter = new IntentFilter("android.intent.action.USER_FOREGROUND");
			registerReceiver(appWidgetHostReceiver, receiverFilter);
			receiverFilter = new IntentFilter("com.android.launcher.action.UPDATE_SHORTCUT");
			registerReceiver(appWidgetHostReceiver, receiverFilter);
			if (com.miui.home.launcher.util.Utilities.isMiuiRom()) {
				receiverFilter = new IntentFilter("com.miui.action.appcompatibility.update");
				registerReceiver(appWidgetHostReceiver, receiverFilter);
				receiverFilter = new IntentFilter("com.xiaomi.mihomemanager.clearMiuiHome");
				registerReceiver(appWidgetHostReceiver, receiverFilter);
				receiverFilter = new IntentFilter("android.intent.action.SYSTEM_UI_VISIBILITY_CHANGED");
				registerReceiver(appWidgetHostReceiver, receiverFilter);
				receiverFilter = new IntentFilter("android.miui.REQUEST_LOCKSCREEN_WALLPAPER");
				registerReceiver(appWidgetHostReceiver, receiverFilter);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				receiverFilter = new IntentFilter("android.intent.action.MANAGED_PROFILE_ADDED");
				registerReceiver(appWidgetHostReceiver, receiverFilter);

				receiverFilter = new IntentFilter("android.intent.action.MANAGED_PROFILE_REMOVED");
				registerReceiver(appWidgetHostReceiver, receiverFilter);
			}
			if (com.miui.home.launcher.util.Utilities.SUPPORTS_USER_UNLOCK) {
				receiverFilter = new IntentFilter();
				receiverFilter.addAction("android.intent.action.USER_UNLOCKED");
				receiverFilter.addAction("android.intent.action.USER_STARTING");
				registerReceiver(appWidgetHostReceiver, receiverFilter);
			}
			if (com.miui.home.launcher.gadget.GadgetUtils.needsTimeZoneUpdates()) {
				receiverFilter = new IntentFilter("android.intent.action.TIMEZONE_CHANGED");
				registerReceiver(appWidgetHostReceiver, receiverFilter);
			}
		}
		appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		appWidgetHost = new LauncherAppWidgetHost(getApplicationContext(), this);
		// Widget host listening starts 2 s after creation, on the main thread.
		com.miui.home.launcher.util.RxTimer.waitUntilReady(2000).observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> startListening(result), error -> logRegisterWidgetListenerError(error));
		badgeRefresher = appState.launcherReceiver;
		if (com.miui.home.launcher.util.Utilities.isSystemLauncher()) {
			LauncherModel.runOnWorkerThread(() -> initAdaptiveIcons());
		}
		// If an upgrade is pending, the loader is not started here. updateWorkspaceLayout is
		// called 500 ms later instead.
		if (!MainApplication.getInstance().needsUpgrade()) {
			badgeRefresher.startLoader(true);
		} else {
			com.miui.home.launcher.util.RxTimer.waitUntilReady(500).observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> reloadModel(result), error -> logStartLoaderError(error));
		}
		iconCache = appState.widgetModel;
		IconLoader iconLoader = iconCache;
		iconLoader.defaultActivityIcon = iconLoader.packageManager.getDefaultActivityIcon();
		// These icons are static and would otherwise survive from an earlier Launcher instance.
		IconLoader.folderIcon = null;
		IconLoader.placeholderIcon = null;
		contentProvider = appState.model;
		DeviceProfile2 profile = this.contentProvider;
		// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. Any other value, including
		// undefined, selects the portrait profile.
		currentDeviceProfile = getResources().getConfiguration().orientation == 2 ? profile.landscapeProfile : profile.portraitProfile;
		// This is SUPPORTS_MULTI_WINDOW && isInMultiWindowMode(). Short-circuiting keeps
		// isInMultiWindowMode from being called where multi-window is unsupported.
		if (((!com.miui.home.launcher.util.Utilities.SUPPORTS_MULTI_WINDOW || !isInMultiWindowMode())
				? false : true)) {
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			Point point = new Point();
			defaultDisplay.getSize(point);
			DeviceProfile deviceProfile = currentDeviceProfile;
			// In multi-window mode the profile is rebuilt for the window size, with labels
			// removed.
			DeviceProfile deviceProfile2 = new DeviceProfile(this, deviceProfile.profile, point, point, point.x, point.y, deviceProfile.isLandscape);
			// Text size is zeroed before the cell height is computed from it.
			deviceProfile2.iconTextSize = 0;
			deviceProfile2.iconCellHeight = (deviceProfile2.iconSize + deviceProfile2.iconPadding) + com.miui.home.launcher.util.Utilities.dpToPx((float) deviceProfile2.iconTextSize);
			deviceProfile2.hotseatOffset = deviceProfile2.hotseatTopPadding;
			// Scale is the per-axis ratio of the new cell count to the base cell count. For
			// example, 4x3 cells against a 4x6 base gives (1.0, 0.5).
			deviceProfile2.scale.set(((float) deviceProfile2.getCellCount().x) / ((float) deviceProfile.getCellCount().x), ((float) deviceProfile2.getCellCount().y) / ((float) deviceProfile.getCellCount().y));
			currentDeviceProfile = deviceProfile2;
		}
		this.dragController = new DragController(this);
		allAppsTransitionController = new AllAppsTransitionController(this);
		appsPageController = new LauncherTransitionHelper(this, allAppsTransitionController);
        ThemeUtils.init(this);
		if (wallpaperReceiver != null) {
			IntentFilter wallpaperFilter = new IntentFilter();
			wallpaperFilter.addAction("android.intent.action.WALLPAPER_CHANGED");
			wallpaperFilter.addAction("com.miui.keyguard.setwallpaper");
			wallpaperFilter.addAction("miui.intent.action.SET_DESKTOP_WALLPAPER");
			registerReceiver(wallpaperReceiver, wallpaperFilter);
		}
		// The content view must be set before any of the findViewById calls below.
		if(GridUtils.hasMinusScreen()) {
			setContentView(com.miui.home.R.layout.launcher);
		}else{
			setContentView(com.miui.home.R.layout.launcher_without_minus_screen);
		}
		wallpaperReceiver.addListener((ThemeUtils.DarkModeListener) this);
		dragLayer = findViewById(com.miui.home.R.id.drag_layer);
		background = findViewById(com.miui.home.R.id.drag_layer_background);
		wallpaperReceiver.addListener(background);
		dragLayer.setDragController(dragController);
		dragLayer.setLauncher(this);
		this.sceneContainer = (FrameLayout) findViewById(com.miui.home.R.id.screen);

		screenContent = (ScreenContent) findViewById(com.miui.home.R.id.screen_content);
		widgetThumbnailContainer = (WidgetThumbnailContainerView) findViewById(com.miui.home.R.id.widgets_container_view);
		widgetThumbnailContainer.setLauncher(this);
		widgetThumbnailContainer.setDragController(this.dragController);
		transitionThumbnailView = (TransitionEffectThumbnailView) findViewById(com.miui.home.R.id.transition_thumbnail_view);
		transitionThumbnailView.setLauncher(this);
		wallpaperReceiver.addListener((ThemeUtils.DarkModeListener) transitionThumbnailView);
		editingEntryThumbnail = (EditingEntryThumbnailView) findViewById(com.miui.home.R.id.editing_entry_view);
		editingEntryThumbnail.setLauncher(this);
		wallpaperReceiver.addListener((ThemeUtils.DarkModeListener) editingEntryThumbnail);
		errorBar = (ErrorBar) findViewById(com.miui.home.R.id.error);
		errorBar.setLauncher(this);
		Drawable errorBackground = com.miui.home.launcher.util.Utilities.getDrawable(getApplicationContext(), com.miui.home.R.drawable.error_background);
		if (errorBackground != null) {
			errorBar.setBackground(errorBackground);
		}
		wallpaperReceiver.addListener(errorBar);
		workspace = (Workspace) dragLayer.findViewById(com.miui.home.R.id.workspace);
		workspaceBlockedRow = dragLayer.findViewById(com.miui.home.R.id.workspace_blocked_row);
		wallpaperReceiver.addListener((ThemeUtils.DarkModeListener) workspace);
		workspace.setHapticFeedbackEnabled(false);
		workspaceThumbnailView = (WorkspaceThumbnailView) dragLayer.findViewById(com.miui.home.R.id.workspace_preview);
		workspaceThumbnailView.setDragController(dragController);
		wallpaperReceiver.addListener((ThemeUtils.DarkModeListener) workspaceThumbnailView);
		defaultScreenPreview = (DefaultScreenPreviewView) dragLayer.findViewById(com.miui.home.R.id.default_screen_preview);
		wallpaperReceiver.addListener((ThemeUtils.DarkModeListener) defaultScreenPreview);
		workspace.setOnLongClickListener(this);
		workspace.setDragController(dragController);
		workspace.setLauncher(this);
		workspace.setThumbnailView(workspaceThumbnailView);
		workspaceThumbnailView.setResource(workspace);
		defaultScreenPreview.setResource(workspace);
		workspace.setDragLayer(dragLayer);
		dropTargetBar = (DropTargetBar) dragLayer.findViewById(com.miui.home.R.id.drop_target_bar);
		wallpaperReceiver.addListener((ThemeUtils.DarkModeListener) dropTargetBar);
		folderCling = (FolderCling) findViewById(com.miui.home.R.id.folder_cling);
		folderCling.setLauncher(this);
		folderCling.setDragController(dragController);
		wallpaperReceiver.addListener((ThemeUtils.DarkModeListener) folderCling);
		dragLayer.setup(allAppsTransitionController);
		hotSeats = (HotSeats) dragLayer.findViewById(com.miui.home.R.id.hotseat);
		hotSeats.setLaucher(this);
		hotSeats.setDragController(dragController);
		wallpaperReceiver.addListener((ThemeUtils.DarkModeListener) hotSeats);
		// The drag controller must hold the drag layer and anchor before the views that use it
		// receive drags.
		dragController.dragLayer = this.dragLayer;
		dragController.anchorView = this.workspace;
		dragController.addDragListener((DragController.DragListener) this.workspace);
		dragController.addDragListener(this);
		this.dragController.callbacks.add(workspace);
		this.dragController.addDropTarget((DropTarget) workspaceThumbnailView);
		this.dragController.addDropTarget((DropTarget) workspace);
		this.dragController.addDropTarget(hotSeats);
		dropTargetBar.setup(this.dragController);
		this.exitEditAnimation = AnimationUtils.loadAnimation(this, com.miui.home.R.anim.hotseat_editing_enter);
		this.exitEditAnimation.setInterpolator(new com.miui.home.launcher.util.SpringInterpolator());
		this.enterEditAnimation = AnimationUtils.loadAnimation(this, com.miui.home.R.anim.hotseat_editing_exit);
		this.enterAnimation = AnimationUtils.loadAnimation(this, com.miui.home.R.anim.thumbnail_editing_enter);
		this.enterAnimation.setInterpolator(new EaseOutCubic());
		this.exitAnimation = AnimationUtils.loadAnimation(this, com.miui.home.R.anim.thumbnail_editing_exit);
		// AnimationUtils returns a new instance on each load. This one and exitAnimation share a
		// resource but carry different listeners.
		this.animation = AnimationUtils.loadAnimation(this, com.miui.home.R.anim.thumbnail_editing_exit);
		animation.setAnimationListener(new Launcher$48(this));
		exitAnimation.setAnimationListener(new Launcher$49(this));
		folderAnimator = new ValueAnimator();
		folderAnimator.addListener(new Launcher$50(this));
		folderAnimator.addUpdateListener(animation -> applyFolderClingProgress(animation));
		appsAnimator = new ValueAnimator();
		// No values are set on appsAnimator here, only its 200 ms duration and easing.
		appsAnimator.setDuration(200);
		appsAnimator.setInterpolator(new EaseOutCubic());
		appsAnimator.addListener(new Launcher$2(this));
		appsAnimator.addUpdateListener(new Launcher$3(this));
		alphaAnimator = new ValueAnimator();
		// alphaAnimator fades from 0 to 1 over 250 ms.
		alphaAnimator.setDuration(250);
		alphaAnimator.setFloatValues(0.0f, 1.0f);
		alphaAnimator.setInterpolator(new EaseOutCubic());
		alphaAnimator.addListener(new Launcher$4(this));
		alphaAnimator.addUpdateListener(new Launcher$5(this));
		this.defaultPositionView = this.dragLayer.findViewById(com.miui.home.R.id.default_position);
		forceTouchLayer = (ForceTouchLayer) findViewById(com.miui.home.R.id.force_touch_layer);
		minusOneScreen = (MinusOneScreenView) findViewById(com.miui.home.R.id.minus_one_layer);
		launcherMenu = (LinearLayout) findViewById(com.miui.home.R.id.menu);
		launcherMenuContainer = (LinearLayout) findViewById(com.miui.home.R.id.launcher_menu_container);
		launcherMenuContainer.setOnClickListener(new Launcher$47(this));
		// On MIUI the top menu is hidden unless the feature flag enables it. editModeTopMenu may
		// therefore be null below.
		if (com.miui.home.launcher.util.Utilities.isMiuiRom() && !LauncherConfig.isEditTopMenuEnabled()) {
			hideEditModeTopMenu();
		} else {
			showEditModeTopMenu();
		}
		if(GridUtils.hasMinusScreen()){
			com.mi.android.pocolauncher.assistant.cards.data.MigrationManager.getInstance().observeMigration(this)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> refreshLayout(result), error -> logMigrateError(error));
		}
		this.groupFunctionStateObservers.add(this.defaultStateObserver);
		this.groupFunctionStateObservers.add(this.workspace.getGroupFuncionStateChangeObserverable());
		this.groupFunctionStateObservers.add(this.folderCling.getGroupFuncionStateChangeObserverable());
		hideAppsPlaceHolder = (HideAppsViewPlaceHolder) findViewById(com.miui.home.R.id.hide_apps_view_place_holder);
		allAppsContainer = (AllAppsContainerView) findViewById(com.miui.home.R.id.apps_view);
		wallpaperReceiver.addListener((ThemeUtils.DarkModeListener) allAppsContainer);
		if (com.miui.home.launcher.config.LauncherFlags.sShowHotseat) {
            AllAppsTransitionController controller = allAppsTransitionController;
            final AllAppsContainerView allAppsView = allAppsContainer;
            final HotSeats hotSeats = this.hotSeats;
            final Workspace workspace = this.workspace;
            controller.appsView = allAppsView;
            controller.hotseat = hotSeats;
            controller.workspace = workspace;
            controller.hotseat.addOnLayoutChangeListener(controller);
            controller.hotseat.bringToFront();
            // The caret animator needs the workspace page indicator, so it is created after
            // controller.workspace is assigned.
            controller.caretAnimator = new com.miui.home.launcher.allapps.CaretProgressAnimator(controller.workspace.getPageIndicator().getCaretDrawable(), this);
            // a tap or long press on the page indicator (its caret) opens the drawer (onClick, onLongClick)
            controller.workspace.getPageIndicator().setOnClickListener(this);
            controller.workspace.getPageIndicator().setOnLongClickListener(this);
		}
		conflictsListeners.register(errorBar.getConflictsListener());
		conflictsListeners.register(dropTargetBar.getWorkzoneConflictsListener());
		if (editModeTopMenu != null) {
			conflictsListeners.register(editModeTopMenu.getEditModeTopMenuConflictsListener());
		}
		// Priorities are set after registration. Error bar 5, drop target bar 3, top menu 2.
		errorBar.getConflictsListener().setPriority(5);
		dropTargetBar.getWorkzoneConflictsListener().setPriority(3);
		if (editModeTopMenu != null) {
			editModeTopMenu.getEditModeTopMenuConflictsListener().setPriority(2);
		}
		if (com.miui.home.settings.iconpack.IconPackManager.isIconPackApplied()) {
			registerThemeReceiver();
		}
		wallpaperReceiver.refresh();
		pendingTitle = new SpannableStringBuilder();
		// Puts the cursor of the empty pending title at position 0.
		Selection.setSelection(pendingTitle, 0);
		actionQueue = new com.miui.home.launcher.util.ActionQueue();
		if (minusOneScreen != null) {
			// The current and default screen both start at index 1.
			minusOneScreen.setCurrentScreen(1);
			minusOneScreen.setDefaultScreen(1);
		}
		// isInitialized is raised once the views are wired. The steps below are observers,
		// preference migration and overlay setup.
		isInitialized = true;

		// registerObservers runs on a background thread, not the main thread.
		AsyncThreadHelper.post(() -> registerObservers());
		defaultLauncherHelper = new com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter(this);
		// Runs only after at least one app update. On a fresh install the first-install and
		// last-update times are equal.
		if (com.miui.home.launcher.util.Utilities.getFirstInstallTime(this) != com.miui.home.launcher.util.Utilities.getLastUpdateTime(this)) {
			int currentVersionCode = com.miui.home.launcher.util.Utilities.getVersionCode(this);
			int preVersionCode = DefaultPrefManager.sInstance.getPreVersionCode();
			// Storing the new version code makes this block run once per upgrade.
			if (preVersionCode < currentVersionCode) {
				// Copies the setting only when crossing 206090 from below. Going from 206000 to
				// 206100 copies it; going from 206100 to 206200 does not.
				if (preVersionCode < 206090 && currentVersionCode >= 206090) {
					boolean isAllAppsColorFilterSwitchOn = DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn();
					DefaultPrefManager.sInstance.setColorGroupAnimOpen(isAllAppsColorFilterSwitchOn);
				}
				AssistHolderController.initialize();
				AssistHolderController.resetSyncTime();
				DefaultPrefManager.sInstance.setPreVersionCode(currentVersionCode);
			}
		}
		boolean isMiui = com.miui.home.launcher.util.Utilities.isMiuiRom();
		// On MIUI the branch switch defaults to on until location permission has been requested or
		// the commercial preference holds the key.
		if (!CommercialPreference.sInstance.hasRequestedLocationPermission() && !CommercialPreference.sInstance.containKey("branch_switch_on") && isMiui) {
			BranchSearchManager.sInstance.setBranchSwitchOn(true);
		}
		// Legacy keys are moved into the commercial preferences and then removed, so each one
		// migrates once. A legacy branch value overrides the default set just above.
		if (DefaultPrefManager.sInstance.containKey("branch_switch_on")) {
			BranchSearchManager.sInstance.setBranchSwitchOn(DefaultPrefManager.sInstance.isBranchSwitchOn());
			DefaultPrefManager.sInstance.removeKey("branch_switch_on");
		}
		if (DefaultPrefManager.sInstance.containKey("uni_search_permission_close")) {
			CommercialPreference.sInstance.setUniSearchPermissionGuideCloseCount(DefaultPrefManager.sInstance.getUniSearchPermissionGuideCloseCount());
			DefaultPrefManager.sInstance.removeKey("uni_search_permission_close");
		}
		if (DefaultPrefManager.sInstance.containKey("uni_search_permission_close_time")) {
			CommercialPreference.sInstance.setUniSearchPermissionGuideCloseTime(DefaultPrefManager.sInstance.getUniSearchPermissionGuideCloseTime());
			DefaultPrefManager.sInstance.removeKey("uni_search_permission_close_time");
		}
		if (DefaultPrefManager.sInstance.containKey("uni_search_permission_button_clicked")) {
			CommercialPreference.sInstance.setUniSearchPermissionButtonClicked();
			DefaultPrefManager.sInstance.removeKey("uni_search_permission_button_clicked");
		}
		if(!GridUtils.hasMinusScreen()){
			// Host and controller hold references to each other, so the host's controller is
			// assigned right after construction.
			LauncherOverlayHost host = new LauncherOverlayHost(this);
			overlayManager = new OverlayController(this,host);
			host.overlayController = overlayManager;
		}

	}

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // No options menu until initialization has finished.
        return isInitialized && !isTransitionBlocked();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Runs even for an activity that never initialized; everything after the early return
        // assumes initialization completed.
        detachAssistantView();
        if (!isInitialized) {
            return;
        }
        for (FolderInfo folderInfo : folderInfos.values()) {
            folderInfo.commercialProvider.onAdsCleared();
        }
        unregisterFsGestureCallback();
        if (LauncherUtils2.needsCleanup()) {
            LauncherUtils2.cleanup(MainApplication.getInstance());
        }
        // When appState already points at another Launcher, the shared teardown below would hit
        // state owned by that instance, so the process is killed instead.
        if (appState.launcher != this) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        TextKeyListener.getInstance().release();
        ThemeUtils.release();
        LauncherCore core = appState;
        core.launcher = null;
        core.launcherReceiver.stopLoader();
        LauncherListenerRegistry registry = LauncherListenerRegistry.getInstance(core.context);
        // Listeners are notified while the registry's list lock is held: the primary listener
        // first, then each weakly held one. Collected references are skipped.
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
        BroadcastDispatcher commonLibHelper = this.commonLibHelper;
        commonLibHelper.listeners.clear();
        commonLibHelper.context.unregisterReceiver(commonLibHelper.receiver);
        // The widget host is stopped only while the activity is visible. A NullPointerException
        // here is logged and teardown continues.
        if (isActivityVisible) {
            try {
                appWidgetHost.stopListening();
            } catch (NullPointerException e) {
                Log.w("Launcher", "problem while stopping AppWidgetHost during Launcher destruction", e);
            }
        }
        for (ItemInfo itemInfo : appWidgetInfos) {
            itemInfo.onRemoved();
        }
        // Unregistration runs on a background thread, so it can finish after onDestroy has
        // returned.
        AsyncThreadHelper.post(() -> {
            unregisterObservers();
        });
        if (appWidgetHostReceiver != null) {
            unregisterReceiver(appWidgetHostReceiver);
        }
        if (wallpaperReceiver != null) {
            unregisterReceiver(wallpaperReceiver);
        }
        unregisterThemeReceiver();
        dispatchGadgetEvent(6);
        // Static, so the value stays readable by the next Launcher instance after a configuration
        // change.
        sIsChangingConfig = isChangingConfigurations();

        AnimationHelper.cancelAll();
        GadgetManager.releaseAll();
        actionQueue.pendingActions.clear();
        if (isFsgServiceConnected.get()) {
            unbindService(fsGestureConnection);
        }

        // On a configuration change, the process is killed when the debounce flag is set or the
        // device has a high pixel density.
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
            if (folderCling.getFolderInfo() != null) {
                FolderInfo folderInfo = folderCling.getFolderInfo();
                if (folderInfo != null) {
                    folderInfo.recommendManager.setDeferring(false);
                }
            }
        }

        // Drops every callback and message queued on this activity's handler.
        handler.removeCallbacksAndMessages(null);
        if (overlayManager != null) {
            OverlayController overlayController = overlayManager;
            // The destroyed flag keeps the receiver and observer from being unregistered twice;
            // unregisterReceiver throws IllegalArgumentException for a receiver it does not hold.
            if (!overlayController.destroyed) {
                overlayController.activity.unregisterReceiver(overlayController.packageReceiver);
                overlayController.contentResolver.unregisterContentObserver(overlayController.switchObserver);
            }
            overlayController.destroyed = true;
            if (overlayController.overlayCallback != null) {
                // Cleared so the callback keeps no activity, listener or window after destruction.
                overlayController.overlayCallback.controller = null;
                overlayController.overlayCallback.window = null;
                overlayController.overlayCallback = null;
            }
            overlayController.connection.unbind();
            OverlayServiceConnection.instance = null;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (overlayManager != null) {
            OverlayController overlayController = overlayManager;
            // After destroy the service binding has already been torn down, so it is only cleared
            // while the controller is live.
            if (!overlayController.destroyed) {
                overlayController.setOverlayService(null);
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        // Unhandled keys, except keyCode 66 and while the input method is not fullscreen, are
        // typed into pendingTitle. A search opens only once that buffer holds text; while it is
        // null, no search is requested.
        if (!handled && !((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).isFullscreenMode() && keyCode != 66) {
            boolean gotKey = TextKeyListener.getInstance().onKeyDown(workspace, pendingTitle, keyCode, event);
            if (gotKey && pendingTitle != null && pendingTitle.length() > 0) {
                return onSearchRequested();
            }
        }
        return handled;
    }

    @Override
    public final boolean onKeyShortcut(int keyCode, KeyEvent keyEvent) {
        keyEvent.hasModifiers(4096);
        return super.onKeyShortcut(keyCode, keyEvent);
    }

    @Override
    public final boolean onLongClick(View view) {
        // Consumed while a drag is running, so a second long press cannot start another drag.
        if (isDragging) {
            return true;
        }
        if (isTransitionBlocked()) {
            return false;
        }
        // && binds tighter than ||, so a long press on fixedView opens the apps view whether or
        // not sShowHotseat is set.
        if (LauncherFlags.sShowHotseat && (view instanceof PageIndicator) || (view == fixedView && fixedView != null)) {
            if (!isTransitionBlocked()) {
                showAppsView(true, !BranchSearchGuide.shouldShowGuide());
            }
            return true;
        }

        CellLayout.CellInfo cellInfo;
        // Shortcut views are dragged by their folder and need no cell info. Any other view is
        // replaced by the cell tagged on its CellLayout, or by null when it has none.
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
            // With the lock switch on, only the hint is shown and no drag starts.
            if (DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn()) {
                LauncherUtils2.showCellsLockedHint(this);
                workspace.lockedHintShown = true;
                return true;
            }
            if (bindingMap != null && !bindingMap.isEmpty() && bindingMap.containsKey(view.getTag()) && bindingMap.size() != 1) {
                animateViewTransition(view, false, null);
            } else {
                if (isShortcutView(view)) {
                    folderCling.getFolder().startDrag(view);
                } else {
                    Workspace ws = workspace;
                    View cellView = cellInfo.cell;
                    // No workspace drag starts while a folder is open.
                    if (!ws.launcher.isFolderShowing()) {
                        ws.dragInfo = cellInfo;
                        cellView.clearFocus();
                        cellView.setPressed(false);
                        TouchState touchState = PopupContainerWithArrow.createPopup(cellView);
                        // The screen id is recorded only when the drag actually started.
                        if (ws.dragController.startDragView(cellView, ws, 0, touchState)) {
                            CellLayout currentCellLayout = ws.getCurrentCellLayout();
                            ws.dragInfo.screenId = currentCellLayout.getScreenId();
                            currentCellLayout.onDragStart(cellView);
                        }
                        ws.invalidate();
                    }
                }
                if (view.getTag() instanceof ShortcutInfo2) {
                    ((ShortcutInfo2) view.getTag()).onLongClicked();
                }
                if (bindingMap != null && bindingMap.containsKey(view.getTag())) {
                    clearPendingShortcuts();
                }
            }
        }
        else {
            boolean isEmpty;
            Workspace ws = workspace;
            int edge = GridUtils.getEdgeMargin();
            // Both bounds are strict. For example, with an edge of 100 and a screen height of
            // 2000, only touch rows 101 to 1899 count.
            if (ws.lastTouchY > edge && ws.lastTouchY < GridUtils.getScreenHeight() - edge) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }

            if (isEmpty) {
                if (!isNotLoadingState()) {
                    workspace.performHapticFeedback(0, 1);
                    setState(8, null);
                    // ripple from the touch point, relative to the background's position on screen
                    Background bg = background;
                    int[] location = new int[2];
                    bg.getLocationOnScreen(location);
                    bg.rippleView.setCircleColor(ThemeUtils.isDarkMode() ? bg.secondaryCircleColor : bg.primaryCircleColor);
                    // Screen coordinates become view-local. For example, a touch at (540, 1200) on
                    // a background at (0, 80) ripples from (540, 1120).
                    bg.rippleView.startAnimation(bg.touchX - location[0], bg.touchY - location[1]);
                    bg.rippleAnimator.start();
                }
            }
        }
        return true;
    }

    @Override
    public final boolean onMenuOpened(int featureId, Menu menu) {
        if (minusOneScreen != null && minusOneScreen.getCurrentScreenIndex() == 0) {
            return false;
        }
        if (isTransitionBlocked()) {
            return false;
        }
        if (isFolderShowing() || defaultScreenPreview.isShowing) {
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
                // pendingTime 0 means no first press is pending. A second press within the
                // double-tap timeout fires the action and resets it; a later press starts a new
                // window.
                if (pendingTime == 0) {
                    pendingTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - pendingTime <= ((long) ViewConfiguration.getDoubleTapTimeout())) {
                    pendingTime = 0;
                    try {
                        // Settings.Secure.getInt without a default throws when the key is missing;
                        // the catch below absorbs that.
                        if (Settings.Secure.getInt(getContentResolver(), "key_double_home_availability") == 1) {
                            Intent doubleClickIntent = new Intent("com.miui.intent.action.DOUBLE_CLICK");
                            doubleClickIntent.setPackage("com.miui.tsmclient");
                            doubleClickIntent.putExtra("event_source", "com_miui_home");
                            startActivity(doubleClickIntent);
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
                // Tracks 1 when this app is the default home, otherwise -1.
                int i = helper.isDefaultHome() ? 1 : -1;
                AnalyticsEvent.create("Set_Default_Result").put("source", DefaultDialogs.getSourceName(intExtra)).put("result", i).track();
            }
        }
        // Set on every new intent, before the transition guard can return.
        isDualClockEnabled = true;
        if (isTransitionBlocked()) {
            return;
        }
        if ("android.intent.action.MAIN".equals(intent.getAction())) {
            getWindow().closeAllPanels();
            isTransitioning = false;
            if (hideAppsDialog != null && hideAppsDialog.isShowing()) {
                hideAppsDialog.dismiss();
                hideAppsPlaceHolder.startHideAnimation();
            }
            if (tipsPopup != null && tipsPopup.isShowing()) {
                tipsPopup.dismiss();
            }
            if (guideDialog != null && guideDialog.isShowing()) {
                guideDialog.dismiss();
            }
            BranchSearchManager.hideDeepViewDialog(getSupportFragmentManager());
            boolean locateSuccess = false;
            String locateApp = intent.getStringExtra("locate_app");
            if (!TextUtils.isEmpty(locateApp)) {
                AbstractFloatingView.closeAllOpenViews(this, false);
                if (isFolderShowing()) {
                    closeFolderAnimated(false);
                }
                if (hasSceneScreen()) {
                    hideSceneScreen();
                }
                if (isNotLoadingState()) {
                    setState(7, null);
                }
                ComponentName cn = toComponentName(locateApp);
                List<ShortcutInfo2> shortcutInfos = findShortcutInfos(cn, LauncherUtils.getUserId(android.os.Process.myUserHandle()));
                if (shortcutInfos != null && shortcutInfos.size() == 1) {
                    ShortcutInfo2 shortcutInfo = shortcutInfos.get(0);
                    if (shortcutInfo != null) {
                        FolderIcon folderIcon = getFolderIcon(shortcutInfo);
                        ItemInfo parentInfo = shortcutInfo;
                        if (folderIcon != null) {
                            parentInfo = (FolderInfo) folderIcon.getTag();
                        }
                        int index;
                        // Items in container -101 use the current screen, or the next screen of
                        // another type when the current type is 2. All other items use their
                        // parent's screen.
                        if (parentInfo.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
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
                        // For example, an interval of 200 with a maximum snap of 350 gives 200 +
                        // 300 + 350 = 850 ms, so the item is located after the scroll posted at
                        // 300 ms has settled.
                        int delay = offset + 300;
                        if (needScrollWorkspace) {
                            delay += workspace.getScreenSnapMaxDuration();
                        }
                        if (minusOneScreen != null && minusOneScreen.getCurrentScreenIndex() == 0) {
                            minusOneScreen.snapToScreen(1);
                        }
                        // an item inside a folder can only be located through its folder icon
                        boolean scheduled = true;
                        if (shortcutInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP || shortcutInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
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
                            isAnimating = true;
                            locateSuccess = true;
                        }
                    }
                }
            }
            // A scheduled locate replaces the default-screen handling below.
            if (locateSuccess) {
                return;
            }

            // 0x400000: Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
            boolean shouldMoveToDefaultScreen = ((windowFocused && (intent.getFlags() & 0x400000) != 4194304) || intent.getBooleanExtra("ignore_bring_to_front", false));
            if (shouldMoveToDefaultScreen) {
                exitToWorkspace(true);
            } else {
                mCurrentState = State.WORKSPACE;
            }
            boolean fromRecents = intent.getBooleanExtra("filter_flag", false);
            // The rest runs only for intents arriving within 100 ms of the last pause, or for
            // intents flagged from recents.
            if (SystemClock.uptimeMillis() - mPauseTime > 100 && !fromRecents) {
                return;
            }
            if (hasSceneScreen()) {
                SceneScreen sceneScreen = getSceneScreen();
                if (!sceneScreen.onHomePressed(true)) {
                    sceneScreen.screenView.snapToScreen(sceneScreen.sceneData.getSceneInfo().defaultScreenIndex, 0);
                }
            }
            if (hasTogglesView()) {
                removeTogglesView(true);
            } else if (shouldMoveToDefaultScreen) {
                if (widgetThumbnailContainer.getVisibility() != View.GONE) {
                    showWidgetThumbnails(false);
                }
                if (hideAppsPlaceHolder.getVisibility() != View.GONE) {
                    hideAppsPlaceHolder.startHideAnimation();
                }
                if (defaultScreenPreview.getVisibility() != View.GONE) {
                    setDefaultPreviewShowing(false);
                }
                if (forceTouchLayer.isShowing()) {
                    forceTouchLayer.hide();
                } else {
                    // Captured before any view is closed, so the choice between a delayed and an
                    // immediate state switch uses the state before closing.
                    isAllAppsVisible = dropTargetBar.isShowing();
                    boolean isFolderShowing = isFolderShowing();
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
                        if (isAllAppsVisible) {
                            // Waits one medium animation duration before switching state.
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
                // closeOverlay receives 1 when the activity is started and 0 otherwise.
                int started = this.isStarted ? 1 : 0;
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
        if (hasSceneScreen()) {
            SceneScreen sceneScreen = getSceneScreen();
            boolean intercepted = false;
            // Items 2, 3 and 4 are consumed here while a scene screen exists. Every path tracks
            // the item exactly once.
            switch (item.getItemId()) {
                case 2:
                    if (sceneScreen.isInEditMode()) {
                        sceneScreen.exitEditMode(true);
                        intercepted = true;
                    } else {
                        sceneScreen.enterEditMode();
                        intercepted = true;
                    }
                    break;
                case 3:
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
                    // Consumed even when there is no scene data and no dialog appears.
                    intercepted = true;
                    break;
                case 4:
                    hideSceneScreen();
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

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Open floating views are closed each time state is saved.
        AbstractFloatingView.closeAllOpenViews(this, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        // Before initialization, only the lifecycle event is recorded.
        if (!isInitialized) {
            return;
        }
        isHomeHidden = true;
        this.dragController.cancelDrag();
        dispatchGadgetEvent(3);
        if (Utilities.supportsMamlThreadPause()) {
            MamlUtils.setGlobalThreadPause(true);
        }
        this.mPauseTime = SystemClock.uptimeMillis();
        removeTogglesView(true);
        // This is posted so the overlay state is refreshed after the current pass of onPause work.
        this.workspace.post(new Runnable() {
            @Override
            public final void run() {
                Launcher.this.refreshOverlayState();
            }
        });
        if (this.overlayManager != null) {
            OverlayController controller = this.overlayManager;
            if (!controller.destroyed) {
                // the overlay is no longer resumed
                controller.activityState &= ~2;
                if (controller.overlayService != null && controller.layoutParams != null) {
                    try {
                        // Servers older than version 4 only understand onPause; newer ones take
                        // the whole activityState bitmask, in which bit 2 means resumed and bit 1
                        // means started. A RemoteException is ignored, so a dead overlay never
                        // breaks onPause.
                        if (OverlayController.apiVersion < 4) {
                            controller.overlayService.onPause();
                        } else {
                            controller.overlayService.setActivityState(controller.activityState);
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
        if (!hasSceneScreen()) {
            // Without a scene screen, the menu is treated as opened and false is returned, so the
            // system menu is not shown.
            onMenuOpened(0, null);
            return false;
        } else if (getSceneScreen().isSwitching()) {
            return false;
        } else {
            if (getSceneScreen().isInEditMode()) {
                // Item 2 toggles between leaving and entering edit mode, with B or E as its
                // shortcut.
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
    public final void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> list, Menu menu, int deviceId) {
        List<KeyboardShortcutInfo> shortcuts = new ArrayList<>();
        if (!isNotLoadingState()) {
            // This shortcut is offered only while currentState is 7.
            shortcuts.add(new KeyboardShortcutInfo(getString(com.miui.home.R.string.current_preview), KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON));
        }
        View focus = getCurrentFocus();
        if (focus != null && focus.getTag() instanceof BaseItemInfo) {
            shortcuts.add(new KeyboardShortcutInfo(getString(com.miui.home.R.string.action_add_to_workspace), KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON));
        }
        // A group is added only if at least one shortcut applies.
        if (!shortcuts.isEmpty()) {
            list.add(new KeyboardShortcutGroup(getString(com.miui.home.R.string.home_screen), shortcuts));
        }
        super.onProvideKeyboardShortcuts(list, menu, deviceId);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // a launch that was waiting for this permission
            if (permissions.length == 1 && grantResults[0] == 0) {
                this.pendingLaunch.run();
            } else {
                this.pendingLaunch.reset();
            }
            return;
        }
        // result starts at 1. The location branch always reports -1, and the contacts branch
        // reports 1 only when contacts permission is now held.
        int result = 1;
        AnalyticsEvent event;
        switch (requestCode) {
            case 4: {
                DefaultPrefManager.sInstance.setHasRequestedLocationPermission();
                AllAppsContainerView container = this.allAppsContainer;
                if (container.searchBarController != null) {
                    BaseSearchController searchController = container.searchBarController;
                    if (searchController.searchResultMaskView != null) {
                        searchController.searchResultMaskView.updateMask(searchController.canShowSearchResults(), false,
                                BaseSearchController.isLightMode(), DefaultPrefManager.sInstance.isPredictAppSwitchOn());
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
            // Other request codes send no analytics event.
            default:
                return;
        }
        event.put("result", result).send();
    }

    public final boolean hasSceneScreen() {
        return getLoadedSceneScreen() != null;
    }

    public final SceneScreen getSceneScreen() {
        // This returns null when there is no holder.
        return this.sceneScreenHolder != null ? this.sceneScreenHolder.get() : null;
    }

    final void dismissOverlay() {
        // The tip layer slides instead of screenContent only when it is fully shown, that is at
        // translationY 0. Only in that case is it removed when the animation ends.
        boolean removeTip = false;
        ViewGroup screenContent = this.screenContent;
        if (this.freeStyleTipLayer != null && this.freeStyleTipLayer.getTranslationY() == 0.0f) {
            screenContent = this.freeStyleTipLayer;
        }
        if (screenContent == this.freeStyleTipLayer) {
            removeTip = true;
        }
        // Either view slides down by screenContent's height, which moves it just off the bottom.
        Animator animator = ObjectAnimator.ofFloat(screenContent, "translationY", this.screenContent.getHeight());
        // This is an effectively final copy so the anonymous listener can capture it.
        boolean removeTipOnEnd = removeTip;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                if (removeTipOnEnd) {
                    ((ViewGroup) Launcher.this.freeStyleTipLayer.getParent()).removeView(Launcher.this.freeStyleTipLayer);
                    clearFreeStyleTipLayer(Launcher.this);
                }
            }
        });
        animator.start();
    }

    @Override
    public final void recreate() {
        // isActive is cleared before the activity is torn down. sPendingRestart is static, so it
        // outlives this instance and is consumed by the next window-focus change while home is
        // hidden.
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
        isHidingScene = true;
        screenContent.setVisibility(View.VISIBLE);
        sceneScreen.prepareHide();
        // The scene screen slides up by its own height while screenContent returns to 0 at the
        // same time. The scene screen is paused and removed only after its animation ends.
        Animator animator = ObjectAnimator.ofFloat(sceneScreen, "translationY", -sceneScreen.getHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                sceneScreen.pause();
                sceneScreen.showing = false;
                Launcher.this.onSceneScreenHidden();
                removeSceneScreen(Launcher.this, sceneScreen);
            }
        });
        animator.start();
        ObjectAnimator.ofFloat(screenContent, "translationY", 0.0f).start();
    }

    public final void setAllAppsButton(View allAppsButton) {
        this.allAppsButton = allAppsButton;
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, null);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public final void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        try {
            // A negative request code means no result is expected, so only non-negative codes mark
            // the launcher as waiting.
            if (requestCode >= 0) {
                mFromActivityResult = true;
            }
            super.startActivityForResult(intent, requestCode, options);
        } catch (ActivityNotFoundException e) {
            // A package name is passed only when the intent names a component. The toast appears
            // only if handleActivityNotFound returns false.
            if (!launchOrInstallApp(intent.getComponent() != null ? intent.getComponent().getPackageName() : null)) {
                Toast.makeText(this, com.miui.home.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException e) {
            Toast.makeText(this, com.miui.home.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e("Launcher",
                    "Launcher does not have the permission to launch " + intent
                    + ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity.",
                    e);
        }
        // The flag is set even when the launch above failed. onResume clears it, and until then
        // onWindowFocusChanged keeps an open folder from being closed.
        if (requestCode == 1002) {
            mFromActivityResult = true;
        }
    }

    @Override
    public final void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
        // Without pendingTitle, no search is started at all, even when a query is given.
        if (pendingTitle == null) {
            return;
        }
        if (initialQuery == null) {
            // use the keys typed on the home screen as the query
            initialQuery = pendingTitle.toString();
            // The typed text, its spans and its cursor are cleared, so later keys start a new
            // query.
            pendingTitle.clear();
            pendingTitle.clearSpans();
            Selection.setSelection(pendingTitle, 0);
        }
        ((SearchManager) getSystemService("search")).startSearch(initialQuery, selectInitialQuery, getComponentName(), appSearchData, globalSearch);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // When a restart is needed, applying the theme is posted and every other resume step is
        // skipped. The lifecycle registry also never sees ON_RESUME for this call.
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
        // The saved state is replayed once and then reset to NONE.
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
            // Focus is moved by making the view focusable in touch mode just long enough to
            // request focus, then turning that back off.
            this.defaultPositionView.setFocusableInTouchMode(true);
            this.defaultPositionView.requestFocus();
            this.defaultPositionView.setFocusableInTouchMode(false);
            this.isDualClockEnabled = false;
            isMultiWindowMode = false;
            isFolderOpenAllowed = isFolderShowing();
            this.actionQueue.runPendingIfResumed(this, this.workspace.getHandler());
            refreshOverlayState();
            releaseBackgroundTaskOnStop();
            this.badgeRefresher.refresh();
            // size() is read on every pass, so tasks appended while the loop runs are also run
            // before the whole list is cleared.
            if (this.mOnResumeTasks.size() > 0) {
                for (int i = 0; i < this.mOnResumeTasks.size(); i++) {
                    this.mOnResumeTasks.get(i).run();
                }
                this.mOnResumeTasks.clear();
            }
            if (this.pendingRunnables.size() > 0) {
                // Pending runnables are posted rather than run inline, so they start after the
                // rest of onResume finishes.
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Launcher.this.runPendingTasks();
                    }
                });
            }
            DefaultLauncherPresenter presenter = this.defaultLauncherHelper;
            if (!Utilities.isDefaultPromptDisabled() && !presenter.host.isDefaultLauncher()) {
                // ask at most once a day to become the default launcher
                long lastShowTime = DefaultPrefManager.sInstance.getDailySettingDefaultLastShowtime();
                // A zero last-show time only stores the current time, so no query is made on that
                // resume.
                if (lastShowTime == 0L) {
                    DefaultPrefManager.sInstance.setDailySettingDefaultTime(System.currentTimeMillis());
                } else if (TimeUtils2.isOverOneDay(lastShowTime)) {
                    presenter.observeIsDefault().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DefaultLauncherPresenter$1(presenter, presenter.disposables));
                }
            }
            if (isAppsStateVisible()) {
                // An IdleHandler stays registered while queueIdle returns true. So dismissAllApps
                // runs again on each idle until it returns false.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public final boolean queueIdle() {
                        return Launcher.this.dismissAllApps();
                    }
                });
            }
            if (this.fingerprintDialog != null && this.fingerprintDialog.dialog.isShowing()) {
                this.fingerprintDialog.dialog.dismiss();
            }
            if (this.overlayManager != null) {
                OverlayController controller = this.overlayManager;
                // Reconnecting happens before the resumed bit is set.
                if (DeviceConfig.isOverlayReconnectNeeded()) {
                    controller.reconnect();
                }
                if (!controller.destroyed) {
                    // the overlay is resumed again
                    controller.activityState |= 2;
                    if (controller.overlayService != null && controller.layoutParams != null) {
                        try {
                            // This mirrors onPause. Old servers get onResume, and newer ones get
                            // the bitmask with bit 2 set again.
                            if (OverlayController.apiVersion < 4) {
                                controller.overlayService.onResume();
                            } else {
                                controller.overlayService.setActivityState(controller.activityState);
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
            // This resets the UI when focus is lost while the device is not interactive. If
            // exitToWorkspace returns false, the all-apps state is reset directly.
            if (!hasFocus && !((PowerManager) MainApplication.getInstance().getSystemService("power")).isInteractive()) {
                if (!exitToWorkspace(false)) {
                    this.allAppsContainer.resetAllAppsState();
                }
                // A folder stays open in multi-window mode and after a launch with request code
                // 1002.
                if (!isMultiWindowMode && isFolderShowing() && !mFromActivityResult) {
                    closeFolderAnimated(false);
                }
                if (isNotLoadingState() && !isInDragMode()) {
                    // This is the same state value that isNotLoadingState treats as loading.
                    setState(7, null);
                }
            }
            if (fsGestureService == null) {
                postAsyncGadgetUpdate();
            } else {
                postFsGestureCallback();
                if (hasFocus) {
                    // The earlier callback is removed first, so repeated focus gains leave only
                    // one restore pending, 300 ms after the last gain.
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
            // The pending restart is cleared before refreshOnResume is posted, so one recreate
            // triggers at most one refresh.
            if (!Utilities.IS_LITE_VERSION && isHomeHidden && sPendingRestart) {
                sPendingRestart = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        Launcher.this.performResume();
                    }
                });
            }
        }
    }

    @Override
    public final boolean onSearchRequested() {
        // A search starts only while currentState is 7. The key is reported as handled in every
        // state.
        if (!isNotLoadingState()) {
            startSearch(null, false, null, true);
        }
        return true;
    }

    public final boolean isNotLoadingState() {
        return this.currentState != 7;
    }

    public final boolean isInWidgetsState() {
        // States 8 and 10 both count as widget states.
        return this.currentState == 8 || this.currentState == 10;
    }

    public final boolean isNotOverlayState() {
        // Both 7 and 9 count as overlay states.
        return this.currentState != 7 && this.currentState != 9;
    }

    public final boolean isInTransitionState() {
        return this.isSwitchingToNormal || this.currentState == 9;
    }

    public final void refreshOverlayState() {
        OverlayStateUpdater.update(this, isWorkspaceSwipeAllowed());
    }

    @Override
    public final void refreshGadgets() {
        GadgetManager.updateAll(this);
    }

    @Override
    public final void clearAllBindings() {
        isWorkspaceLoading = true;
        workspaceItems.clear();
        appWidgetInfos.clear();
        itemInfoList.clear();
        // the folders go: their ad managers stop hearing the ad app
        pausePreinstallAdManagers();
        folderInfos.clear();
        // Each gadget is stopped before it is destroyed, and the list is emptied only after all of
        // them are.
        for (Gadget gadget : gadgets) {
            gadget.onStop();
            gadget.onDestroy();
        }
        gadgets.clear();
        this.hotSeats.reset();
        Workspace workspace = this.workspace;
        // The workspace is reset once after its screen lists are cleared. It is reset again after
        // the default and current screen ids are set to -1.
        workspace.screenIdList.clear();
        workspace.pendingScreens.clear();
        workspace.reset();
        pendingItems.clear();
        workspace.defaultScreenId = -1L;
        workspace.currentScreenId = -1L;
        workspace.reset();
        HotSeats hotSeats = this.hotSeats;
        hotSeats.removeAllViews();
        // The hot seats are marked dirty so the next bind rebuilds them.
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
                // The keys are copied, so the task works on a snapshot. With no pending items, no
                // task is started.
                ArrayList pendingKeys = new ArrayList(tracker.pendingItems.keySet());
                if (!pendingKeys.isEmpty()) {
                    tracker.resume(pendingKeys);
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
                    if (info == null ? this.mLastWallpaperInfo != null : (this.mLastWallpaperInfo == null
                            || !info.getComponent().equals(this.mLastWallpaperInfo.getComponent()))) {
                        this.wallpaperReceiver.onWallpaperChanged();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            dispatchGadgetEvent(1);
            initLastDateMillis();
            ((DisplayManager) getApplicationContext().getSystemService("display")).registerDisplayListener(this.displayListener, null);
            attachNotificationPopup();
            isStarted = true;
            if (this.overlayManager != null) {
                this.overlayManager.reconnect();
            }
            if (!isAppsStateVisible()) {
                this.allAppsContainer.refreshAllAppsView();
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        if (isInitialized) {
            InstallProgressUtils progressUtils = InstallProgressUtils.getInstance((Context) this);
            if (progressUtils.progressTracker != null) {
                progressUtils.progressTracker.paused = true;
            }
            this.workspace.onLauncherStop();
            this.lastDateMillis = System.currentTimeMillis();
            if (hasSceneScreen()) {
                getSceneScreen().pause();
            }
            // This is stored for the comparison in the next onStart.
            this.mLastWallpaperInfo = ((WallpaperManager) getSystemService("wallpaper")).getWallpaperInfo();
            this.dragLayer.onLauncherStop();
            dispatchGadgetEvent(2);
            ((DisplayManager) getApplicationContext().getSystemService("display")).unregisterDisplayListener(this.displayListener);
            NotificationListener.onLauncherStop();
            if (this.overlayManager != null) {
                OverlayController controller = this.overlayManager;
                if (!controller.destroyed) {
                    controller.connection.setShouldBind(false);
                    // the overlay is no longer started
                    controller.activityState &= ~1;
                    if (controller.overlayService != null && controller.layoutParams != null) {
                        try {
                            // Stopping always sends the bitmask, whatever the server version,
                            // after clearing bit 1 and marking the connection stopped.
                            controller.overlayService.setActivityState(controller.activityState);
                        } catch (RemoteException e) {
                        }
                    }
                }
            }
            isStarted = false;
        }
    }
    // Written from their callers: the methods above (and other files) call these, but none of the
    // pieces declared them.

    private boolean isOverlayShowing() {
        return isOverlayFullyShown;
    }

    private void onSceneScreenShown() {
        showFreeStyleExitTipIfNeeded(this);
    }

    private void onSceneScreenAnimationEnd() {
        sFlagDebounce = false;
    }

    private void onSceneScreenHidden() {
        isHidingScene = false;
    }

    /**
     * Holds the scene screen once it is built, with the level it was built for.
     */
    static final class SceneHolder<T> {
        private final T view;
        final int level;

        SceneHolder(T view, int level) {
            this.view = view;
            this.level = level;
        }

        T get() {
            return view;
        }
    }

    /**
     * Takes the free style exit tip off the drag layer once its popup is dismissed.
     */
    static final class FreeStyleTipDismissListener implements PopupWindow.OnDismissListener {
        private final Launcher launcher;
        private final ViewGroup layer;

        FreeStyleTipDismissListener(Launcher launcher, ViewGroup layer) {
            this.launcher = launcher;
            this.layer = layer;
        }

        @Override
        public final void onDismiss() {
            launcher.dragLayer.removeView(layer);
        }
    }

    /**
     * Removes the shortcuts that a legacy uninstall request names by sender package and title.
     */
    final void removeLegacyShortcut(String sender, String name, Context context) {
        new Launcher$34(this, sender, name, context).run();
    }

    final void removeQuickCleanupShortcut(Context context) {
        removeShortcutsWithAction(context, "miui.intent.action.CREATE_QUICK_CLEANUP_SHORTCUT");
    }

    final void removeDeepCleanShortcut(Context context) {
        removeShortcutsWithAction(context, "com.android.securitycenter.CREATE_DEEP_CLEAN_SHORTCUT");
    }

    /**
     * Deletes the workspace shortcuts whose intent has the given action, from the database and
     * from the screens.
     */
    private void removeShortcutsWithAction(Context context, String action) {
        ArrayList<ShortcutInfo2> removed = new ArrayList<>();
        for (ShortcutInfo2 shortcut : getItemsSnapshot()) {
            if (shortcut.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT && shortcut.intent != null && action.equals(shortcut.intent.getAction())) {
                LauncherModel.deleteItemFromDatabase(context, shortcut);
                removed.add(shortcut);
            }
        }
        removeItems(removed);
    }

}
