/*
 * Runs the launcher app under Robolectric with native drawing, so that a whole start can be
 * watched and reused by other tests. startServers runs before the application exists and starts
 * the local servers whose handlers need nothing from it. start then calls device, which starts the
 * servers that need resource keys, registers the phone's providers and bindable services, and
 * installs the APPS. Next it builds the start intent, follows the app's screens with open, and
 * draws the last one with show. open, device, settle and titles are public or package-level
 * statics, and open leaves the last controller in opened, so other tests can drive the same
 * sequence.
 */
package com.miui.home.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.mi.health.provider.StepsProvider;
import com.miui.home.R;
import com.miui.home.launcher.concurrent.ThreadPoolManager;
import com.miui.securitycenter.provider.RemoteProvider;
import com.xiaomi.miglobaladsdk.AdHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.AdServerHandler;
import standin.AppCategoryHandler;
import standin.BannerImageHandler;
import standin.BlacklistHandler;
import standin.BranchSearchHandler;
import standin.CommercialConfigHandler;
import standin.CricketHandler;
import standin.DspConfigHandler;
import standin.FsGestureService;
import standin.GameCenterHandler;
import standin.GameConfigHandler;
import standin.GameSdkHandler;
import standin.HolidayHandler;
import standin.LockWallpaperProvider;
import standin.NewsFeedHandler;
import standin.OverlayService;
import standin.PrivacyReportHandler;
import standin.ProvisionProvider;
import standin.StandInServer;
import standin.StockHandler;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app runs as Android runs it, the application from the manifest first, then the
 * activity that the HOME intent (or -Dstart.intent: a class name or an intent URI) resolves to,
 * and each screen of the app that one hands on to. This class does the host's part only: the
 * stand-in servers, the phone's stand-in apps and providers, a few installed apps. It writes
 * target/launcher.png and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MainApplication.class, qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowNullViewsWidgetHost.class)
public class LauncherStart {
    /** A phone's own apps, as the launcher's default layout names them. */
    private static final String[][] APPS = {
            {"com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone"},
            {"com.android.mms", "com.android.mms.ui.MmsTabActivity", "Messages"},
            {"com.android.camera", "com.android.camera.Camera", "Camera"},
            {"com.android.settings", "com.android.settings.Settings", "Settings"}};

    /**
     * Each hop in open overwrites this field, so it ends up holding the controller of the last
     * screen open started. It is static, so it outlives the call.
     */
    public static ActivityController<? extends Activity> opened;

    /** Before the application starts: the servers it reaches and a default crash handler, as a phone has. */
    @BeforeClass
    public static void startServers() throws Exception {
        // With this handler, an exception thrown on any thread is printed instead of being handled
        // by the default handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        // A single CricketHandler instance answers both cricket paths, and a single StockHandler
        // answers all three stock paths.
        CricketHandler cricket = new CricketHandler();
        StockHandler stocks = new StockHandler();
        // Each StandInServer.start() call gives a separate server: BranchSearchHandler gets one of
        // its own, and AdServerHandler gets another that carries every handler chained below.
        BranchSearchHandler.register(StandInServer.start());
        AdServerHandler.register(StandInServer.start()
                .register(DspConfigHandler.HOST, DspConfigHandler.PATH, new DspConfigHandler())
                .register(BlacklistHandler.HOST, BlacklistHandler.PATH, new BlacklistHandler())
                .register(CommercialConfigHandler.HOST, CommercialConfigHandler.PATH, new CommercialConfigHandler())
                .register(NewsFeedHandler.HOST, NewsFeedHandler.PATH, new NewsFeedHandler())
                .register(GameSdkHandler.HOST, GameSdkHandler.GET_GAME, new GameSdkHandler())
                .register(HolidayHandler.HOST, HolidayHandler.LIST, new HolidayHandler())
                .register(CricketHandler.HOST, CricketHandler.MATCHES, cricket)
                .register(CricketHandler.HOST, CricketHandler.TOURNAMENTS, cricket)
                .register(CricketHandler.FLAG_HOST, "/", new CricketHandler.Flags())
                .register(StockHandler.HOST, StockHandler.QUOTE, stocks)
                .register(StockHandler.HOST, StockHandler.RECOMMEND, stocks)
                .register(StockHandler.HOST, StockHandler.SEARCH, stocks)
                .register(BannerImageHandler.HOST, BannerImageHandler.PATH, new BannerImageHandler())
                .registerRoot(GameConfigHandler.HOST, GameConfigHandler.PATH, new GameConfigHandler())
                .registerRoot(PrivacyReportHandler.HOST, PrivacyReportHandler.PATH, new PrivacyReportHandler()));
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        device(app);
        // An empty property selects the HOME intent. A value containing ';' or ':' is parsed as an
        // intent URI, and any other value is taken as a class name in this app. For example,
        // "com.miui.home.launcher.Launcher" has neither character, so it becomes an explicit class
        // name.
        String name = System.getProperty("start.intent", "");
        Intent intent = name.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                : name.contains(";") || name.contains(":") ? Intent.parseUri(name, 0)
                : new Intent().setClassName(app, name);
        show(open(app, intent));
    }

    /** The phone: the servers that need the app's keys, its own apps and providers, a few installed apps. */
    public static void device(Application app) throws Exception {
        // These keys are read from the app's resources, which exist only once the application has
        // been created; that is why these servers start here and not in startServers.
        String secretKey = app.getString(R.string.secret_key);
        AppCategoryHandler.register(StandInServer.start(), secretKey, app.getString(R.string.sign_secret_key));
        // The same GameCenterHandler, built with the key, serves both the banners path and the
        // recommend path.
        GameCenterHandler games = new GameCenterHandler(secretKey);
        StandInServer.start().register(GameCenterHandler.HOST, GameCenterHandler.BANNERS, games)
                .register(GameCenterHandler.HOST, GameCenterHandler.RECOMMEND, games);
        phone(app);
        // Each entry holds a package, an activity class and a label.
        for (String[] entry : APPS) {
            install(app, new ComponentName(entry[0], entry[1]), entry[2]);
        }
    }

    /**
     * Starts the app's activity that the intent resolves to, as Android does; a screen that hands
     * on to another of the app's screens and finishes (home to the first-run guide and back) is
     * followed. Returns the last one; its controller stays in opened (to pause it, hand it a new
     * intent, end it).
     */
    public static Activity open(Application app, Intent intent) throws Exception {
        Activity activity = null;
        // The loop runs at most four hops. It stops early when there is no next intent, when the
        // intent resolves to nothing, or when it resolves to another package; in that last case it
        // returns null if this was the first hop.
        for (int hops = 0; intent != null && hops < 4; hops++) {
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                break;
            }
            // Naming the resolved class makes the intent explicit, so the activity that is built
            // receives an intent that names its own component.
            intent.setClassName(app, target.activityInfo.name);
            // setup drives the new activity through its start callbacks up to the resumed state.
            opened = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup();
            activity = opened.get();
            settle();
            System.out.println("started " + target.activityInfo.name + (activity.isFinishing() ? " (finished)" : ""));
            // Only a screen that finished hands on: the intent it started becomes the next hop. A
            // screen that stays open ends the loop.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        return activity;
    }

    /** The phone's own apps and providers that the launcher binds or queries. */
    private static void phone(Application app) throws Exception {
        // These permissions are granted before the providers below are created, so that the app's
        // queries to them are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "miui.permission.USE_INTERNAL_GENERAL_API");
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(StepsProvider.class, StepsProvider.AUTHORITY);
        Robolectric.setupContentProvider(RemoteProvider.class, RemoteProvider.AUTHORITY);
        // This provider is registered with the package manager under its authority and package,
        // and is then created with that same info, so that lookups of the authority resolve to
        // this instance.
        ProviderInfo provision = new ProviderInfo();
        provision.authority = ProvisionProvider.AUTHORITY;
        provision.name = ProvisionProvider.class.getName();
        provision.packageName = "com.android.provision";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provision);
        Robolectric.buildContentProvider(ProvisionProvider.class).create(provision);
        // One LockWallpaperProvider class serves two authorities, each as its own instance.
        Robolectric.setupContentProvider(LockWallpaperProvider.class, ThemeUtils.DEFAULT_AUTHORITY);
        Robolectric.setupContentProvider(LockWallpaperProvider.class, "com.xiaomi.ad.LockScreenAdProvider");
        Intent gesture = new Intent("com.android.systemui.fsgesture.FsGestureService").setPackage("com.android.systemui");
        // Binding the gesture intent returns the binder of a fresh FsGestureService, under a
        // component in the systemui package.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(gesture,
                new ComponentName("com.android.systemui", FsGestureService.class.getName()), new FsGestureService().onBind(gesture));
        AdHost.registerMsaService(app, "miui.intent.action.MSA_MEDIATON_CONFIG", "miui.intent.action.ad.PREINSTALL_SERVICE",
                "miui.intent.action.ad.GLOBAL_GUESS_YOU_LIKE_SERVICE");
        Intent overlay = new Intent("com.android.launcher3.WINDOW_OVERLAY").setPackage("com.mi.android.globalminusscreen")
                .setData(Uri.parse("app://" + app.getPackageName() + ":" + Process.myUid()).buildUpon()
                        .appendQueryParameter("v", "7").appendQueryParameter("cv", "9").build());
        ComponentName overlayApp = new ComponentName("com.mi.android.globalminusscreen", OverlayService.class.getName());
        // The service is registered with an empty metaData Bundle, so reading it does not give
        // null.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(overlayApp).metaData = new Bundle();
        // The filter matches the overlay action together with the "app" scheme, so the package
        // manager resolves the overlay intent to this service.
        IntentFilter overlayFilter = new IntentFilter("com.android.launcher3.WINDOW_OVERLAY");
        overlayFilter.addDataScheme("app");
        shadowOf(app.getPackageManager()).addIntentFilterForService(overlayApp, overlayFilter);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(overlay, overlayApp, new OverlayService().onBind(overlay));
    }

    /** An app with one launcher activity, in the package manager and in LauncherApps. */
    private static void install(Application app, ComponentName component, String label) {
        // The label is set on both the activity and its application, so either lookup yields it.
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        // LauncherActivityInfo is built by reflection from a LauncherActivityInfoInternal for the
        // current user, not loading and at progress 1f. It is then added to LauncherApps, which
        // gives the launcher the same app the package manager reports.
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ReflectionHelpers.ClassParameter.from(Context.class, app),
                ReflectionHelpers.ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(info, new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle())));
        shadowOf((LauncherApps) app.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addActivity(Process.myUserHandle(), launcherInfo);
    }

    /** Lets the model's worker, the database executor and the main looper finish their work. */
    static void settle() throws InterruptedException {
        // Each executor gets one task that counts down the latch when that executor runs it; the
        // count of 2 covers the model worker and the database executor.
        CountDownLatch done = new CountDownLatch(2);
        LauncherModel.runOnWorkerThread(done::countDown);
        ThreadPoolManager.sInstance.getDbExecutor().execute(done::countDown);
        long end = System.currentTimeMillis() + 10000;
        // The main looper is idled every 10 ms while waiting, because the background work may post
        // to it, until both tasks have run or about 10 seconds have passed.
        while (!done.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // answers of the stand-in servers come on other threads, in real time
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Draws the screen over a plain wallpaper into target/launcher.png and prints what it shows. */
    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view, and the fill is drawn before the view, so
        // any transparent areas show that color.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(38, 70, 110));
        root.draw(canvas);
        File file = new File("target/launcher.png");
        // Creates the target directory if it is absent, so the stream can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getName() + " -> " + file.getAbsolutePath());
        // For the Launcher, the output lists the item titles of each workspace screen and of the
        // hotseat. For any other screen, it lists every visible text.
        if (activity instanceof Launcher) {
            Launcher launcher = (Launcher) activity;
            for (int i = 0; i < launcher.workspace.getScreenCount(); i++) {
                System.out.println("screen " + (i + 1) + ": " + titles(launcher.workspace.getCellLayoutAt(i)));
            }
            System.out.println("hotseat: " + titles(launcher.hotSeats));
        } else {
            List<String> texts = new ArrayList<>();
            texts(root, texts);
            System.out.println("shows: " + String.join(" | ", texts));
        }
    }

    /**
     * Only children tagged with an ItemInfo are counted. A null title gives the item's class name,
     * and a folder is prefixed, so a FolderInfo titled "Tools" is listed as "folder Tools".
     */
    public static List<String> titles(ViewGroup group) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            Object tag = group.getChildAt(i).getTag();
            if (tag instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) tag;
                titles.add(info.title == null ? info.getClass().getSimpleName()
                        : (info instanceof FolderInfo ? "folder " : "") + info.title);
            }
        }
        return titles;
    }

    /**
     * The walk is depth-first with the parent before its children. A view that is not VISIBLE is
     * skipped together with all its descendants, and an empty TextView adds nothing.
     */
    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
