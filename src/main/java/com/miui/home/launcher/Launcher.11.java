/*
 * Sets up the home-screen activity. onCreate first decides whether this instance should run at
 * all. It then configures the window, binds itself to the shared LauncherCore objects and loader
 * model, and registers broadcast receivers. Next it inflates the layout and wires the workspace,
 * hotseat, folder, thumbnail and all-apps views to a single DragController and a single ThemeUtils
 * listener registry. Several steps are deferred through RxTimer or worker threads and report back
 * on the main thread after onCreate returns. The nested TransitionCallback answers system
 * app-transition queries through a weak reference, ViewResetConsumer restores a view's pose, and
 * LauncherOverlayCallbacks turns overlay scroll offsets into workspace updates and the
 * overlay-shown state.
 */
package com.miui.home.launcher;
import android.arch.lifecycle.LifecycleOwner;
import io.reactivex.schedulers.Schedulers;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.mi.android.globallaunches.commonlib.concurrent.AsyncThreadHelper;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.animate.EaseOutCubic;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.overlay.OffsetListener;
import com.miui.home.launcher.overlay.OverlayController;
import com.miui.home.launcher.overlay.OverlayHost;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MiuiWindowManagerUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class Launcher extends AppCompatActivity implements LifecycleOwner,
        View.OnClickListener,
        View.OnLongClickListener,
        DragController.DragListener,
        ItemIcon.Listener,
        com.miui.home.launcher.ActivityFinisher.Exempt,
        LauncherModel.Callbacks,
        ThemeUtils.DarkModeListener,
        com.miui.home.launcher.defaultlauncher.DefaultLauncherContract.Host
{
	/**
	 * Static, so the value read from the resource in onCreate is shared by every Launcher instance
	 * in the process and is overwritten by whichever instance was created last.
	 */
	private static boolean iconShadowEnabled;
	LinearLayout launcherMenuContainer;
	LinearLayout launcherMenu;
	public DragLayer dragLayer;
	public HotSeats hotSeats;
	public boolean isLoading = false;
	public FolderCling folderCling;
	public Workspace workspace;
	public IconLoader iconCache;
	public  DeviceProfile currentDeviceProfile;
	public ArrayList<Gadget> gadgets = new ArrayList<>();
	MinusOneScreenView minusOneScreen;
	public DragController dragController;
	public com.miui.home.launcher.popup.PopupManager popupManager;
	public DeviceProfileSet contentProvider;
	public AllAppsTransitionController allAppsTransitionController;
	public AllAppsContainerView allAppsContainer;
	public HideAppsViewPlaceHolder hideAppsPlaceHolder;
	public com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter defaultLauncherHelper;
	public com.miui.home.launcher.guide.NotificationGuideHelper branchGuide;
	public LauncherAppWidgetHost appWidgetHost;
	LauncherModel badgeRefresher;
	public boolean isStateLocked = false;
	ForceTouchLayer forceTouchLayer;
	public WidgetThumbnailContainerView widgetThumbnailContainer;
	DefaultScreenPreviewView defaultScreenPreview;
	OverlayController overlayManager;
	/**
	 * Plain state flags that onCreate does not read; other code sets and reads them.
	 */
	boolean isEditingThumbnails = false;
	boolean isAnimating = false;
	String lastPackageName;
	float lastScrollProgress;
	LauncherCore appState;
	WorkspaceThumbnailView workspaceThumbnailView;
	View workspaceBlockedRow;
	private ErrorBar errorBar;
	EditingEntryThumbnailView editingEntryThumbnail;
	/**
	 * Set to true again at the very start of onCreate, before any early return, so it is true even
	 * for an instance that finishes itself immediately.
	 */
	boolean isCreating = true;
	private TransitionEffectThumbnailView transitionThumbnailView;
	private ThemeUtils wallpaperReceiver = new ThemeUtils();
	private EditModeTopMenu editModeTopMenu;
	LauncherTransitionHelper appsPageController;
	private BroadcastReceiver appWidgetHostReceiver;
	private AppWidgetManager appWidgetManager;

	com.miui.home.launcher.util.ActionQueue actionQueue;
	private Animation exitEditAnimation;
	private Animation enterEditAnimation;
	private Animation enterAnimation;
	private Animation exitAnimation;
	private Animation animation;
	private ValueAnimator folderAnimator;
	private ValueAnimator appsAnimator;
	private ValueAnimator alphaAnimator;
	/**
	 * Filled in onCreate in a fixed order: default observer, then workspace, then folderCling.
	 * Code that walks the list sees them in that order.
	 */
	private ArrayList<com.miui.home.launcher.util.CallbackHost> groupFunctionStateObservers = new ArrayList<>();
	private com.miui.home.launcher.util.CallbackHost defaultStateObserver = new com.miui.home.launcher.util.DefaultCallbackHost();
	/**
	 * Becomes true only on the last line of full view setup. An instance that returned early from
	 * onCreate (foreign home package, splash redirect, duplicate launcher) keeps it false.
	 */
	private boolean isInitialized = false;
	/**
	 * Held for the life of the activity so that the same token object passed to
	 * setProcessForeground stays reachable.
	 */
	private Binder processForegroundToken;
	/**
	 * Recreated in onCreate as an empty builder with its selection at 0.
	 */
	private SpannableStringBuilder pendingTitle = null;
	private boolean isDragging = false;
	private View defaultPositionView = null;

	ScreenContent screenContent;

	private com.miui.home.launcher.compat.BiometricAuthenticator fingerprintController;

	Background background;

	FrameLayout sceneContainer;
	/**
	 * Gets the conflicts listeners of errorBar, dropTargetBar and, when present, editModeTopMenu.
	 * Their priorities are set to 5, 3 and 2 right after registration.
	 */
	com.miui.home.launcher.util.ConflictsRegistry conflictsListeners = new com.miui.home.launcher.util.ConflictsRegistry();
	/**
	 * This initial value is replaced in onCreate by getDesiredHomePackage() before it is checked.
	 */
	private String homePackage = MainApplication.getInstance().getPackageName();
	/**
	 * Created with the field, but registered with the system only when isSystemLauncher() is true.
	 */
	IMiuiAppTransitionAnimationHelper transitionHelper = new TransitionCallback(this);
    /**
     * Puts the first child of folderCling and the forceTouchLayer back to full alpha and scale
     * (both 1.0). This assumes both views were already found in onCreate.
     */
    Runnable overlayRestoreRunnable = () -> {
        View folderClingAndInput = folderCling.getChildAt(0);
        setAlphaAndScale(folderClingAndInput, 1.0F, 1.0F);
        setAlphaAndScale(forceTouchLayer, 1.0F, 1.0F);
    };
	/**
	 * Lifecycle events are driven by hand through this registry. ON_CREATE is dispatched only
	 * after the foreign-package and first-launch checks pass.
	 */
	LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
	DropTargetBar dropTargetBar;

	@Override
	public final void onCreate(Bundle bundle) {
		isCreating = true;
		Log.d("Launcher", "onCreate");
		// super.onCreate must run before any early return, or the platform raises an error for an
		// activity that skipped it.
		super.onCreate(bundle);
		this.homePackage = com.miui.home.launcher.util.Utilities.getDesiredHomePackage();
		Log.d("Launcher", "getDesiredHomePackage:" + this.homePackage);
		// When the desired home package is a foreign one, onCreate stops here. No views, receivers
		// or model bindings are set up, and isInitialized stays false.
		if (com.miui.home.launcher.util.Utilities.isForeignHomePackage(this.homePackage)) {
			return;
		}
		// Until the first-launch guide has been shown, the splash screen is started and this
		// activity finishes. It returns before lifecycle events or receivers are touched.
		if (!DefaultPrefManager.sInstance.isFirstLaunchGuideShown()) {
			startActivity(new Intent(this, SplashActivity.class));
			finish();
			return;
		}
		// branchGuide stays null unless isMiuiRom() is false and the notification tip is still
		// pending, so users of the field must check for null.
		if (!com.miui.home.launcher.util.Utilities.isMiuiRom() && DefaultPrefManager.sInstance.isNeedToShowNotificationTips()) {
			branchGuide = new com.miui.home.launcher.guide.NotificationGuideHelper();
		}
		lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
		// Only one Launcher may survive. If MainApplication already holds one and this new
		// instance is in the home stack, the older one is finished. Otherwise this new one
		// finishes itself and returns.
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
		// observeOn(mainThread) delivers the RxTimer result to restartIfRequired on the UI thread,
		// after onCreate has returned. Errors go to logMigrateError rather than crashing.
		com.miui.home.launcher.util.RxTimer.waitUntilReady(500).observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> restartIfRequired(result), error -> logMigrateError(error));
		if (com.miui.home.launcher.util.Utilities.isSystemLauncher()) {
			// The registration entry point may not exist on every system build. NoSuchMethodError
			// is caught and logged so that onCreate continues without the transition helper.
			try {
				com.miui.home.launcher.util.Utilities.registerAppTransitionHelper(MainApplication.getInstance(), transitionHelper);
			}
            catch(NoSuchMethodError ex){
                Log.d("Launcher", ex.toString());
            }
		}
		// stable, hide-navigation and fullscreen layout flags
		getWindow().getDecorView().setSystemUiVisibility(1792);
		Window window = getWindow();
		// Cutout layout mode is set only where SUPPORTS_DISPLAY_CUTOUT is true, because the
		// attribute does not exist on older platform levels.
		if (com.miui.home.launcher.util.Utilities.SUPPORTS_DISPLAY_CUTOUT) {
			WindowManager.LayoutParams attrs = window.getAttributes();
			attrs.layoutInDisplayCutoutMode = 1;
			window.setAttributes(attrs);
		}
		window.addFlags(256);
		if(Build.VERSION.SDK_INT >= 23) {
			// draws the system bar backgrounds
			window.addFlags(Integer.MIN_VALUE);
		}
		// Window flags differ by ROM. When isMiuiRom() is true, an extra flag and a
		// platform-specific extra flag are set. Otherwise the status bar color is set directly.
		if (com.miui.home.launcher.util.Utilities.isMiuiRom()) {
			window.addFlags(67108864);
			MiuiWindowManagerUtils.setExtraFlag(window, 1, 1);
		}else{
			window.setStatusBarColor(0);
		}
		window.setFormat(1);
		appState = LauncherCore.getInstance(this);
		if (com.miui.home.launcher.util.Utilities.isSystemLauncher()) {
			try {
				// Failures are logged and swallowed so that the launcher still starts when the
				// foreground call is unavailable.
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
		// The singleton LauncherCore, InstallProgressUtils and RecommendReceiver are all pointed
		// at this instance, replacing any reference held from an earlier Launcher.
		LauncherCore launcherCore = appState;
		launcherCore.launcher = this;
        InstallProgressUtils.getInstance(launcherCore.context).setLauncher(this);
        com.miui.home.launcher.commercial.recommend.RecommendReceiver.getInstance().launcher = this;
		LauncherModel iLauncherModel = launcherCore.launcherReceiver;
		// The loader is stopped before the callbacks are swapped, and restarted later in onCreate.
		iLauncherModel.stopLoader();
		// The callbacks field is replaced while holding the model's lock. A WeakReference is used
		// so that the long-lived model does not keep a finished activity alive.
		synchronized (iLauncherModel.lock) {
			iLauncherModel.callbacks = new WeakReference<>(this);
		}

        // A fresh dispatcher, built on the application context, is stored on LauncherCore. It is
        // registered for connectivity changes on that context, not on the activity.
        launcherCore.commonLibHelper = new com.mi.android.globallaunches.commonlib.receiver.BroadcastDispatcher(launcherCore.launcher.getApplicationContext());
        com.mi.android.globallaunches.commonlib.receiver.BroadcastDispatcher broadcastDispatcher = launcherCore.commonLibHelper;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		broadcastDispatcher.context.registerReceiver(broadcastDispatcher.receiver, intentFilter);
		appState.handleBackgroundChange(false);
		fingerprintController = com.miui.home.launcher.compat.BiometricAuthenticator.getInstance(this);
		// One receiver instance is registered once per filter, so it gets every listed action.
		// Extra actions are added only under isMiuiRom(), SDK 21 or later, SUPPORTS_USER_UNLOCK
		// and needsTimeZoneUpdates().
		if (appWidgetHostReceiver == null) {
			appWidgetHostReceiver = new Launcher$15(this);
			IntentFilter receiverFilter = new IntentFilter();
			receiverFilter.addAction("android.intent.action.PRIVACY_MODE_CHANGED");
			registerReceiver(appWidgetHostReceiver, receiverFilter);
			// This filter carries a data scheme, so it matches only secret-code intents whose data
			// uses that scheme. An intent with data does not match a filter that has no scheme.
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
			if (Build.VERSION.SDK_INT >= 21) {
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
		// Widget host listening is deferred through RxTimer and runs on the main thread. Errors
		// are routed to logWidgetListenerError.
		com.miui.home.launcher.util.RxTimer.waitUntilReady(2000).observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> startListening(result), error -> logWidgetListenerError(error));
		badgeRefresher = appState.launcherReceiver;
		if (com.miui.home.launcher.util.Utilities.isSystemLauncher()) {
			// Adaptive icon setup runs on the model's worker thread, and only for the system
			// launcher.
			LauncherModel.runOnWorkerThread(() -> initAdaptiveIcons());
		}
		// Without a pending upgrade, loading starts at once. During an upgrade it is deferred
		// through RxTimer to updateWorkspaceLayout on the main thread.
		if (!MainApplication.getInstance().needsUpgrade()) {
			badgeRefresher.startLoader(true);
		} else {
			com.miui.home.launcher.util.RxTimer.waitUntilReady(500).observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> updateWorkspaceLayout(result), error -> logStartLoaderError(error));
		}
		iconCache = appState.widgetModel;
		IconLoader iconLoader = iconCache;
		// The package manager's default activity icon is cached on the loader. The static folder
		// and placeholder icons are cleared because they are shared by every instance.
		iconLoader.defaultActivityIcon = iconLoader.packageManager.getDefaultActivityIcon();
		IconLoader.folderIcon = null;
		IconLoader.placeholderIcon = null;
		contentProvider = appState.model;
		DeviceProfileSet profile = this.contentProvider;
		// Orientation value 2 (landscape) selects landscapeProfile, and any other value selects
		// portraitProfile.
		currentDeviceProfile = getResources().getConfiguration().orientation == 2 ? profile.landscapeProfile : profile.portraitProfile;
		// In multi-window mode the profile is rebuilt from the window's display size with no icon
		// label. For example, with iconSize 48 and iconPadding 8, iconCellHeight becomes 56 plus
		// dpToPx(0). If the new grid is 4x3 and the base is 4x5, scale becomes (1.0, 0.6).
		if (((!com.miui.home.launcher.util.Utilities.SUPPORTS_MULTI_WINDOW || !isInMultiWindowMode())
				? false : true)) {
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			Point point = new Point();
			defaultDisplay.getSize(point);
			DeviceProfile deviceProfile = currentDeviceProfile;
			DeviceProfile deviceProfile2 = new DeviceProfile(this, deviceProfile.profile, point, point, point.x, point.y, deviceProfile.isLandscape);
			deviceProfile2.iconTextSize = 0;
			deviceProfile2.iconCellHeight = (deviceProfile2.iconSize + deviceProfile2.iconPadding) + com.miui.home.launcher.util.Utilities.dpToPx((float) deviceProfile2.iconTextSize);
			deviceProfile2.hotseatOffset = deviceProfile2.hotseatTopPadding;
			deviceProfile2.scale.set(((float) deviceProfile2.getCellCount().x) / ((float) deviceProfile.getCellCount().x), ((float) deviceProfile2.getCellCount().y) / ((float) deviceProfile.getCellCount().y));
			currentDeviceProfile = deviceProfile2;
		}
		// The drag, all-apps transition and apps-page controllers must exist before
		// setContentView, because the views found afterwards are handed these instances.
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
		if(LauncherFeatures.hasMinusOneScreen()) {
			setContentView(com.miui.home.R.layout.launcher);
		}else{
			setContentView(com.miui.home.R.layout.launcher_without_minus_screen);
		}
		// Every themed view found below is added to the same ThemeUtils instance, so one dark-mode
		// change reaches the activity and all of those views.
		wallpaperReceiver.addListener((ThemeUtils.DarkModeListener) this);
		dragLayer = findViewById(com.miui.home.R.id.drag_layer);
		background = findViewById(com.miui.home.R.id.drag_layer_background);
		wallpaperReceiver.register(background);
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
		wallpaperReceiver.register(errorBar);
		// The workspace and the views near it are looked up inside dragLayer and cross-linked: the
		// workspace drives the thumbnail and default-screen previews, and both share the
		// dragController.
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
		// Drag wiring: the workspace and this activity listen for drags. The workspace thumbnail,
		// workspace and hotseat are registered as drop targets, in that order.
		dragController.dragLayer = this.dragLayer;
		dragController.anchorView = this.workspace;
		dragController.addDragListener((DragController.DragListener) this.workspace);
		dragController.addDragListener(this);
		this.dragController.callbacks.add(workspace);
		this.dragController.addDropTarget((DropTarget) workspaceThumbnailView);
		this.dragController.addDropTarget((DropTarget) workspace);
		this.dragController.addDropTarget(hotSeats);
		dropTargetBar.setup(this.dragController);
		// Each animation is loaded once here and reused. The field names and resource names are
		// kept as they are paired.
		this.exitEditAnimation = AnimationUtils.loadAnimation(this, com.miui.home.R.anim.hotseat_editing_enter);
		this.exitEditAnimation.setInterpolator(new com.miui.home.launcher.util.SpringInterpolator());
		this.enterEditAnimation = AnimationUtils.loadAnimation(this, com.miui.home.R.anim.hotseat_editing_exit);
		this.enterAnimation = AnimationUtils.loadAnimation(this, com.miui.home.R.anim.thumbnail_editing_enter);
		this.enterAnimation.setInterpolator(new EaseOutCubic());
		this.exitAnimation = AnimationUtils.loadAnimation(this, com.miui.home.R.anim.thumbnail_editing_exit);
		this.animation = AnimationUtils.loadAnimation(this, com.miui.home.R.anim.thumbnail_editing_exit);
		animation.setAnimationListener(new Launcher$48(this));
		exitAnimation.setAnimationListener(new Launcher$49(this));
		folderAnimator = new ValueAnimator();
		folderAnimator.addListener(new Launcher$50(this));
		// Every frame of folderAnimator is forwarded to applyFolderClingProgress. Its duration and
		// values are not set here.
		folderAnimator.addUpdateListener(animation -> applyFolderClingProgress(animation));
		appsAnimator = new ValueAnimator();
		// appsAnimator runs for 200 ms. alphaAnimator runs for 250 ms from 0 to 1. Both use the
		// EaseOutCubic curve.
		appsAnimator.setDuration(200);
		appsAnimator.setInterpolator(new EaseOutCubic());
		appsAnimator.addListener(new Launcher$2(this));
		appsAnimator.addUpdateListener(new Launcher$3(this));
		alphaAnimator = new ValueAnimator();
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
		// The edit-mode top menu is hidden only when isMiuiRom() is true and the feature is off.
		// In every other case it is shown. The later null checks on editModeTopMenu depend on the
		// result.
		if (com.miui.home.launcher.util.Utilities.isMiuiRom() && !LauncherFeatures.isEditModeTopMenuEnabled()) {
			hideEditModeTopMenu();
		} else {
			showEditModeTopMenu();
		}
		// Card migration is observed on an io thread and refreshLayout runs on the main thread.
		// This happens only when the minus-one screen exists.
		if(LauncherFeatures.hasMinusOneScreen()){
			com.mi.android.pocolauncher.assistant.cards.data.MigrationManager.getInstance().observeMigration(this)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> refreshLayout(result), error -> logCardsMigrationError(error));
		}
		this.groupFunctionStateObservers.add(this.defaultStateObserver);
		this.groupFunctionStateObservers.add(this.workspace.getGroupFuncionStateChangeObserverable());
		this.groupFunctionStateObservers.add(this.folderCling.getGroupFuncionStateChangeObserverable());
		hideAppsPlaceHolder = (HideAppsViewPlaceHolder) findViewById(com.miui.home.R.id.hide_apps_view_place_holder);
		allAppsContainer = (AllAppsContainerView) findViewById(com.miui.home.R.id.apps_view);
		wallpaperReceiver.addListener((ThemeUtils.DarkModeListener) allAppsContainer);
		// When sShowHotseat is on, the controller's fields are set directly. The hotseat is
		// brought to front and tracked for layout changes, and a caret animator is bound to the
		// page indicator. This needs allAppsContainer, which is looked up just above.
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
            controller.caretAnimator = new com.miui.home.launcher.allapps.CaretProgressAnimator(controller.workspace.getPageIndicator().getCaretDrawable(), controller.caretProgress);
		}
		conflictsListeners.register(errorBar.getConflictsListener());
		conflictsListeners.register(dropTargetBar.getWorkzoneConflictsListener());
		if (editModeTopMenu != null) {
			conflictsListeners.register(editModeTopMenu.getEditModeTopMenuConflictsListener());
		}
		// Priorities are set only after all listeners are registered. The edit-mode listener is
		// included only if the menu object exists.
		errorBar.getConflictsListener().setPriority(5);
		dropTargetBar.getWorkzoneConflictsListener().setPriority(3);
		if (editModeTopMenu != null) {
			editModeTopMenu.getEditModeTopMenuConflictsListener().setPriority(2);
		}
		// The theme receiver is registered only while an icon pack is applied.
		if (com.miui.home.settings.iconpack.IconPackManager.isIconPackApplied()) {
			registerThemeReceiver();
		}
		wallpaperReceiver.refresh();
		pendingTitle = new SpannableStringBuilder();
		Selection.setSelection(pendingTitle, 0);
		actionQueue = new com.miui.home.launcher.util.ActionQueue();
		// findViewById returns null when the inflated layout has no minus-one view, so the screen
		// setup is skipped in that case.
		if (minusOneScreen != null) {
			minusOneScreen.setCurrentScreen(1);
			minusOneScreen.setDefaultScreen(1);
		}
		// Set only after all views are wired. Observer registration is then posted to a background
		// thread and may finish later.
		isInitialized = true;

		AsyncThreadHelper.post(() -> registerObservers());
		defaultLauncherHelper = new com.miui.home.launcher.defaultlauncher.DefaultLauncherPresenter(this);
		// The upgrade steps run only on an update, when install and update times differ, and only
		// if the stored version is below the current one. For example, moving from 206000 to
		// 206100 crosses 206090 and copies the color filter switch into the color-group setting.
		// Moving from 206100 to 206200 does not. Both cases re-initialize the assist holder and
		// store the new code, so these steps run once per version.
		if (com.miui.home.launcher.util.Utilities.getFirstInstallTime(this) != com.miui.home.launcher.util.Utilities.getLastUpdateTime(this)) {
			int currentVersionCode = com.miui.home.launcher.util.Utilities.getVersionCode(this);
			int preVersionCode = DefaultPrefManager.sInstance.getPreVersionCode();
			if (preVersionCode < currentVersionCode) {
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
		// When isMiuiRom() is true, the search switch is turned on by default only if location
		// permission was never requested and no explicit value is stored.
		if (!CommercialPreference.sInstance.hasRequestedLocationPermission() && !CommercialPreference.sInstance.containKey("branch_switch_on") && isMiui) {
			BranchSearchManager.sInstance.setBranchSwitchOn(true);
		}
		// Each old key is copied from DefaultPrefManager into CommercialPreference or
		// BranchSearchManager and then removed. Because of the removal, each copy happens at most
		// once.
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
		// The host and the controller refer to each other, so the host's back reference is set
		// after the controller is built.
		if(LauncherFeatures.isOverlayEnabled()){
			OverlayHost host = new OverlayHost(this);
			overlayManager = new OverlayController(this,host);
			host.overlayController = overlayManager;
		}

	}

	/**
	 * Receives app-transition callbacks from the system. The activity is held through a
	 * WeakReference so that a registered stub does not keep it alive. Every callback does nothing,
	 * or returns empty data, once the activity has been collected.
	 */
	static final class TransitionCallback extends IMiuiAppTransitionAnimationHelper.Stub {
        private WeakReference<Launcher> launcherRef;

        public TransitionCallback(Launcher launcher){
            this.launcherRef = new WeakReference<>(launcher);
        }

		@Override
		public final MiuiAppTransitionAnimationSpec getSpec(String packageName, int taskId) {
			// The empty rect goes to getShowingItemBitmap, and the spec carries whatever is
			// written into it. If the launcher is gone, the spec has a null bitmap and an empty
			// rect.
			Rect rect = new Rect();
			Bitmap bitmap = null;
			Launcher launcher = this.launcherRef.get();
			if(launcher != null) {
				bitmap = launcher.getShowingItemBitmap(packageName, taskId, rect);
			}
			return new MiuiAppTransitionAnimationSpec(bitmap, rect);
		}

		@Override
		public final void notifyMiuiAnimationEnd() {
			Launcher launcher = this.launcherRef.get();
			if(launcher != null) {
				launcher.onTransitionEnd();
			}
		}

		@Override
		public final void notifyMiuiAnimationStart() {
			Launcher launcher = this.launcherRef.get();
			if(launcher != null) {
				launcher.onTransitionStart();
			}
		}
	}

    public interface IconIndexProvider {
		int getIconIndex(ShortcutIcon shortcutIcon);
	}

	/**
	 * Returns a view to its rest pose. A null view is ignored.
	 */
	final class ViewResetConsumer extends BaseAction {
		private ViewResetConsumer() {
			super();
		}

		@Override
		public final void accept(Object proxy) {
			View view = (View) proxy;
			if (view != null) {
				// The running animation is cancelled first, so that its next frame cannot
				// overwrite the reset values.
				view.animate().cancel();
				view.setAlpha(1.0f);
				// Translation is reset only for TranslatableView. Alpha and scale are reset on
				// every view.
				if (view instanceof com.miui.home.launcher.transition.TranslatableView) {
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
	 * Turns overlay scroll offsets into workspace scroll updates and the overlay-shown flag.
	 */
	public final class LauncherOverlayCallbacks implements OffsetListener {
		@Override
		public final void onOffsetChanged(float offset) {
			// Repeated offsets are ignored because each handled value is stored in
			// lastScrollProgress. Only exactly 1.0 or 0.0 changes isOverlayShown. For example, 0.0
			// then 0.4 then 1.0 forwards all three offsets but refreshes the overlay state only at
			// 0.0 and at 1.0. Float.compare treats -0.0 as different from 0.0, so -0.0 does not
			// mark the overlay hidden.
			if (workspace != null && Float.compare(lastScrollProgress, offset) != 0) {
				Log.d("Launcher", "LauncherOverlayCallbacksImpl_onScrollChanged:" + offset);
				workspace.onOverlayScrollChanged(offset);
				if (Float.compare(1.0f, offset) == 0) {
					isOverlayShown = true;
					refreshOverlayState();
				} else if (Float.compare(0.0f, offset) == 0) {
					isOverlayShown = false;
					refreshOverlayState();
				}
				lastScrollProgress = offset;
			}
		}
	}
}
