/*
 * Robolectric tests of the app's start on a 360x640 dp xhdpi device, with widget hosts that show
 * their default view when given none. The servers start once for the class. Before each test the
 * core singleton is cleared, the preference manager reloads, and LauncherStart prepares the device
 * for the fresh application. Tests then open activities through LauncherStart and play touches and
 * broadcasts. They check the home screen, the settings, pinned shortcuts, the daily analytics job
 * and the double tap's lock modes through shadows of the system services.
 */
package com.miui.home.launcher;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.MotionEvent;

import com.mi.android.newsflow.activity.NewsFlowActivity;
import com.mi.android.pocolauncher.assistant.cards.settings.CardSettingsActivity;
import com.mi.launcher.analytics.AnalyticsTracker;
import com.miui.home.R;
import com.miui.home.gamebooster.ui.GameCenterActivity;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.LockReceiver;
import com.miui.home.settings.HomeSettingsActivity;
import com.widget.CommonDialog;
import com.xiaomi.analytics.Analytics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start's jobs: the app starts, its screens open by their intents, shortcuts come and go, the daily job, the double tap's lock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowNullViewsWidgetHost.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before any test of the class, so every test shares the servers it starts.
        LauncherStart.startServers();
    }

    @Before
    public void setUp() throws Exception {
        // the core of an earlier test's application stays in its static field
        LauncherCore.instance = null;
        // DefaultPrefManager.sInstance is a static singleton that outlives each test's
        // application, so its store is reloaded before the device is prepared.
        DefaultPrefManager.sInstance.updateSharePreference();
        LauncherStart.device(app);
    }

    private Launcher home() throws Exception {
        // The home intent is ACTION_MAIN with CATEGORY_HOME; open returns an Activity, which is
        // cast here to the launcher.
        return (Launcher) LauncherStart.open(app, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void theApplicationStartsItsDelegateAndHomeShowsTheInstalledAppsAfterTheFirstRunGuide() throws Exception {
        assertTrue(MainApplication.getDelegate(app) instanceof LauncherApplication);
        assertTrue(DefaultPrefManager.sInstance.containKey("gp_layout_qsb_position"));
        List<Integer> jobs = new ArrayList<>();
        // Collects the id of every pending job; the list is the failure message, so a failing run
        // shows which ids were scheduled.
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            jobs.add(job.getId());
        }
        assertTrue(jobs.toString(), jobs.contains(100) && jobs.contains(101));
        // The guide flag is still false after the start and turns true only once home opens, as
        // the check right after shows.
        assertFalse(DefaultPrefManager.sInstance.isFirstLaunchGuideShown());

        Launcher launcher = home();
        assertTrue(DefaultPrefManager.sInstance.isFirstLaunchGuideShown());
        // the default layout fits the grid: no item was moved
        assertFalse(ShadowToast.showedToast(app.getString(R.string.toast_screen_icons_misplaced)));
        // The hotseat's titles in their slot order, compared as one string.
        assertEquals("[Phone, Messages, Camera]", LauncherStart.titles(launcher.hotSeats).toString());
        assertTrue(LauncherStart.titles(launcher.workspace.getCellLayoutAt(0)).contains("Settings"));
    }

    @Test
    public void eachScreenOpensByItsIntent() throws Exception {
        Class<?>[] screens = {HomeSettingsActivity.class, NewsFlowActivity.class, GameCenterActivity.class,
                CardSettingsActivity.class, WebViewActivity.class};
        for (Class<?> screen : screens) {
            // Each screen is reached by an explicit class intent that carries the same extra_url,
            // pointing at the loopback address.
            Intent intent = new Intent().setClassName(app, screen.getName()).putExtra("extra_url", "http://127.0.0.1/");
            Activity activity = LauncherStart.open(app, intent);
            assertEquals(screen, activity.getClass());
            // The class name is the failure message, so a screen that finishes itself at once is
            // named in the failure.
            assertFalse(screen.getName(), activity.isFinishing());
        }
    }

    @Test
    public void homeSettingsKeepTheLaunchersOwnRowsOnWhileItIsTheDefaultHome() throws Exception {
        // Home is opened first, so the settings rows below are checked while the launcher is
        // running as home.
        home();
        Activity settings = LauncherStart.open(app, new Intent().setClassName(app, HomeSettingsActivity.class.getName()));
        // Runs the fragment transaction the activity queued, so that findFragmentById finds the
        // root fragment.
        settings.getFragmentManager().executePendingTransactions();
        PreferenceFragment root = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.activity_content);
        for (String key : new String[] {"drawer_settings", "hide_icon", "icon_pack_pref"}) {
            // Each row's key is its failure message.
            assertTrue(key, root.findPreference(key).isEnabled());
        }
        assertEquals(app.getString(R.string.app_name), root.findPreference("setting_default").getSummary());
    }

    @Test
    public void aPinnedShortcutLandsOnTheHomeScreenAndAnUninstallRequestRemovesIt() throws Exception {
        Launcher launcher = home();
        Context mms = app.createPackageContext("com.android.mms", 0);
        ShortcutInfo shortcut = new ShortcutInfo.Builder(mms, "compose").setShortLabel("Compose")
                .setActivity(new ComponentName("com.android.mms", "com.android.mms.ui.MmsTabActivity"))
                .setIntent(new Intent(Intent.ACTION_VIEW)).build();
        // A one-element array lets the anonymous stub record the accept call.
        boolean[] accepted = new boolean[1];
        IPinItemRequest request = new IPinItemRequest.Stub() {
            @Override public boolean isValid() { return true; }
            @Override public boolean accept(Bundle options) { return accepted[0] = true; }
            @Override public ShortcutInfo getShortcutInfo() { return shortcut; }
            @Override public android.appwidget.AppWidgetProviderInfo getAppWidgetProviderInfo() { return null; }
            @Override public Bundle getExtras() { return null; }
        };
        // The confirm-pin activity gets the stub wrapped in a PinItemRequest under the platform's
        // extra; setup runs it through create, start and resume.
        Activity pin = Robolectric.buildActivity(AddItemActivity.class, new Intent("android.content.pm.action.CONFIRM_PIN_SHORTCUT")
                .putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, new LauncherApps.PinItemRequest(request, 1))).setup().get();
        // The activity finishes itself, and the item's placement is then left to settle before the
        // checks.
        assertTrue(pin.isFinishing());
        LauncherStart.settle();
        assertTrue(accepted[0]);
        assertTrue(LauncherStart.titles(launcher.workspace.getCurrentCellLayout()).contains("Compose"));

        // The ROM name is overridden only around the uninstall broadcast and is reset before the
        // assertion, so it does not reach later tests of this class.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        app.sendBroadcast(new Intent("com.miui.home.launcher.action.UNINSTALL_SHORTCUT").setPackage(app.getPackageName())
                .putExtra("shortcut_id", "compose").putExtra(Intent.EXTRA_PACKAGE_NAME, "com.android.mms"));
        LauncherStart.settle();
        ShadowSystemProperties.reset();
        assertFalse(LauncherStart.titles(launcher.workspace.getCurrentCellLayout()).contains("Compose"));
    }

    @Test
    public void theDailyJobCountsTheAppsAndReportsTheSwitches() throws Exception {
        // Analytics is initialised with fixed values and its recorded events are cleared, so only
        // the job's own events are checked below.
        AnalyticsTracker.init(app, "IN", "model", "1", "uuid");
        Analytics.events.clear();
        AnalyticalDataJobService service = Robolectric.setupService(AnalyticalDataJobService.class);
        // onStartJob answering true means the job goes on after this call returns, so the test
        // waits for jobFinished: up to 500 polls of 10 ms, which is five seconds.
        assertTrue(service.onStartJob(null));
        for (int i = 0; i < 500 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(10);
        }
        String events = Analytics.events.toString();
        // The string form of the events must name both events with these parameters; the whole
        // string is the failure message.
        assertTrue(events, events.contains("Installed_App_Amount") && events.contains("app_amount=4"));
        assertTrue(events, events.contains("Set_Switch") && events.contains("grid=4*6"));
    }

    /** Two taps of a finger on a free cell of the home screen. */
    private static void doubleTapOnEmptySpace(Launcher launcher) {
        // Advances the main looper by a second and runs whatever falls due, before any tap is
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CellLayout screen = launcher.workspace.getCurrentCellLayout();
        // Cells are numbered row by row, with index = y * cellCountX + x, and they are scanned
        // from the last one back until a free cell turns up. Example: with 4 columns, index 23 is
        // column 3, row 5. If no cell is free, the index drops below zero and the array access
        // throws.
        int cell = screen.cellCount - 1;
        while (screen.cells[cell % screen.cellCountX][cell / screen.cellCountX] != null) {
            cell--;
        }
        int[] at = new int[2];
        screen.getLocationInWindow(at);
        // These are the window coordinates of that cell's centre: the layout's window position
        // plus (column + 0.5) cell widths. Column 3 of 4 in a 1000 px wide layout gives left +
        // 875.
        float x = at[0] + (cell % screen.cellCountX + 0.5f) * screen.getWidth() / screen.cellCountX;
        float y = at[1] + (cell / screen.cellCountX + 0.5f) * screen.getHeight() / screen.cellCountY;
        // Down, up, down, up at one point, each stamped with the clock at its dispatch, form the
        // double tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            launcher.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    @Test
    public void aDoubleTapOnEmptySpaceLocksAtOnceInTheImmediateMode() throws Exception {
        Launcher launcher = home();
        // LockReceiver is made an active device admin before the taps.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, LockReceiver.class));
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        doubleTapOnEmptySpace(launcher);
        // Before a lock mode is set here, the double tap leaves the keyguard unlocked.
        assertFalse(keyguard.isKeyguardLocked());

        DefaultPrefManager.sInstance.setLockScreenMode(DefaultPrefManager.VALUE_LOCK_MODE_IMMEDIATELY);
        doubleTapOnEmptySpace(launcher);
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void aDoubleTapInTheTimedModeAsksForTheSettingsPermissionThenDimsAndRestoresTheTimeout() throws Exception {
        Launcher launcher = home();
        DefaultPrefManager.sInstance.setLockScreenMode(DefaultPrefManager.VALUE_LOCK_MODE_TIMER);
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // With WRITE_SETTINGS denied, the double tap shows a prompt instead of locking.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        doubleTapOnEmptySpace(launcher);
        CommonDialog prompt = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        DrawerHost.tap(prompt, prompt.contentView.findViewById(R.id.btn_ok));
        // OK on the prompt starts the system screen that grants the permission.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // A 30 s timeout gives a value to compare against: the lock screen changes the timeout
        // while it is shown and puts this value back when it stops.
        Settings.System.putInt(app.getContentResolver(), "screen_off_timeout", 30000);
        doubleTapOnEmptySpace(launcher);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(TimeoutLockScreenActivity.class.getName(), lock.getComponent().getClassName());
        // The started intent is run as an activity. While it is resumed the timeout reads 10;
        // after pause and stop it is 30000 again and the activity is finishing.
        ActivityController<TimeoutLockScreenActivity> controller = Robolectric.buildActivity(TimeoutLockScreenActivity.class, lock).setup();
        assertEquals(10, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout"));
        controller.pause().stop();
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout"));
        assertTrue(controller.get().isFinishing());
    }
}
