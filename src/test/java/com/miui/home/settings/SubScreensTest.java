/*
 * Robolectric tests that open settings sub-screens from the root settings activity, act on them
 * with taps, dialog picks and seek-bar touches, and check stored preferences, system settings and
 * the running home screen. They reuse SettingsScreenTest's helpers and reset launcher state before
 * each test. enter, tap and touch reach a sub-screen, tap one of its preference rows and press a
 * point of a view. The privacy and icon-layout flows poll against ten-second wall-clock deadlines
 * and idle the looper between checks, because their results come from work off the main looper.
 */
package com.miui.home.settings;

import static com.miui.home.settings.SettingsScreenTest.idle;
import static com.miui.home.settings.SettingsScreenTest.open;
import static com.miui.home.settings.SettingsScreenTest.pickRow;
import static com.miui.home.settings.SettingsScreenTest.root;
import static com.miui.home.settings.SettingsScreenTest.shown;
import static com.miui.home.settings.SettingsScreenTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.ItemIcon;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.throttle.ScrollbarVibrator;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ViewUtils;
import com.miui.home.settings.customize.selector.SeekBarSelector;
import com.miui.home.settings.privacy.PrivacySettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.PrivacyReportHandler;
import standin.StandInServer;

/** The sub-screens: home screen, assistant chooser, drawer, privacy, drawer background, icon layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SubScreensTest {

    @Before
    public void freshCore() {
        SettingsScreenTest.freshLauncherState();
    }

    private static PreferenceFragment enter(HomeSettingsActivity activity, String key) {
        // The sub-screen opens by tapping its row on the root screen, so the root must be the
        // screen shown.
        tapRow(activity, root(activity).findPreference(key));
        // The screen behind key must be a PreferenceFragment; otherwise the cast throws.
        return (PreferenceFragment) shown(activity);
    }

    /** A finger's tap on the preference's row. */
    private static void tap(PreferenceFragment fragment, String key) {
        // The row is sought in the list of whatever screen is shown at call time, so the fragment
        // must still be in activity_content.
        tapRow(fragment.getActivity(), fragment.findPreference(key));
    }

    private static void touch(View view, float x, float y) {
        // A down and an up 10 ms apart at one point, in the view's own coordinates, then an idle.
        // For example, x = width - 1 presses a seek bar's right end and x = 1 its left end.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void homeScreenSwitchesAndNewAppsConfirm() {
        HomeSettingsActivity activity = open();
        PreferenceFragment home = enter(activity, "home_screen_settings");
        assertTrue(home instanceof HomeScreenSettingsFragment);
        tap(home, "auto_fill_empty_pref");
        assertTrue(DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn());
        tap(home, "lock_screen_cells_pref");
        assertTrue(DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn());
        // The start value is read first, so the check holds whichever way the switch starts.
        boolean addNewApps = DefaultPrefManager.sInstance.isAddNewAppsToWorkSpaceSwitchOn();
        tap(home, "add_new_app_to_workspace_pref");
        assertEquals(!addNewApps, DefaultPrefManager.sInstance.isAddNewAppsToWorkSpaceSwitchOn());
    }

    @Test
    public void onTheRomTheAssistantRowOpensTheChooserWhichWritesTheSystemSetting() {
        Application app = RuntimeEnvironment.getApplication();
        // The version-name property is set only while the activity and the home settings are
        // built.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        PreferenceFragment home;
        try {
            home = enter(open(), "home_screen_settings");
        } finally {
            // The property is reset in finally, so later tests don't see it even when enter
            // throws.
            ShadowSystemProperties.override("ro.miui.ui.version.name", "");
        }
        // the row takes the on/off switch's place
        assertNull(home.findPreference("open_personal_assistant_pref"));
        tap(home, "switch_personal_assistant_pref");
        Intent choose = shadowOf(app).getNextStartedActivity();
        // The started intent is resolved through the package manager, so it need not name a class;
        // only the activity it reaches is checked.
        assertEquals(SwitchAssistantSettings.class.getName(), app.getPackageManager().resolveActivity(choose, 0).activityInfo.name);
        SwitchAssistantSettings chooser = Robolectric.buildActivity(SwitchAssistantSettings.class, choose).setup().get();
        ListView list = chooser.findViewById(android.R.id.list);
        // Row 2 writes personal_assistant_none to the system setting and turns the stored switch
        // off.
        tapRow(chooser, list, 2);
        assertEquals("personal_assistant_none", Settings.System.getString(app.getContentResolver(), "switch_personal_assistant"));
        assertFalse(DefaultPrefManager.sInstance.getPersonalAssistantSwitch());
        // Row 0 writes personal_assistant_app_vault and turns the stored switch on.
        tapRow(chooser, list, 0);
        assertEquals("personal_assistant_app_vault", Settings.System.getString(app.getContentResolver(), "switch_personal_assistant"));
        assertTrue(DefaultPrefManager.sInstance.getPersonalAssistantSwitch());
    }

    @Test
    public void drawerSettingsReachTheDrawer() {
        DrawerHost.start();
        HomeSettingsActivity activity = open();
        PreferenceFragment drawer = enter(activity, "drawer_settings");
        // The start value is read first, so the toggle check holds either way.
        boolean predict = DefaultPrefManager.sInstance.isPredictAppSwitchOn();
        tap(drawer, "predict_app_pref");
        assertEquals(!predict, DefaultPrefManager.sInstance.isPredictAppSwitchOn());
        // the colour filter is off at first
        tap(drawer, "color_pref");
        // Whether color_anim_setting is enabled follows the colour filter switch, on after the
        // first tap and off after the second.
        assertTrue(drawer.findPreference("color_anim_setting").isEnabled());
        tap(drawer, "color_pref");
        assertFalse(drawer.findPreference("color_anim_setting").isEnabled());
        tap(drawer, "scroll_bar_vibrator_option");
        // One tap turns off both the live vibrator's flag and the stored preference.
        assertFalse(ScrollbarVibrator.getInstance().enabled);
        assertFalse(DefaultPrefManager.sInstance.isScrollbarVibratorEnable());
        tap(drawer, "drawer_use_letter_fast_scroll");
        // Row 0 of the scroll-bar dialog is the letter bar, which also sets the summary.
        pickRow(0);
        assertTrue(ViewUtils.isLetterFastScrollBar());
        assertEquals(activity.getString(R.string.all_apps_setting_letter_scrollbar), drawer.findPreference("drawer_use_letter_fast_scroll").getSummary());
    }

    @Test
    public void revokingConsentReportsAndClearsTheData() throws Exception {
        PrivacyReportHandler handler = new PrivacyReportHandler();
        CountDownLatch answer = new CountDownLatch(1);
        // The handler blocks for up to 10 s on the latch before answering, so the test can check
        // state while the report is still pending.
        StandInServer.start().registerRoot(PrivacyReportHandler.HOST, PrivacyReportHandler.PATH, exchange -> {
            try {
                // If the latch times out, the handler answers anyway after 10 s.
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            handler.handle(exchange);
        });
        HomeSettingsActivity activity = open();
        // commitNow puts the privacy screen in place at once, without going through a root row.
        activity.getFragmentManager().beginTransaction().replace(R.id.activity_content, new PrivacySettingsFragment()).commitNow();
        PreferenceFragment privacy = (PreferenceFragment) shown(activity);
        tap(privacy, "privacy_toggle");
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok);
        // The OK button is not clickable at first; 11 s of looper time later it is.
        assertFalse(ok.isClickable());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        assertTrue(ok.isClickable());
        DrawerHost.tap(ShadowDialog.getLatestDialog(), ok);
        ActivityManager am = activity.getSystemService(ActivityManager.class);
        // the data stays until the server has answered the report
        assertFalse(shadowOf(am).isApplicationUserDataCleared());
        // Releasing the latch lets the server answer. The loop then polls for up to 10 s of wall
        // time, idling so work posted to the main looper runs.
        answer.countDown();
        long end = System.currentTimeMillis() + 10000;
        while (!shadowOf(am).isApplicationUserDataCleared() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        // Exactly one report reached the server.
        assertEquals(1, handler.reports().size());
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }

    @Test
    public void drawerBackgroundPreviewPageIsNineBySixteenOfItsHeight() {
        DrawerHost.start();
        HomeSettingsActivity activity = open();
        tapRow(activity, root(activity).findPreference("drawer_background"));
        ViewPager pager = shown(activity).getView().findViewById(R.id.preview_viewpager);
        // Up to 40 frames for the pager to gain a page and finish layout.
        for (int i = 0; i < 40 && (pager.getChildCount() == 0 || pager.isLayoutRequested()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        // The page width must be 9/16 of the pager's height, within 1 px for integer division; a
        // 1600 px tall pager gives 900 px.
        assertEquals(pager.getHeight() * 9 / 16, pager.getChildAt(0).getWidth(), 1);
    }

    /** Home settings > icon layout, once its preview has loaded. */
    private static HomeSettingsActivity iconLayout() {
        HomeSettingsActivity activity = open();
        tapRow(activity, root(activity).findPreference("icon_customize_layout"));
        View screen = shown(activity).getView();
        long end = System.currentTimeMillis() + 10000;
        // The OK button turning visible marks the preview as loaded. After 10 s of wall time the
        // loop stops and the activity is returned either way.
        while (screen.findViewById(R.id.btn_ok).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            idle();
        }
        return activity;
    }

    @Test
    public void drawerBackgroundAndIconLayoutAreApplied() {
        Launcher launcher = DrawerHost.start();
        HomeSettingsActivity activity = open();
        tapRow(activity, root(activity).findPreference("drawer_background"));
        View screen = shown(activity).getView();
        RecyclerView modes = screen.findViewById(R.id.color_recycler_view);
        idle();
        // Mode row 1 is tapped by its view holder, which needs the idle above to have laid the
        // list out.
        DrawerHost.tap(activity, modes.findViewHolderForAdapterPosition(1).itemView);
        SeekBarSelector transparency = screen.findViewById(R.id.transparency_selector);
        // Pressing the right end of the transparency bar, then OK, stores drawer UI mode 2 and
        // transparency type 4.
        touch(transparency, transparency.getWidth() - 1, transparency.getHeight() / 2f);
        DrawerHost.tap(activity, screen.findViewById(R.id.btn_ok));
        assertEquals(2, DefaultPrefManager.sInstance.getDrawerUiMode());
        assertEquals(4, DefaultPrefManager.sInstance.getDrawerTransparencyType());

        // a column count, then a new icon size alone, rebuild the running home screen with them
        activity = iconLayout();
        screen = shown(activity).getView();
        SeekBarSelector columns = screen.findViewById(R.id.icon_row_count_selector);
        // The right end of the column selector, confirmed with OK, stores 5 under
        // pref_key_column_count.
        touch(columns, columns.getWidth() - 1, columns.getHeight() / 2f);
        DrawerHost.tap(activity, screen.findViewById(R.id.btn_ok));
        assertEquals(5, DefaultPrefManager.sInstance.getInt("pref_key_column_count", 0));
        // After settling, the old launcher is destroyed and MainApplication holds the rebuilt one,
        // whose current page has 5 columns.
        DrawerHost.settle();
        assertTrue(launcher.isDestroyed());
        // launcher is reassigned, since later checks must look at the rebuilt instance.
        launcher = MainApplication.getLauncher();
        assertEquals(5, launcher.workspace.getCurrentCellLayout().cellCountX);
        activity = iconLayout();
        screen = shown(activity).getView();
        SeekBarSelector size = screen.findViewById(R.id.icon_size_selector);
        // The left end of the size selector stores a zoom ratio of 0.8.
        touch(size, 1, size.getHeight() / 2f);
        DrawerHost.tap(activity, screen.findViewById(R.id.btn_ok));
        // Only the icon size changed this time, yet the launcher is rebuilt again.
        assertEquals(0.8f, DefaultPrefManager.sInstance.getIconZoomRatio(), 0.001f);
        DrawerHost.settle();
        assertTrue(launcher.isDestroyed());
        launcher = MainApplication.getLauncher();
        // an app and a folder on the home screen
        List<ItemIcon> icons = DrawerHost.find(launcher.workspace, ItemIcon.class);
        assertEquals(2, icons.size());
        for (ItemIcon icon : icons) {
            // Expected width is 48 dp times 0.8, rounded to pixels; at density 2.0 that is 76.8,
            // which rounds to 77.
            assertEquals(Math.round(48 * 0.8f * launcher.getResources().getDisplayMetrics().density), icon.getIcon().getWidth());
        }
    }
}
