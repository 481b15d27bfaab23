package com.miui.home.settings;

import static com.miui.home.settings.SettingsScreenTest.idle;
import static com.miui.home.settings.SettingsScreenTest.open;
import static com.miui.home.settings.SettingsScreenTest.root;
import static com.miui.home.settings.SettingsScreenTest.shown;
import static com.miui.home.settings.SettingsScreenTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.launcher.utils.MiuiSettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** Icon packs, the family-launcher header, and the ROM's recents options. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MoreScreensTest {

    @Before
    public void freshCore() {
        SettingsScreenTest.freshLauncherState();
    }

    @Test
    public void applyingTheSystemPackResetsTheIconPackAndRestartsTheLauncher() {
        DefaultPrefManager.sInstance.putBoolean("apply_icon_pack", true);
        Launcher launcher = DrawerHost.start();
        HomeSettingsActivity activity = open();
        tapRow(activity, root(activity).findPreference("icon_pack_pref"));
        View screen = shown(activity).getView();
        // the list's last entry, More, opens the store's search and leaves the checked pack as it is
        RecyclerView packs = screen.findViewById(R.id.third_party_recycler);
        long end = System.currentTimeMillis() + 10000;
        while (packs.getChildCount() < 2 && System.currentTimeMillis() < end) {
            idle();
        }
        DrawerHost.tap(activity, packs.getChildAt(packs.getChildCount() - 1));
        assertEquals("market://search?q=icon pack", shadowOf(activity).getNextStartedActivity().getDataString());
        // the saved pack is the system one: applying it resets the pack
        DrawerHost.tap(activity, screen.findViewById(R.id.apply));
        assertFalse(DefaultPrefManager.sInstance.getBoolean("apply_icon_pack", true));
        assertEquals("System", DefaultPrefManager.sInstance.getString("miui_icon_pack", ""));
        assertEquals(activity.getString(R.string.icon_pack_apply_successful), ShadowToast.getTextOfLatestToast());
        // the launcher starts again with the pack's icons
        DrawerHost.settle();
        assertTrue(launcher.isDestroyed());
        assertFalse(MainApplication.getLauncher().isDestroyed());
    }

    @Test
    public void familyLauncherHeaderShowsUntilItIsInstalled() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        DefaultLauncherSettings settings = Robolectric.buildActivity(DefaultLauncherSettings.class,
                new Intent().putExtra("preferred_app_intent", home)).setup().get();
        View head = settings.findViewById(R.id.head);
        assertNotNull(head);
        DrawerHost.tap(settings, head);
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(market.getData().toString().startsWith("market://details?id=com.jeejen.family"));
    }

    @Test
    public void onTheRomRecentsOptionsGoToTheSystemSettings() {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo systemUi = new PackageInfo();
        systemUi.packageName = "com.android.systemui";
        systemUi.applicationInfo = new ApplicationInfo();
        systemUi.applicationInfo.packageName = "com.android.systemui";
        systemUi.applicationInfo.metaData = new Bundle();
        systemUi.applicationInfo.metaData.putBoolean("SupportRecentsRecommend", true);
        shadowOf(app.getPackageManager()).installPackage(systemUi);
        try {
            HomeSettingsActivity activity = open();
            // the ROM build has the system-settings entry
            assertNotNull(root(activity).findPreference("system_settings"));
            tapRow(activity, root(activity).findPreference("home_screen_settings"));
            PreferenceFragment home = (PreferenceFragment) shown(activity);
            long end = System.currentTimeMillis() + 10000;
            while (home.findPreference("recents_config_pref") != null
                    && ((android.preference.PreferenceGroup) home.findPreference("recents_config_pref")).getPreferenceCount() < 2
                    && System.currentTimeMillis() < end) {
                idle();
            }
            assertEquals(2, ((android.preference.PreferenceGroup) home.findPreference("recents_config_pref")).getPreferenceCount());
            tapRow(activity, home.findPreference("show_mem_info_pref"));
            assertTrue(MiuiSettingsUtils.getBooleanFromCurrentUser(app.getContentResolver(), "miui_recents_show_mem_info"));
        } finally {
            ShadowSystemProperties.override("ro.miui.ui.version.name", "");
        }
    }
}
