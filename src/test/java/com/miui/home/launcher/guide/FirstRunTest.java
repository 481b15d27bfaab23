package com.miui.home.launcher.guide;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;

import com.miui.home.R;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.SplashActivity;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.xiaomi.analytics.Analytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run's guides, as SplashActivity shows them before the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class FirstRunTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        // the preferences of this test's application, not an earlier one's
        DefaultPrefManager.sInstance.updateSharePreference();
    }

    /** The activity answers the HOME intent, as the home app chosen. */
    private void makeHome(String packageName, String className) {
        ComponentName home = new ComponentName(packageName, className);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        // chosen over the launcher's own HOME activity
        app.getPackageManager().addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, null, home);
    }

    /** The splash screen as the launcher starts it, in the AppCompat theme it is declared with. */
    private static SplashActivity splash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        return controller.setup().get();
    }

    private static void assertWentHome(SplashActivity splash) {
        assertTrue(DefaultPrefManager.sInstance.isFirstLaunchGuideShown());
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(splash.isFinishing());
    }

    /** Another app is home: logo, wallpaper choice and consent, then storage; analytics start on consent. */
    @Test
    public void thirdPartyGuideTakesConsentThenStorage() {
        makeHome("com.example.home", "com.example.home.Home");
        SplashActivity splash = splash();
        assertTrue(splash.guide instanceof ThirdPartyLauncherGuide);
        View page = splash.guide.getView();
        DrawerHost.tap(splash, page.findViewById(R.id.text_guide_ok));
        // no consent yet: the privacy dialog asks for it
        DrawerHost.tap(ShadowDialog.getLatestDialog(), ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertTrue(((CheckBox) page.findViewById(R.id.checkbox_privacy)).isChecked());
        assertTrue(Analytics.events.stream().anyMatch(event -> event.contains("First_Launch_Storage")));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(1));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // the bundled wallpaper was the choice
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertWentHome(splash);
    }

    /** Without storage access the current wallpaper's preview is blank, and the page says why. */
    @Test
    public void wallpaperPageTellsWhyTheCurrentWallpaperIsMissing() {
        makeHome("com.example.home", "com.example.home.Home");
        SplashActivity splash = splash();
        assertEquals(View.VISIBLE, splash.guide.getView().findViewById(R.id.request_permission_msg).getVisibility());
    }

    /** This launcher is home already: only the storage page, which may be skipped. */
    @Test
    public void defaultLauncherGuideAsksOnlyForStorage() {
        makeHome(app.getPackageName(), "com.miui.home.launcher.Launcher");
        SplashActivity splash = splash();
        assertTrue(splash.guide instanceof DefaultLauncherGuide);
        DrawerHost.tap(splash, splash.guide.getView().findViewById(R.id.text_skip));
        assertWentHome(splash);
    }
}
