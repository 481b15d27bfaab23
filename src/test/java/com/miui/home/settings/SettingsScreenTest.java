/*
 * Robolectric tests that drive the launcher's root settings screen through taps on list rows and
 * dialog rows, then check the stored preferences, system state, analytics events and started
 * intents that follow. Before each test, freshLauncherState resets the core singleton and the
 * shared preference-listener map. open then builds HomeSettingsActivity and idles the main looper,
 * and shown runs pending fragment transactions before finding the fragment in activity_content.
 * tapRow swipes the list until the wanted row lies wholly inside it before tapping, and pickRow
 * applies the list overload to the latest dialog. SubScreensTest reuses these static helpers.
 */
package com.miui.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.preference.Preference;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.launcher.analytics.AnalyticsTracker;
import com.miui.home.R;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.GridUtils;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.LockReceiver;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.settings.iconpack.IconPackFragment;
import com.xiaomi.analytics.Analytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The root settings screen: its start, the default-launcher chooser, dialogs, switches and sub-screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SettingsScreenTest {

    @Before
    public void freshCore() {
        // Runs before every test in this class, so no test sees the core or preference listeners
        // of the one before.
        freshLauncherState();
    }

    /**
     * The core is a process-wide singleton: each test's application gets its own. Launchers that earlier
     * tests left running stay registered for preference changes, and would recreate themselves here.
     */
    public static void freshLauncherState() {
        // Both resets must happen before open builds a new activity. The listener map is reached
        // by reflection on the listener manager's field and emptied in place.
        LauncherCore.instance = null;
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(
                DefaultPrefManager.sInstance.mDefaultPrefChangeListenerManager, "listeners")).clear();
    }

    public static HomeSettingsActivity open() {
        // setup() takes the activity through create, start, resume and visible. The idle then runs
        // whatever was posted to the main looper while it started.
        HomeSettingsActivity activity = Robolectric.buildActivity(HomeSettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs every task already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(Activity activity) {
        // Running pending transactions first makes a replace committed by a tap visible; without
        // it findFragmentById could still return the screen shown before.
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.activity_content);
    }

    public static LauncherSettingsFragment root(Activity activity) {
        // The cast throws ClassCastException if a sub-screen is shown, so callers use this only
        // while the root screen is in activity_content.
        return (LauncherSettingsFragment) shown(activity);
    }

    /** A finger's tap on the preference's row in the shown screen's list, found by its title; a swipe brings it into view. */
    public static void tapRow(Activity activity, Preference preference) {
        // The list is taken from the fragment shown at call time, so the preference must belong to
        // that screen.
        ListView list = shown(activity).getView().findViewById(android.R.id.list);
        // At most 100 rounds of one 16 ms frame each, about 1.6 s of looper time, before the
        // AssertionError below.
        for (int i = 0; i < 100; i++) {
            // a frame, so that the list shows its rows as they are now
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            // While a layout is pending, row bounds are stale, so the round only advances time and
            // checks again.
            if (list.isLayoutRequested() || list.getChildCount() == 0) {
                continue;
            }
            // Each title is walked up to the list's direct child, the row itself, whose bounds
            // decide whether the row lies wholly inside the list; a row cut off at either edge is
            // not tapped.
            for (TextView title : DrawerHost.find(list, TextView.class)) {
                View row = title;
                while (row.getParent() != list) {
                    row = (View) row.getParent();
                }
                // Rows match by title text, so with two preferences of the same title the first
                // fully visible one is tapped.
                if (title.getText().toString().equals(preference.getTitle().toString()) && row.getTop() >= 0 && row.getBottom() <= list.getHeight()) {
                    DrawerHost.tap(activity, row);
                    return;
                }
            }
            // Otherwise the preference's adapter position is found by identity. If the preference
            // is not in the adapter, at ends at getCount().
            int at = 0;
            while (at < list.getCount() && list.getItemAtPosition(at) != preference) {
                at++;
            }
            // A target below the first visible position needs the content moved up, so the swipe
            // goes from 70% to 40% of the height; the reverse scrolls back. For example, first
            // visible 0 and target 12 gives up = true. A missing preference leaves at past every
            // position, so the list keeps scrolling forward until the rounds run out.
            boolean up = at > list.getFirstVisiblePosition();
            DrawerHost.swipe(activity, up ? 0.7f : 0.4f, up ? 0.4f : 0.7f);
        }
        throw new AssertionError("no row " + preference.getTitle());
    }

    /** A finger's tap on a list's row, once the list shows it, through the window of its screen or dialog. */
    static void tapRow(Window.Callback window, ListView list, int row) {
        // Waits up to 100 frames until the list is attached, laid out and has a child at the row's
        // offset from the first visible position; row 2 with first visible 0 needs at least 3
        // children. Nothing is scrolled here, so the row must already be in the visible range.
        for (int i = 0; i < 100 && (!list.isAttachedToWindow() || list.isLayoutRequested() || list.getChildCount() <= row - list.getFirstVisiblePosition()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        // The tap goes ahead after the wait even if the row never appeared.
        DrawerHost.tap(window, list.getChildAt(row - list.getFirstVisiblePosition()));
    }

    /** Taps a row of the list dialog shown last. */
    static void pickRow(int row) {
        // The latest dialog must hold a ListView with id R.id.list. The dialog itself is the
        // Window.Callback that receives the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapRow(dialog, dialog.findViewById(R.id.list), row);
    }

    @Test
    public void settingsOpenOnTheRootScreenAndServeAsShortcut() {
        // Tracking and upload are both switched on so the settings screen's page view lands in
        // Analytics.events.
        AnalyticsTracker.init(RuntimeEnvironment.getApplication(), "IN", "phone", "1.0", "uuid-1");
        AnalyticsTracker.setTrackingEnabled(true);
        AnalyticsTracker.setUploadEnabled(true);
        // The count taken here limits the later check to events logged after this point.
        int before = Analytics.events.size();
        LauncherCore.getInstance(RuntimeEnvironment.getApplication());
        HomeSettingsActivity activity = open();
        LauncherSettingsFragment root = root(activity);
        assertTrue(root.findPreference("setting_default") != null);
        // a global build has no system-settings entry
        assertNull(root.findPreference("system_settings"));
        // Only the sublist from before onward is searched, so events from earlier work cannot
        // satisfy the check.
        assertTrue(Analytics.events.subList(before, Analytics.events.size()).toString().contains("Page_View"));
        // The summary is the column count, an asterisk and the row count; 4 columns and 6 rows
        // read "4*6".
        assertEquals(GridUtils.getColumnCount() + "*" + GridUtils.getRowCount(), root.findPreference("icon_customize_layout").getSummary());

        Intent ask = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(activity, HomeSettingsActivity.class);
        // Only create runs. An ACTION_CREATE_SHORTCUT start answers straight away with RESULT_OK
        // and a result intent naming this activity, the settings title and the icon.
        Activity picker = Robolectric.buildActivity(HomeSettingsActivity.class, ask).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(HomeSettingsActivity.class.getName(), ((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        assertEquals(activity.getString(R.string.poco_settings_title), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon's resource name carries more before the entry name, so only its ending is
        // compared; the name is also the failure message.
        assertTrue(icon.resourceName, icon.resourceName.endsWith("poco_setting_ic"));
    }

    @Test
    public void theChosenHomeAppBecomesPreferredAndComesBackAsSummary() {
        Application app = RuntimeEnvironment.getApplication();
        // Two home activities are registered so the chooser has more than one row to offer.
        installHome(app, "com.first.home", "First Home");
        installHome(app, "com.other.home", "Other Home");
        HomeSettingsActivity activity = open();
        LauncherSettingsFragment root = root(activity);
        tapRow(activity, root.findPreference("setting_default"));
        // The default-launcher row starts PreferredSettings instead of swapping fragments. Its
        // intent is reused below to build that activity.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreferredSettings.class.getName(), chooser.getComponent().getClassName());

        // The chooser runs as a separate activity started from the captured intent, not inside the
        // settings activity.
        PreferredSettings settings = Robolectric.buildActivity(PreferredSettings.class, chooser).setup().get();
        ListView list = settings.findViewById(android.R.id.list);
        int row = -1;
        // The row is found by package name, not by position; the loop keeps the last match, and
        // row stays -1 if none matches.
        for (int i = 0; i < list.getCount(); i++) {
            if ("com.other.home".equals(((ResolveInfo) list.getItemAtPosition(i)).activityInfo.packageName)) {
                row = i;
            }
        }
        tapRow(settings, list, row);
        // The tap alone makes com.other.home a preferred home activity, read back through
        // getPreferredActivities.
        assertEquals("com.other.home", preferredPackage(app));
        DrawerHost.back(settings);
        // Leaving with back sets result code 1004 and puts the chosen package under
        // current_default_launcher_package_name.
        assertEquals(1004, shadowOf(settings).getResultCode());
        Intent back = shadowOf(settings).getResultIntent();
        assertEquals("com.other.home", back.getStringExtra("current_default_launcher_package_name"));

        // That result is handed to the root with request code 1003, and the root then refreshes
        // the default row's summary from the returned package.
        root.onActivityResult(1003, 1004, back);
        assertEquals("Other Home", root.findPreference("setting_default").getSummary());
        // another launcher is the default: the launcher's own entries are off
        assertFalse(root.findPreference("drawer_settings").isEnabled());
    }

    private static void installHome(Application app, String pkg, String label) {
        // Installs a package with the given label and registers its .Home activity for MAIN with
        // category HOME. The label is set on both the application and the resolve info, so either
        // lookup gives the name.
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = pkg;
        home.activityInfo.name = pkg + ".Home";
        home.activityInfo.applicationInfo = appInfo;
        home.nonLocalizedLabel = label;
        // Registering for this exact intent is what makes the activity appear in a home-activity
        // query.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    private static String preferredPackage(Application app) {
        java.util.List<IntentFilter> filters = new java.util.ArrayList<>();
        java.util.List<ComponentName> names = new java.util.ArrayList<>();
        // A null package name asks for preferred activities of every package, filling filters and
        // names side by side.
        app.getPackageManager().getPreferredActivities(filters, names, null);
        // Gives the package of the last entry listed, or null when no preferred activity is set.
        return names.isEmpty() ? null : names.get(names.size() - 1).getPackageName();
    }

    @Test
    public void badgeStyleAndLockModesAreSet() {
        Application app = RuntimeEnvironment.getApplication();
        // The listener entry is written before the screen opens, as a package/class pair for the
        // launcher's notification listener.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.miui.home.launcher.notification.NotificationListener");
        // the launcher's own entries are on while it is the running home app
        DrawerHost.start();
        HomeSettingsActivity activity = open();
        LauncherSettingsFragment root = root(activity);
        tapRow(activity, root.findPreference("notification_badges"));
        // Row 1 of the badge dialog is the number style, stored as badge mode 1 and shown as the
        // summary.
        pickRow(1);
        assertEquals(1, DefaultPrefManager.sInstance.getNotificationBadgeMode());
        assertEquals(activity.getString(R.string.number_badge), root.findPreference("notification_badges").getSummary());

        // no trigger app: the lock modes come from the three-row dialog
        tapRow(activity, root.findPreference("gesture_control_tap"));
        // Row 1 asks for device admin rights: an ACTION_ADD_DEVICE_ADMIN intent is started, and
        // the mode is decided only when request 1 comes back.
        pickRow(1);
        // getNextStartedActivity takes the oldest unread started intent off the queue, so each
        // check reads the next one in order.
        Intent admin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        root.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.lock_screen_grant_permission_failed), ShadowToast.getTextOfLatestToast());
        DevicePolicyManager dpm = activity.getSystemService(DevicePolicyManager.class);
        // With LockReceiver made an active admin, the RESULT_OK reply that follows stores lock
        // mode 1.
        shadowOf(dpm).setActiveAdmin(new ComponentName(activity, LockReceiver.class));
        root.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(1, DefaultPrefManager.sInstance.getLockMode());

        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // With WRITE_SETTINGS denied, row 2 sends the user to the system write-settings screen
        // instead of storing mode 2 at once.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        tapRow(activity, root.findPreference("gesture_control_tap"));
        // The dialog is opened again, since the previous pick closed it.
        pickRow(2);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        root.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(2, DefaultPrefManager.sInstance.getLockMode());
        // Once the permission is allowed, request 2's reply stores lock mode 2, and the summary
        // shows the delay text.
        assertEquals(activity.getString(R.string.lock_mode_delay), root.findPreference("gesture_control_tap").getSummary());
    }

    @Test
    public void switchesWriteTheirSettings() {
        DrawerHost.start();
        // the remote config allows the game page, search recommendations, quick search and app search
        DefaultPrefManager.sInstance.enableGameFlowRemoteConfig(true);
        CommercialPreference.sInstance.enableSearchMaskRecommendConfig(true);
        BranchSearchManager.sInstance.setQuickSearchRemoteConfigEnabled(true);
        BranchSearchManager.sInstance.setAllUserBranchEnabled(true);
        HomeSettingsActivity activity = open();
        LauncherSettingsFragment root = root(activity);
        // the game page and the recommendations are on at first
        tapRow(activity, root.findPreference("game_flow"));
        // Switches whose start value is known are tapped twice, so both directions of the stored
        // value are checked.
        assertFalse(DefaultPrefManager.sInstance.isGameFlowSwitchOpen());
        tapRow(activity, root.findPreference("game_flow"));
        assertTrue(DefaultPrefManager.sInstance.isGameFlowSwitchOpen());
        tapRow(activity, root.findPreference("recommend_in_search"));
        assertFalse(CommercialPreference.sInstance.isRecommendInSearchOpen());
        tapRow(activity, root.findPreference("recommend_in_search"));
        assertTrue(CommercialPreference.sInstance.isRecommendInSearchOpen());
        // A single tap turns quick search on; the state it starts from is not read.
        tapRow(activity, root.findPreference("search_on_enter_drawer"));
        assertTrue(BranchSearchManager.sInstance.isQuickSearchSwitchOn());
        // the privacy guide was shown once already: the switch goes straight on
        CommercialPreference.sInstance.setShowBranchSearchGuideInSetting(true);
        // With the guide marked as shown, the tap turns branch search on without a dialog in
        // between.
        tapRow(activity, root.findPreference("branch_open"));
        assertTrue(BranchSearchManager.sInstance.isBranchSwitchOn());
        // hiding apps is on at first
        tapRow(activity, root.findPreference("hide_icon"));
        assertFalse(HideAppsUtils.isHideAppsEnabled());
        tapRow(activity, root.findPreference("hide_icon"));
        assertTrue(HideAppsUtils.isHideAppsEnabled());
    }

    @Test
    public void entriesOpenTheirScreens() {
        DrawerHost.start();
        HomeSettingsActivity activity = open();
        LauncherSettingsFragment root = root(activity);
        // With no icon pack chosen, the summary names the system icons.
        assertEquals(activity.getString(R.string.system_text), root.findPreference("icon_pack_pref").getSummary());
        tapRow(activity, root.findPreference("icon_pack_pref"));
        assertTrue(shown(activity) instanceof IconPackFragment);
        // Back pops the icon pack screen. The root is looked up again rather than reusing the old
        // fragment reference.
        DrawerHost.back(activity);
        // The about row replaces the content with AboutSettingsFragment.
        tapRow(activity, root(activity).findPreference("about"));
        Fragment about = shown(activity);
        assertTrue(about instanceof AboutSettingsFragment);
        RecyclerView rows = about.getView().findViewById(R.id.about_settings_list);
        // The about list holds exactly three rows.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(((TextView) about.getView().findViewById(R.id.poco_version)).getText() != null);
        // the third row is the privacy screen, which has no other entry
        DrawerHost.tap(activity, rows.getChildAt(2));
        assertTrue(shown(activity) instanceof com.miui.home.settings.privacy.PrivacySettingsFragment);
    }
}
