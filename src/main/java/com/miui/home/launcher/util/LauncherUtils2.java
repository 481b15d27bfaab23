/*
 * Static helpers the launcher calls from many places: device and ROM checks, package queries,
 * theme and wallpaper colour maths, size conversions, accessibility announcements and main-thread
 * posting. Many helpers read the static application context kept by setup; before it is set they
 * return false, null or an empty list, or they use the system resources. initialize, and
 * setNeedsReload when given a context, call setup only while no context is kept, so the first
 * setup wins. Reload state is a pair of flags: a restart or setNeedsReload raises one,
 * needsCleanup reads it and cleanup clears both, while onConfigurationChanging raises one that
 * shouldRemeasureWorkspace reports only once.
 */
package com.miui.home.launcher.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.icu.text.Transliterator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.mi.android.globallaunches.commonlib.SystemPropertiesCompat;
import com.mi.android.globallaunches.commonlib.concurrent.AsyncThreadHelper;
import com.mi.android.globallaunches.commonlib.interfaces.supplier.Supplier;
import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.globallaunches.commonlib.util.StatusBarUtil;
import com.miui.home.R;
import com.miui.home.launcher.GridUtils;
import com.miui.home.launcher.ItemInfo;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.launcher.utils.MiuiSettingsUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The launcher's device, package, screen and thread helpers. Device facts come from system
 * properties and the framework; the application context is set once by setup or initialize.
 */
public final class LauncherUtils2 {
    /**
     * Log tag for the warnings written by the copy, provider-call, icon, listener and transition
     * helpers.
     */
    private static final String TAG = "LauncherUtils2";

    /**
     * SDK checks fixed once at class load; the platform level cannot change while the process
     * runs.
     */
    public static final boolean ATLEAST_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean ATLEAST_MARSHMALLOW = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean ATLEAST_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    /**
     * From Android 10 the system settings own the home-app choice, so only its screen is offered.
     */
    public static final boolean HOME_SETTINGS_ONLY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean supportsSuspend = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean hasDisplayCutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    /**
     * Mutable switches, unlike the final SDK flags above, so other code may change them at run
     * time; isLegacy starts true below Android 8 and sDualClockAvailable from Android 7.
     */
    public static boolean useHardwareLayer = true;
    public static boolean isLegacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    public static boolean sDualClockAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static boolean sSkipWallpaperPreview;
    /**
     * Set by initialize from checkGoogleQsb, so it stays false until initialize runs and keeps
     * that answer until initialize runs again.
     */
    public static boolean useGoogleQsb;
    /**
     * This app's package (set up with the context): the recommend strip's placeholders carry it.
     */
    public static String packageName;

    /**
     * Package names matched against: the search app that checkGoogleQsb looks up, and the security
     * center that isProtectedPackage and the cleanup-shortcut checks compare with.
     */
    private static final String GOOGLE_QSB = "com.google.android.googlequicksearchbox";
    private static final String SECURITY_CENTER = "com.miui.securitycenter";
    /**
     * Preferences file shared by hasSeenNewFeature and applyHomePackage.
     */
    private static final String NEW_FEATURE_PREFS = "launcher_new_feature";

    /**
     * Application context kept by setup; many helpers test it for null and answer false, null or
     * empty before setup has run.
     */
    private static Context sContext;
    /**
     * Created lazily by prepare, bound to the main looper.
     */
    private static Handler sMainHandler;
    /**
     * volatile, so a value written on one thread is seen by readers on other threads without
     * locking.
     */
    private static volatile boolean sReady;
    private static volatile boolean sNeedsReload;
    /**
     * Written by onConfigurationChanging and cleared by shouldRemeasureWorkspace or cleanup.
     */
    private static boolean sConfigurationChanging;
    /**
     * ICU transliterator, built on first use under the class lock in getPinyin.
     */
    private static Transliterator sPinyin;

    private LauncherUtils2() {
    }

    // ---- start-up and state ----

    /**
     * Keeps the application context, names this app's home component and marks the helpers
     * ready. restart is true when the process restarts after a settings change.
     */
    public static void setup(Context context, boolean restart) {
        // An Activity held in a static field stays reachable after it is destroyed, so the
        // application context is kept when there is one; otherwise the given context itself is
        // kept.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // AppContextHolder gets the same context and the home activity's component, which is built
        // from this package's name so it follows whatever package the app runs as.
        AppContextHolder.context = sContext;
        AppContextHolder.homeComponent = new ComponentName(sContext.getPackageName(), "com.miui.home.launcher.Launcher");
        packageName = sContext.getPackageName();
        // Only a restart raises the reload flag; a plain setup leaves any earlier value untouched.
        if (restart) {
            sNeedsReload = true;
        }
        // Written last: a reader on another thread that sees it true also sees the context and
        // package name written before this volatile write.
        sReady = true;
    }

    public static void initialize(Context context) {
        // setup runs only while no context is kept, so an earlier setup and its restart flag are
        // not overwritten.
        if (sContext == null) {
            setup(context, false);
        }
        // The search-app check runs on every call, so a later initialize picks up an install or a
        // disable that happened since the first one.
        useGoogleQsb = checkGoogleQsb();
    }

    /**
     * Warms what later calls read: the pinyin transliterator and the package list.
     */
    public static void loadInBackground() {
        // getPinyin creates the transliterator if it is needed, so a later toPinyin finds it
        // ready; the activity query needs the context and is skipped before setup.
        getPinyin();
        if (sContext != null) {
            getAllActivities();
        }
    }

    public static void prepare() {
        // Created at most once; the handler posts to the main looper whatever thread calls
        // prepare, so work sent through post runs on the UI thread.
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static boolean isReady() {
        // True once setup has run; nothing here resets it.
        return sReady;
    }

    /**
     * Stores the flag and says whether it changed, so a caller reloads only once per change.
     */
    public static synchronized boolean setNeedsReload(Context context, boolean needsReload) {
        // A caller that arrives before setup supplies the context here; a null context leaves the
        // helpers without one.
        if (sContext == null && context != null) {
            setup(context, false);
        }
        // Example: with false stored, a call with true returns true; a second call with true
        // returns false, so the second caller does not reload again.
        boolean changed = sNeedsReload != needsReload;
        sNeedsReload = needsReload;
        return changed;
    }

    public static boolean needsCleanup() {
        // Read only: the flag stays up until cleanup or setNeedsReload(false) clears it.
        return sNeedsReload;
    }

    /**
     * Drops the cached state that a reload rebuilds.
     */
    public static void cleanup(Context context) {
        // Both flags drop together, so a pending remeasure request is also discarded.
        sNeedsReload = false;
        sConfigurationChanging = false;
    }

    public static void onConfigurationChanging() {
        // Raised before a configuration change; shouldRemeasureWorkspace reports it once.
        sConfigurationChanging = true;
    }

    public static boolean shouldRemeasureWorkspace() {
        // Read and clear: the first call after onConfigurationChanging returns true, and every
        // later call returns false until the next change.
        boolean changing = sConfigurationChanging;
        sConfigurationChanging = false;
        return changing;
    }

    /**
     * Below Android 11 the AsyncTask default executor is serial, so it is replaced by the pool.
     */
    public static boolean shouldReplaceExecutor() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    // ---- device and ROM ----

    public static boolean isMiuiSystem() {
        // The ROM sets a non-empty version-name property; when the property is missing the default
        // is read and the answer is false.
        return !TextUtils.isEmpty(SystemPropertiesCompat.get("ro.miui.ui.version.name", ""));
    }

    public static boolean isMiui() {
        return isMiuiSystem();
    }

    /**
     * Another ROM than the phone maker's: there the launcher badges icons itself, from notification access
     * (the launcher makes its notification guide only off the phone maker's ROM).
     */
    public static boolean isCustomRom() {
        return !isMiuiSystem();
    }

    public static boolean isGlobalRegion(Context context) {
        // Any region but "CN" counts as global, and so does a null region, because
        // "CN".equals(null) is false.
        return !"CN".equals(LocaleUtils.getRegion(context));
    }

    public static boolean isSearchRecommendRestricted() {
        // Uses the static context rather than one from the caller.
        return LocaleUtils.isRestrictedRegion(sContext);
    }

    public static boolean isDebugMode() {
        // eng and userdebug are the platform's debuggable build types; user builds give false.
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The ROM version when there is one, else the Android release.
     */
    public static String getDeviceVersion() {
        String incremental = SystemPropertiesCompat.get("ro.build.version.incremental", "");
        // The ROM's incremental build string is used only when the ROM is detected and the
        // property is non-empty; otherwise, as on a plain Android device, the release string is
        // returned.
        return isMiuiSystem() && !incremental.isEmpty() ? incremental : Build.VERSION.RELEASE;
    }

    public static boolean isAtLeastMarshmallow() {
        return ATLEAST_MARSHMALLOW;
    }

    public static boolean isAtLeastOreo() {
        return ATLEAST_OREO;
    }

    public static boolean isTablet() {
        // Before setup the system resources answer. 600dp of smallest width is the tablet
        // threshold, so a phone 411dp wide gives false.
        Resources resources = sContext != null ? sContext.getResources() : Resources.getSystem();
        return resources.getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTabletLayout() {
        return isTablet();
    }

    public static boolean hasNotch() {
        // Both must hold: the ROM is detected and its notch property reads "1"; a missing property
        // defaults to "0".
        return isMiuiSystem() && "1".equals(SystemPropertiesCompat.get("ro.miui.notch", "0"));
    }

    public static boolean hasNotch(Context context) {
        return hasNotch();
    }

    public static int getNotchHeight(Context context) {
        // getIdentifier returns 0 when the framework has no notch_height dimen, and then the
        // status-bar height is returned.
        int id = context.getResources().getIdentifier("notch_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : getStatusBarHeight(context);
    }

    /**
     * True when gesture navigation hides the navigation bar.
     */
    public static boolean isHideNavBar() {
        // Any non-zero value of the ROM's gesture-navigation setting counts; an unset setting, or
        // a call before setup, gives false.
        return sContext != null && Settings.Global.getInt(sContext.getContentResolver(), MiuiSettingsUtils.FORCE_FSG_NAV_BAR, 0) != 0;
    }

    public static boolean isDeviceSupportBackdropBlur() {
        return MiuiSettingsUtils.getBooleanFromFeatureParse("support_backdrop_blur", false);
    }

    public static boolean supportsDarkMode() {
        // Android 10 (API 29) brought the system-wide dark theme, so this and the two aliases
        // below follow the SDK level only.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean supportsSystemUiMode() {
        return supportsDarkMode();
    }

    public static boolean isSystemUiModeSupported() {
        return supportsSystemUiMode();
    }

    public static boolean supportsLightStatusBar() {
        // Light status-bar icons need API 23; light navigation-bar icons, below, need API 27.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean supportsLightNavigationBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    public static boolean isFingerprintSupported() {
        // FingerprintManager exists from API 23, so older devices and calls before setup give
        // false.
        if (sContext == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return sContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    /**
     * A sensor with enrolled fingerprints.
     */
    @SuppressWarnings("deprecation")
    public static boolean isFingerprintAvailable(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // hasEnrolledFingerprints needs the fingerprint permission; without it the
        // SecurityException is caught and read as no fingerprint.
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * An under-display sensor that the user has switched on.
     */
    public static boolean isFodEnabled(Context context) {
        // The sensor property must read "true". The user setting defaults to 1, so a device with
        // the sensor counts as enabled until that setting is set to 0.
        return "true".equals(SystemPropertiesCompat.get("ro.hardware.fp.fod", ""))
                && Settings.Secure.getInt(context.getContentResolver(), "fod_enabled", 1) != 0;
    }

    public static boolean isKeyguardSecure(Context context) {
        KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service reads as not secure.
        return manager != null && manager.isKeyguardSecure();
    }

    /**
     * Secret-code and state broadcasts are handled behind the keyguard only in debug builds.
     */
    public static boolean shouldIgnoreKeyguard(Context context) {
        return isDebugMode();
    }

    public static boolean isMultiUserEnabled() {
        if (sContext == null) {
            return false;
        }
        UserManager manager = (UserManager) sContext.getSystemService(Context.USER_SERVICE);
        // More than one profile, such as the owner plus a work profile, gives true; before setup
        // the answer is false.
        return manager != null && manager.getUserProfiles().size() > 1;
    }

    public static UserHandle getCurrentUser() {
        // The user this process runs as, taken from the process rather than from any setting.
        return Process.myUserHandle();
    }

    public static boolean isAccountVerifySupported() {
        // Needs both the ROM and the account package installed; before setup the null context
        // makes isAppInstalled give false.
        return isMiuiSystem() && isAppInstalled("com.xiaomi.account", sContext);
    }

    public static boolean isAccountVerifyEnabled() {
        // Secure setting read as a flag: unset or 0 means off, and the answer is false before
        // setup.
        return sContext != null && Settings.Secure.getInt(sContext.getContentResolver(), "hide_apps_account_verify", 0) != 0;
    }

    public static boolean isProtectedDataEnabled() {
        // Needs both the ROM and its protected-data feature flag.
        return isMiuiSystem() && MiuiSettingsUtils.getBooleanFromFeatureParse("support_protected_data", false);
    }

    public static boolean isNotificationAccessExempt() {
        return isSystemApp();
    }

    public static boolean hasUserConsent() {
        // Consent is the ROM's clause setting being non-zero; an unset setting, or a call before
        // setup, means no consent.
        return sContext != null && Settings.Secure.getInt(sContext.getContentResolver(), MiuiSettingsUtils.CLAUSE_AGREED, 0) != 0;
    }

    // ---- this launcher ----

    public static boolean isSystemApp() {
        // Tests the FLAG_SYSTEM bit of this app's own ApplicationInfo, a bit that updated system
        // apps keep as well.
        return sContext != null && (sContext.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isSystemLauncher() {
        return isSystemApp();
    }

    public static boolean isDefaultLauncher() {
        // A null default package, when no home app is chosen, never equals this package name, so
        // the answer is then false.
        return sContext != null && sContext.getPackageName().equals(getDefaultLauncherPackage(sContext));
    }

    /**
     * The package that answers the HOME intent, or null when the user has not chosen one.
     */
    public static String getDefaultLauncherPackage(Context context) {
        return com.miui.launcher.utils.LauncherUtils.getDefaultLauncherPackage(context);
    }

    /**
     * The default-launcher prompt is not shown where this app is the system launcher.
     */
    public static boolean shouldSkipDefaultPrompt() {
        return isSystemLauncher();
    }

    public static boolean skipNewAppsConfirm() {
        // This and the three switches below depend only on isMiuiSystem: skipNewAppsConfirm,
        // useLauncherLogo and useAlternativeGadgets are true off the ROM, and shouldApplyIconStyle
        // is true on it.
        return !isMiuiSystem();
    }

    public static boolean useLauncherLogo() {
        return !isMiuiSystem();
    }

    public static boolean shouldApplyIconStyle() {
        return isMiuiSystem();
    }

    public static boolean useAlternativeGadgets() {
        return !isMiuiSystem();
    }

    public static boolean supportsAlternativeClock3x4() {
        // The same 600dp smallest-width test as isTablet decides, so phones get the 3x4
        // alternative clock.
        return !isTablet();
    }

    public static boolean useAlternateCellOrder() {
        // The alternate cell order applies when the layout direction is right-to-left; before
        // setup the answer is false.
        return sContext != null && isRtl(sContext.getResources());
    }

    public static boolean useDefaultUninstallDialog() {
        // The two uninstall switches split at different levels: the default dialog from API 28 and
        // the legacy path below API 26, so API 26 and 27 get neither.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isLegacyUninstallSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    public static boolean isQuickFunctionEnabled() {
        return isMiuiSystem();
    }

    public static boolean isCenterClockEnabled() {
        // The clock counts as centred only when the setting equals 1; any other position, an unset
        // setting or a call before setup gives false.
        return sContext != null && Settings.System.getInt(sContext.getContentResolver(), "status_bar_clock_position", 0) == 1;
    }

    public static boolean shouldCenterCaret() {
        return isTablet();
    }

    public static boolean isGameFlowDisabled() {
        return isTablet();
    }

    public static boolean isGuideDisabled() {
        // True when this app is installed as the system launcher but the user has chosen another
        // home app, or none at all.
        return isSystemLauncher() && !isDefaultLauncher();
    }

    public static boolean isMamlAnimationDisabled() {
        // Low-RAM builds set this property to "true"; any other value, or a missing property,
        // keeps the animations.
        return SystemPropertiesCompat.get("ro.config.low_ram", "false").equals("true");
    }

    public static boolean isImageLoadingDisabled(Context context) {
        return LocaleUtils.isNetworkUnavailable(context);
    }

    /**
     * Installs count as predictable except this launcher and the system's own shells.
     */
    public static boolean isPredictablePackage(String pkg) {
        // Null or empty names are never predictable.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        // && binds tighter than ||, so before setup every non-empty name passes; after setup this
        // launcher, "android" and the settings app are refused. Example: "com.android.settings"
        // gives false once a context is kept.
        return sContext == null || !pkg.equals(sContext.getPackageName()) && !"android".equals(pkg)
                && !"com.android.settings".equals(pkg);
    }

    /**
     * Click counts are kept unless the user has cleared usage data in the ROM.
     */
    public static boolean shouldKeepClickCounts(Context context) {
        // Unset reads as 0, so click counts are kept by default.
        return Settings.Secure.getInt(context.getContentResolver(), "launcher_clear_usage", 0) == 0;
    }

    public static boolean canBackupRestore() {
        // Needs both the ROM and an install as a system app.
        return isMiuiSystem() && isSystemApp();
    }

    /**
     * Flushes the preferences so that the backup copies what is current.
     */
    public static void prepareForBackup(Context context) {
        // The default preferences file is named "<package>_preferences"; commit() writes
        // synchronously on the calling thread, unlike apply().
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().commit();
    }

    public static boolean hasSeenNewFeature(Context context) {
        // Reads the "seen" flag of the new-feature file, which stays false until something writes
        // it.
        return context.getSharedPreferences(NEW_FEATURE_PREFS, Context.MODE_PRIVATE).getBoolean("seen", false);
    }

    public static String getPersonalAssistant() {
        // The raw setting value; null when the setting is unset or before setup.
        return sContext == null ? null : Settings.System.getString(sContext.getContentResolver(), "switch_personal_assistant");
    }

    public static String getAssistantSummary() {
        if (sContext == null) {
            return "";
        }
        // Only the exact none and google values pick their own strings; any other value, including
        // null, shows the app vault string.
        String key = getPersonalAssistant();
        int res;
        if ("personal_assistant_none".equals(key)) {
            res = R.string.switch_personal_assistant_none;
        } else if ("personal_assistant_google".equals(key)) {
            res = R.string.switch_personal_assistant_google;
        } else {
            res = R.string.switch_personal_assistant_app_vault;
        }
        return sContext.getString(res);
    }

    /**
     * The Google app is used for the search box and the overlay when it is installed and enabled.
     */
    public static boolean checkGoogleQsb() {
        if (sContext == null) {
            return false;
        }
        try {
            // A package that is installed but disabled gives false, as does a missing one.
            return sContext.getPackageManager().getApplicationInfo(GOOGLE_QSB, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- packages and components ----

    public static boolean isPackageInstalled(Context context, String pkg) {
        // A null context or an empty name gives false without asking the package manager; flags 0
        // asks only whether the package exists.
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Argument-order overloads; both answer as isPackageInstalled(Context, String) does.
     */
    public static boolean isPackageInstalled(String pkg, Context context) {
        return isPackageInstalled(context, pkg);
    }

    public static boolean isAppInstalled(String pkg, Context context) {
        return isPackageInstalled(context, pkg);
    }

    public static boolean isSystemPackage(Context context, String pkg) {
        // A package that is not found is not a system package.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * System packages and the ROM's security center may not be uninstalled from the launcher.
     */
    public static boolean isProtectedPackage(Context context, String pkg) {
        // Besides the security center and the system packages, this launcher's own package is
        // protected too; an unknown package reaches isSystemPackage and gives false.
        return SECURITY_CENTER.equals(pkg) || context.getPackageName().equals(pkg) || isSystemPackage(context, pkg);
    }

    /**
     * True while the installer has a session open for the package.
     */
    public static boolean isPackageUpdating(String pkg, Context context) {
        // Any open session that names the package counts, whoever started it; a null name never
        // matches.
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        for (PackageInstaller.SessionInfo session : installer.getAllSessions()) {
            if (pkg != null && pkg.equals(session.getAppPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isQuickCleanupShortcut(String shortcutId, String sender) {
        // Both checks need the security center as sender, so the same shortcut id sent by another
        // app does not match.
        return SECURITY_CENTER.equals(sender) && "quick_cleanup".equals(shortcutId);
    }

    public static boolean isDeepCleanShortcut(String shortcutId, String sender) {
        return SECURITY_CENTER.equals(sender) && "deep_clean".equals(shortcutId);
    }

    /**
     * The activity that would open for the intent, or null when none or only the chooser would.
     */
    public static ComponentName resolveComponent(Intent intent) {
        if (sContext == null) {
            return null;
        }
        // MATCH_DEFAULT_ONLY keeps to activities that accept CATEGORY_DEFAULT, as startActivity
        // does for implicit intents.
        ResolveInfo info = sContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // When several apps match, the framework's resolver activity from the "android" package
        // answers, and that case also gives null.
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    public static List<LauncherActivityInfo> getActivitiesForPackage(String pkg) {
        if (sContext == null) {
            return Collections.emptyList();
        }
        LauncherApps launcherApps = (LauncherApps) sContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        // For LauncherApps a null package means every package of that user, which getAllActivities
        // relies on.
        return launcherApps.getActivityList(pkg, Process.myUserHandle());
    }

    /**
     * The key's activity is launchable for its user (drawer predictions).
     */
    public static boolean isComponentAvailable(ComponentKey key) {
        if (sContext == null || key == null || key.componentName == null) {
            return false;
        }
        LauncherApps launcherApps = (LauncherApps) sContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        // A key without a user is checked for this process's user.
        UserHandle user = key.user != null ? key.user : Process.myUserHandle();
        // Only the key's package is listed and then matched on the full component, so an activity
        // that was renamed or removed gives false.
        for (LauncherActivityInfo info : launcherApps.getActivityList(key.componentName.getPackageName(), user)) {
            if (info.getComponentName().equals(key.componentName)) {
                return true;
            }
        }
        return false;
    }

    /** The items the views stand for (their tags). */
    public static ItemInfo[] getItemInfos(View[] views) {
        // The result has one entry per view, in the same order; a tag that is not an ItemInfo
        // throws ClassCastException, and a null tag gives a null entry.
        ItemInfo[] infos = new ItemInfo[views.length];
        for (int i = 0; i < views.length; i++) {
            infos[i] = (ItemInfo) views[i].getTag();
        }
        return infos;
    }

    /** Size of an icon's layout on the grid: one cell. */
    public static int getLayoutWidth() {
        // These four sizes all come from the GridUtils cell, so icon layouts and views drawn in
        // their place span exactly one cell.
        return GridUtils.getCellWidth();
    }

    public static int getLayoutHeight() {
        return GridUtils.getCellHeight();
    }

    /** Size of a view drawn in an icon's place: one cell. */
    public static int getCustomWidth() {
        return GridUtils.getCellWidth();
    }

    public static int getCustomHeight() {
        return GridUtils.getCellHeight();
    }

    public static List<LauncherActivityInfo> getAllActivities() {
        // A null package lists all launchable activities, but only for this process's user;
        // getAllLauncherActivities covers every profile.
        return getActivitiesForPackage(null);
    }

    /**
     * The launchable activities of every profile of the user.
     */
    public static List<LauncherActivityInfo> getAllLauncherActivities() {
        if (sContext == null) {
            return Collections.emptyList();
        }
        LauncherApps launcherApps = (LauncherApps) sContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        UserManager userManager = (UserManager) sContext.getSystemService(Context.USER_SERVICE);
        List<LauncherActivityInfo> result = new ArrayList<>();
        // The activities of each profile are appended in the order UserManager lists the profiles.
        for (UserHandle user : userManager.getUserProfiles()) {
            result.addAll(launcherApps.getActivityList(null, user));
        }
        return result;
    }

    public static String getVersionName(Context context, String pkg) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            // versionName may itself be null; a missing package gives an empty string.
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static Drawable getUserBadge(UserHandle user, Context context) {
        // The process's own user, or a null user, gets no badge.
        if (user == null || user.equals(Process.myUserHandle())) {
            return null;
        }
        // Badging a fully transparent 1×1 bitmap leaves only what the framework adds for that
        // profile.
        Drawable blank = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        return context.getPackageManager().getUserBadgedIcon(blank, user);
    }

    /**
     * Drops the ROM's cached themed icon of the package; a plain device caches none.
     */
    public static void clearCustomizedIcon(String pkg) {
        // A missing file means there is nothing to do; a failed delete is only logged, never
        // thrown.
        File file = new File("/data/system/theme/icons/" + pkg + ".png");
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "could not clear the icon of " + pkg);
        }
    }

    public static boolean hasDeskClockIntent() {
        return getDeskClockIntent() != null;
    }

    /**
     * The alarm screen of the installed clock app, or null when there is none.
     */
    public static Intent getDeskClockIntent() {
        // NEW_TASK lets the intent start from a non-activity context; the intent is returned only
        // if some activity resolves for it.
        Intent intent = new Intent("android.intent.action.SHOW_ALARMS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return resolveComponent(intent) == null ? null : intent;
    }

    public static boolean isTriggerAvailable() {
        // Available when an activity resolves for the security center's trigger action; the answer
        // is false before setup.
        return sContext != null && resolveComponent(new Intent("com.miui.securitycenter.action.TRIGGER_TOGGLE")) != null;
    }

    /**
     * Asks the ROM's status bar to prepare its toggle panel.
     */
    public static void triggerToggle() {
        if (sContext != null) {
            // The broadcast names no package, so any receiver registered for the action gets it.
            sContext.sendBroadcast(new Intent("com.android.systemui.action.PREPARE_TOGGLE"));
        }
    }

    /**
     * After a user switch the window manager needs the transition callback again.
     */
    public static void applyUserState(Context context, IMiuiAppTransitionAnimationHelper helper) {
        Utilities.registerAppTransitionHelper(context, helper);
    }

    public static void updateAppCompatibility(Context context) {
        // setPackage keeps this broadcast inside this app.
        context.sendBroadcast(new Intent("com.miui.action.appcompatibility.updated").setPackage(context.getPackageName()));
    }

    /**
     * Calls a provider method, giving null when the provider is missing or fails.
     */
    public static Bundle callProvider(Context context, String uri, String method, String arg) {
        try {
            // Any exception, a missing provider included, is logged and turned into null, so
            // callers must handle a null result.
            return context.getContentResolver().call(Uri.parse(uri), method, arg, null);
        } catch (Exception e) {
            Log.w(TAG, "call " + method + " on " + uri + " failed", e);
            return null;
        }
    }

    public static void registerContentObserverOnUserAll(ContentResolver resolver, Uri uri, ContentObserver observer) {
        // With notifyForDescendants false, only changes to this exact uri reach the observer, and
        // the registration goes through the given resolver.
        resolver.registerContentObserver(uri, false, observer);
    }

    /**
     * Grants the launcher's own notification listener access, as the system app may: the
     * component is added to the enabled listeners unless it is there already.
     */
    public static void enableNotificationListener(Context context, ComponentName listener) {
        ContentResolver resolver = context.getContentResolver();
        // The setting is a colon-separated list of flattened component names; a null setting means
        // none are enabled.
        String enabled = Settings.Secure.getString(resolver, "enabled_notification_listeners");
        String flat = listener.flattenToString();
        // An exact match on the flattened form, so a listener that is already listed is not added
        // twice.
        if (enabled != null && Arrays.asList(enabled.split(":")).contains(flat)) {
            return;
        }
        try {
            // Example: "a/.X" becomes "a/.X:" followed by the new entry, and an empty or null list
            // becomes the entry alone. Writing secure settings needs WRITE_SECURE_SETTINGS;
            // without it the SecurityException is logged and nothing changes.
            Settings.Secure.putString(resolver, "enabled_notification_listeners",
                    TextUtils.isEmpty(enabled) ? flat : enabled + ":" + flat);
        } catch (SecurityException e) {
            Log.w(TAG, "no access to enable " + listener.flattenToShortString(), e);
        }
    }

    public static void sendEmail(String address, String subject, String text) {
        if (sContext == null) {
            return;
        }
        // A mailto: uri targets mail apps only; NEW_TASK is needed because the application context
        // is not an activity.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Any failure to start, such as having no mail app, shows a toast instead of throwing.
            sContext.startActivity(intent);
        } catch (Exception e) {
            showToast(sContext, R.string.activity_not_found, Toast.LENGTH_SHORT);
        }
    }

    // ---- theme, wallpaper, home package ----

    /**
     * Remembers the home package that themes are applied for.
     */
    public static void applyHomePackage(Context context, String homePackage) {
        if (homePackage != null) {
            // apply() writes asynchronously; a null package leaves the stored value as it was.
            context.getSharedPreferences(NEW_FEATURE_PREFS, Context.MODE_PRIVATE).edit().putString("home_package", homePackage).apply();
        }
    }

    /**
     * Once the workspace has loaded, this launcher is the home that themes are applied for.
     */
    public static void applyLauncher(Context context) {
        applyHomePackage(context, context.getPackageName());
    }

    /**
     * The current icon density, that an icon scale is applied to.
     */
    public static int getIconConfig() {
        Resources resources = sContext != null ? sContext.getResources() : Resources.getSystem();
        // densityDpi, for example 440 on a dense phone screen; the system resources answer before
        // setup.
        return resources.getConfiguration().densityDpi;
    }

    /**
     * Returns the icon size in pixels for the scale at the given density.
     */
    public static int applyIconScale(float scale, int densityDpi) {
        // 48dp scaled, converted to pixels and rounded: scale 1.2 at 440 dpi gives 48 × 1.2 × 440
        // / 160 = 158.4, so 158.
        return Math.round(48 * scale * densityDpi / 160f);
    }

    /**
     * Copies the file into the theme folder under its own name.
     */
    public static boolean copyThemeResource(String source, String targetDir, String themeRoot) {
        File src = new File(source);
        // The target keeps the source's file name and replaces any file already there.
        File target = new File(targetDir, src.getName());
        // A missing or non-regular source gives false before any stream opens.
        if (!src.isFile()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(target);
            // Copies in 8 KB chunks until read signals the end of the file.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "copy " + source + " failed", e);
            return false;
        } finally {
            // Both streams are closed on success and on failure alike, and close errors are
            // swallowed.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static Bitmap getWallpaperBitmap(WallpaperManager wallpaperManager) {
        try {
            // Any exception from reading the wallpaper gives null.
            return drawableToBitmap(wallpaperManager.getDrawable());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The wallpaper's average colour.
     */
    public static int processWallpaper(Drawable drawable) {
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null) {
            // No drawable, or no bitmap from it, gives opaque black.
            return Color.BLACK;
        }
        // Scaling to one pixel with filtering reduces the picture to a single colour, and its
        // alpha is then forced opaque, so 0x80336699 becomes 0xFF336699.
        Bitmap one = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        return one.getPixel(0, 0) | 0xFF000000;
    }

    /**
     * The colour seen through the translucent mask laid over it.
     */
    public static int applyMaskColor(int color, int mask) {
        // The mask's alpha weights the blend as a = alpha / 255. Example: mask 0x80FFFFFF over
        // black gives a ≈ 0.502, and each channel is round(255 × 0.502) = 128, so the result is
        // rgb(128,128,128); the result is always opaque.
        float a = Color.alpha(mask) / 255f;
        int r = Math.round(Color.red(mask) * a + Color.red(color) * (1 - a));
        int g = Math.round(Color.green(mask) * a + Color.green(color) * (1 - a));
        int b = Math.round(Color.blue(mask) * a + Color.blue(color) * (1 - a));
        return Color.rgb(r, g, b);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is returned, not a copy, so the caller shares it with the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and the floor of 1 keeps createBitmap
        // away from zero or negative sizes.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are saved and restored, so drawing here does not move the drawable wherever
        // else it is shown.
        Rect old = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return bitmap;
    }

    // ---- screen and sizes ----

    private static DisplayMetrics metrics() {
        // Before setup, the metrics of the system resources are used.
        return (sContext != null ? sContext.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    public static float dp(float dp) {
        // An unrounded float: 56dp at density 2.75 gives 154.0. The dpToPx variants round to an
        // int.
        return dp * metrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(float dp, DisplayMetrics metrics) {
        // For DIP, applyDimension multiplies by metrics.density, so this matches dpToPx(Context,
        // float) given the same metrics.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static float dpToPxWithMetrics(float dp, DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static int pxFromDp(float dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static int pxFromSp(float sp, DisplayMetrics metrics) {
        // SP also scales with the user's font size, through scaledDensity.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics));
    }

    /** The width of an app icon: the system's launcher icon size. */
    public static int getIconWidth() {
        // Always the system's icon size, not one from this app's resources; BitmapUtils scales
        // icons to the same value.
        return Resources.getSystem().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    public static float pxToDp(float px, DisplayMetrics metrics) {
        return px / metrics.density;
    }

    /**
     * Height of one line of text of the given size, rounded up.
     */
    public static int calculateTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // bottom − top spans the font's full extent, more than ascent plus descent, and ceil keeps
        // a fractional height from cutting off the last pixel.
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    public static int getScreenWidth() {
        // Width and height come from the display metrics in pixels; before setup, from the
        // system's metrics.
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtil.getStatusBarHeight(context);
    }

    public static boolean hasStatusBarOffset() {
        // These status-bar and inset helpers all follow hasNotch: with a notch the top inset is
        // the notch height, and without one the status-bar height is used and the top inset is 0.
        return !hasNotch();
    }

    public static boolean hasStatusBarPadding() {
        return hasNotch();
    }

    public static int getStatusBarPadding(Context context) {
        return hasNotch() ? getNotchHeight(context) : getStatusBarHeight(context);
    }

    public static boolean shouldUseStatusBarHeight() {
        return !hasNotch();
    }

    public static boolean hasTopInset() {
        return hasNotch();
    }

    public static boolean needsTopInset() {
        return hasNotch();
    }

    public static int getTopInset(Context context) {
        return hasNotch() ? getNotchHeight(context) : 0;
    }

    public static int getTopInsetHeight(Context context) {
        return getTopInset(context);
    }

    /**
     * The drawer shows 5 columns on tablets, 4 elsewhere.
     */
    public static int getAppsColumnCount() {
        return isTablet() ? 5 : 4;
    }

    public static float getBottomBarHeight() {
        // 56dp through dp(), for example 168.0 px at density 3.
        return dp(56);
    }

    /**
     * 1 walks a row from left to right, -1 from right to left; reverse flips the layout order.
     */
    public static int getDirectionStep(boolean reverse) {
        // Example: an RTL layout with reverse false gives -1, and with reverse true it gives 1
        // again.
        boolean rtl = isRtl();
        return rtl != reverse ? -1 : 1;
    }

    public static boolean isRtl() {
        Resources resources = sContext != null ? sContext.getResources() : Resources.getSystem();
        return isRtl(resources);
    }

    public static boolean isRtl(Resources resources) {
        return resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isLayoutRtl(Resources resources) {
        return isRtl(resources);
    }

    // ---- views, touch, accessibility ----

    public static boolean isVisibleOnScreen(View view) {
        // isShown is false when the view or any ancestor is not visible, or when the view is not
        // attached to a window.
        if (view == null || !view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        // getGlobalVisibleRect is false when the view is fully clipped; an empty rectangle also
        // counts as not visible.
        return view.getGlobalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0;
    }

    /**
     * The point (in the view's own coordinates) lies inside it, widened by slop on each side.
     */
    public static boolean pointInView(View view, float x, float y, float slop) {
        // The lower edges are inclusive and the upper ones exclusive: width 100 with slop 10
        // accepts x from -10 up to, but not including, 110. The next two methods are aliases of
        // this one.
        return x >= -slop && y >= -slop && x < view.getWidth() + slop && y < view.getHeight() + slop;
    }

    public static boolean isPointInsideView(View view, float x, float y, float slop) {
        return pointInView(view, x, y, slop);
    }

    public static boolean isWithinSlop(View view, float x, float y, float slop) {
        return pointInView(view, x, y, slop);
    }

    public static void performDragFeedback(Context context) {
        // A 20 ms pulse, given only on hardware that has a vibrator.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(20);
        }
    }

    private static AccessibilityManager accessibility() {
        return sContext == null ? null : (AccessibilityManager) sContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Speaks the text when a spoken-feedback service runs; the text is built only then.
     */
    public static void announce(Supplier<? extends CharSequence> text) {
        AccessibilityManager manager = accessibility();
        // With no manager, accessibility off or no spoken-feedback service, nothing is sent and
        // the supplier is never called.
        if (manager == null || !manager.isEnabled()
                || manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN).isEmpty()) {
            return;
        }
        CharSequence value = text.get();
        // An empty text sends no event.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // TYPE_ANNOUNCEMENT asks the screen reader to speak the event's text.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(value);
        manager.sendAccessibilityEvent(event);
    }

    public static void announce(int resId) {
        if (sContext != null) {
            // The string is looked up only if the supplier runs, that is, when spoken feedback is
            // on; before setup nothing happens.
            announce(() -> sContext.getString(resId));
        }
    }

    public static void announceForAccessibility(Supplier<? extends CharSequence> text) {
        announce(text);
    }

    public static void announceForAccessibility(int resId) {
        announce(resId);
    }

    public static void requestAccessibilityFocus(View view) {
        if (view != null) {
            // The focus event is sent first, then accessibility focus moves onto the view; a null
            // view is ignored.
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            view.performAccessibilityAction(android.view.accessibility.AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        }
    }

    public static void requestFocusFor(View view) {
        if (view != null) {
            // Both input focus and accessibility focus move to the view.
            view.requestFocus();
            requestAccessibilityFocus(view);
        }
    }

    public static void requestViewFocus(View view) {
        requestFocusFor(view);
    }

    /**
     * Options that open the app from the icon's bounds (or the whole view when none).
     */
    public static Bundle makeLaunchOptions(View view, Rect iconBounds) {
        if (view == null) {
            return null;
        }
        // The bounds are relative to the view; without iconBounds the animation grows from the
        // whole view.
        Rect bounds = iconBounds != null ? iconBounds : new Rect(0, 0, view.getWidth(), view.getHeight());
        // With the scale-up animation, the new activity grows out of that rectangle.
        return ActivityOptions.makeScaleUpAnimation(view, bounds.left, bounds.top, bounds.width(), bounds.height()).toBundle();
    }

    /**
     * Status-bar icons that suit the launcher's mode.
     */
    public static void setupActivity(android.app.Activity activity) {
        com.mi.android.globallaunches.commonlib.util.ActivityUtil.setupActivity(activity);
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /**
     * Tells the user that the home screen cells are locked.
     */
    public static void notifyCellsLocked(Context context) {
        showToast(context, R.string.cells_locked_hint, Toast.LENGTH_SHORT);
    }

    public static void showCellsLockedHint(Context context) {
        notifyCellsLocked(context);
    }

    /**
     * Turns the ROM's lock-screen-cells setting on and says so.
     */
    public static void enableLockScreenCells(Context context) {
        // Writes the setting through the given context's resolver, then shows the same
        // locked-cells toast.
        MiuiSettingsUtils.putBooleanToSystem(context.getContentResolver(), MiuiSettingsUtils.MIUI_HOME_LOCK_SCREEN_CELLS, true);
        notifyCellsLocked(context);
    }

    // ---- threads ----

    private static Handler mainHandler() {
        // prepare runs first, so posting works even if nothing called prepare before.
        prepare();
        return sMainHandler;
    }

    public static void post(Runnable runnable) {
        // Runs the runnable on the main thread, after whatever the main looper already has queued.
        mainHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler().postDelayed(runnable, delayMillis);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void execute(Runnable runnable) {
        AsyncThreadHelper.post(runnable);
    }

    public static void runOnWorkerThread(Runnable runnable) {
        AsyncThreadHelper.runOnWorkerThread(runnable);
    }

    // ---- text, data ----

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are swallowed, so a cleanup path never throws.
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * "column IN (1,2,3)" for the ids.
     */
    public static String buildInSelection(String column, Collection<?> ids) {
        // Ids are joined through their toString(): [1, 2, 3] on "_id" gives "_id IN (1,2,3)".
        return column + " IN (" + TextUtils.join(",", ids) + ")";
    }

    private static synchronized Transliterator getPinyin() {
        if (sPinyin == null) {
            // Han-Latin turns Chinese characters into pinyin with tone marks, then Latin-ASCII
            // strips the marks; the method is synchronized, so two threads build only one
            // instance.
            sPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sPinyin;
    }

    /**
     * The text in pinyin, one space between syllables, e.g. "zhong wen"; other letters stay.
     */
    public static String toPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            // Null or empty input gives an empty string, never null.
            return "";
        }
        try {
            // The result is trimmed and lowercased with Locale.ROOT, so the output does not change
            // with the device locale.
            return getPinyin().transliterate(text).trim().toLowerCase(Locale.ROOT);
        } catch (RuntimeException e) {
            // If transliteration throws, the input is only lowercased.
            return text.toLowerCase(Locale.ROOT);
        }
    }
}
