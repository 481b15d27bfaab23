/*
 * Exercises three watchers against Robolectric broadcasts and its package manager.
 * HomeWatcherActivity reacts to close-system-dialogs reasons, NetworkChangeWatcher reports
 * connectivity, and GlobalSearchManager picks a search screen from the activities that are
 * registered. Each broadcast is followed by idling the main looper so that receivers have run
 * before anything is asserted. System properties overridden here are reset after every test
 * because SystemUtil keeps what it read.
 */
package com.mi.android.globallaunches.commonlib.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.activity.HomeWatcherActivity;
import com.mi.android.globallaunches.commonlib.util.GlobalSearchManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class WatchersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * SystemUtil keeps what it read in statics; other tests in this sandbox expect a plain device.
     */
    @After
    public void plainDeviceAgain() {
        // The order matters: properties are reset first so that initDefaultValue reads the plain
        // values again, not the overridden ones.
        ShadowSystemProperties.reset();
        SystemUtil.initDefaultValue();
    }

    /**
     * Exists only to set an AppCompat theme before the parent's onCreate; it is public and static
     * so that Robolectric can instantiate it.
     */
    public static class Screen extends HomeWatcherActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is already in place when the parent
            // class creates the activity.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Sends ACTION_CLOSE_SYSTEM_DIALOGS with the given "reason" extra, then drains the main looper
     * so registered receivers have handled it before the caller asserts.
     */
    private void closeSystemDialogs(String reason) {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeWatcherActivityFinishesOnHomeAndLockButNotOnRecents() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // The recents reason must leave the screen running, while the home key reason must finish
        // it.
        closeSystemDialogs("recentapps");
        assertFalse(screen.isFinishing());
        closeSystemDialogs("homekey");
        assertTrue(screen.isFinishing());
        // The lock case needs a fresh screen because the first one is already finishing.
        Screen locked = Robolectric.buildActivity(Screen.class).setup().get();
        closeSystemDialogs("lock");
        assertTrue(locked.isFinishing());
    }

    @Test
    public void networkWatcherReportsEachChange() {
        List<Boolean> reports = new ArrayList<>();
        // reports::add collects each boolean the watcher delivers, in order.
        NetworkChangeWatcher watcher = new NetworkChangeWatcher(reports::add);
        watcher.startWatching(app);
        // The first broadcast goes out with the shadow's default active network and is expected to
        // be reported as true; the second goes out after that network is cleared to null and is
        // expected as false.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        watcher.stopWatching(app);
        // Only the last two reports are checked, so any report delivered on startWatching does not
        // affect the result.
        assertEquals(true, reports.get(reports.size() - 2));
        assertEquals(false, reports.get(reports.size() - 1));
    }

    @Test
    public void searchStartsTheFirstSearchScreenThatIsThere() {
        // With checkActivities(true), starting a component the package manager does not know
        // fails, so which screen can start depends on what this test registers.
        shadowOf(app).checkActivities(true);
        SystemUtil.initDefaultValue();
        ComponentName web = new ComponentName("com.example.web", "com.example.web.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(web);
        android.content.IntentFilter view = new android.content.IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(web, view);
        // With only an https VIEW handler registered, the key is expected to be 3.
        assertEquals(3, GlobalSearchManager.getSearchActivityKey(app));

        ComponentName google = ComponentName.unflattenFromString(GlobalSearchManager.GOOGLE_SEARCH_BOX_CLASS_NAME);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(google);
        // Once the google component is registered it wins with key 1, and getSearchActivityKey is
        // expected to have started it.
        assertEquals(1, GlobalSearchManager.getSearchActivityKey(app));
        assertEquals(google, shadowOf(app).getNextStartedActivity().getComponent());

        // After the property is overridden and read again through initDefaultValue, a browser
        // activity filtering the browser_search action is expected to give key 2; the @After
        // method undoes the override.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        SystemUtil.initDefaultValue();
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Search");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        android.content.IntentFilter filter = new android.content.IntentFilter("com.android.browser.browser_search");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        assertEquals(2, GlobalSearchManager.getSearchActivityKey(app));
    }
}
