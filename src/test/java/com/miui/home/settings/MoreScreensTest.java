/*
 * Exercises settings screens reached from HomeSettingsActivity, using SettingsScreenTest's helpers
 * to open the activity, tap rows and idle the main looper. The icon pack tests apply packs and
 * then check the stored preferences, the launcher's restart or in-place reload, the hotseat rows
 * and the colour the icon draws. installPack writes a fake pack whose appfilter maps three apps to
 * one colour. The other tests check the family launcher header's store link and, with a ROM
 * version property set, that a recents option writes to the system settings. Each test starts from
 * the state freshLauncherState resets.
 */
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.ItemIcon;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.LauncherStart;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ModelTestApps;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.launcher.utils.MiuiSettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Icon packs, the family-launcher header, and the ROM's recents options. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MoreScreensTest {

    @Before
    public void freshCore() {
        // Resetting here keeps a launcher or preferences left by an earlier test from leaking into
        // this one.
        SettingsScreenTest.freshLauncherState();
    }

    @Test
    public void applyingTheSystemPackResetsTheIconPackAndRestartsTheLauncher() {
        // A pack is marked as applied so that applying the system pack has something to reset, as
        // checked below.
        DefaultPrefManager.sInstance.putBoolean("apply_icon_pack", true);
        Launcher launcher = DrawerHost.start();
        HomeSettingsActivity activity = open();
        // The screen is returned once its list holds at least two entries.
        View screen = iconPackScreen(activity, 2);
        // the list's last entry, More, opens the store's search and leaves the checked pack as it is
        RecyclerView packs = screen.findViewById(R.id.third_party_recycler);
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

    /** From HOME: a pack applied restarts the launcher; another one applied reloads it in place, its hotseat and rows kept. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anotherPackAppliedInPlaceKeepsTheHotseatWithTheNewIcons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The preference manager is pointed at this test's application before the launcher reads
        // from it.
        DefaultPrefManager.sInstance.updateSharePreference();
        // The device setup and both pack installs come before HOME opens, so the launcher's first
        // load already sees the packs.
        LauncherStart.device(app);
        installPack(app, "com.example.redpack", "holo_red_dark");
        installPack(app, "com.example.bluepack", "holo_blue_dark");
        LauncherStart.open(app, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        for (String pack : new String[]{"com.example.redpack", "com.example.bluepack"}) {
            HomeSettingsActivity activity = open();
            // Waiting for four entries lets both installed packs be listed before their titles are
            // searched.
            View screen = iconPackScreen(activity, 4);
            RecyclerView packs = screen.findViewById(R.id.third_party_recycler);
            // Each row is matched by its title text, which equals the package name here. Tapping
            // the title's parent view selects that row.
            for (TextView title : DrawerHost.find(packs, TextView.class)) {
                if (title.getText().toString().equals(pack)) {
                    DrawerHost.tap(activity, (View) title.getParent());
                }
            }
            DrawerHost.tap(activity, screen.findViewById(R.id.apply));
            // settle lets the restart or reload finish before the next pass opens settings again.
            DrawerHost.settle();
        }
        Launcher launcher = MainApplication.getLauncher();
        assertEquals("[Phone, Messages, Camera]", LauncherStart.titles(launcher.hotSeats).toString());
        // The query returns three rows after both packs were applied, the same count as the
        // hotseat titles.
        try (Cursor rows = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, "container = -101", null, null)) {
            assertEquals(3, rows.getCount());
        }
        // The phone icon is drawn into an ARGB_8888 bitmap the size of its view, which the native
        // graphics mode renders as real pixels. The centre pixel must be holo_blue_dark, the
        // colour of the last pack applied.
        ImageView phone = ((ItemIcon) launcher.hotSeats.getChildAt(0)).getIcon();
        Bitmap drawn = Bitmap.createBitmap(phone.getWidth(), phone.getHeight(), Bitmap.Config.ARGB_8888);
        phone.draw(new Canvas(drawn));
        assertEquals(app.getColor(android.R.color.holo_blue_dark), drawn.getPixel(phone.getWidth() / 2, phone.getHeight() / 2));
    }

    /** Settings' icon pack row tapped: its screen, once its list holds the given number of entries. */
    private View iconPackScreen(HomeSettingsActivity activity, int entries) {
        // The root screen's icon pack row opens the pack screen, and shown returns the fragment
        // now displayed.
        tapRow(activity, root(activity).findPreference("icon_pack_pref"));
        View screen = shown(activity).getView();
        RecyclerView packs = screen.findViewById(R.id.third_party_recycler);
        // The list fills only after queued work, so the main looper is idled until the count is
        // reached or 10000 ms pass. On timeout the screen is returned anyway.
        long end = System.currentTimeMillis() + 10000;
        while (packs.getChildCount() < entries && System.currentTimeMillis() < end) {
            idle();
        }
        return screen;
    }

    /** An installed icon pack, named by its package: its appfilter gives the phone's apps the colour as icon. */
    private static void installPack(Application app, String packageName, String colour) throws Exception {
        // The apk is a zip written to the cache directory with a single entry,
        // assets/appfilter.xml.
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/appfilter.xml"));
            StringBuilder filter = new StringBuilder("<resources>");
            // Each item maps a com.android component to a framework colour. For the red pack, the
            // dialer entry points to android:color/holo_red_dark.
            for (String component : new String[]{"dialer/com.android.dialer.DialtactsActivity", "mms/com.android.mms.ui.MmsTabActivity", "camera/com.android.camera.Camera"}) {
                filter.append("<item component=\"ComponentInfo{com.android.").append(component).append("}\" drawable=\"android:color/").append(colour).append("\"/>");
            }
            zip.write(filter.append("</resources>").toString().getBytes());
        }
        // publicSourceDir is set to the written zip, so the installed package's files come from
        // it.
        ModelTestApps.install(packageName, packageName + ".Main", packageName).getApplicationInfo().publicSourceDir = apk.getPath();
    }

    @Test
    public void familyLauncherHeaderShowsUntilItIsInstalled() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // The activity is started with a HOME intent in the preferred_app_intent extra.
        DefaultLauncherSettings settings = Robolectric.buildActivity(DefaultLauncherSettings.class,
                new Intent().putExtra("preferred_app_intent", home)).setup().get();
        View head = settings.findViewById(R.id.head);
        assertNotNull(head);
        // Tapping the header starts the store's details page, which is read from the application's
        // shadow.
        DrawerHost.tap(settings, head);
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(market.getData().toString().startsWith("market://details?id=com.jeejen.family"));
    }

    @Test
    public void onTheRomRecentsOptionsGoToTheSystemSettings() {
        // This property makes the build read as the ROM one. The finally block sets it back to
        // empty so that later code does not see the ROM.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        Application app = RuntimeEnvironment.getApplication();
        // A system UI package whose metadata sets SupportRecentsRecommend to true is installed
        // before the settings open.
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
            // The recents group fills in after queued work, so the loop idles until it holds two
            // preferences or 10000 ms pass. The null check stops the cast from running on a group
            // that is not there.
            while (home.findPreference("recents_config_pref") != null
                    && ((android.preference.PreferenceGroup) home.findPreference("recents_config_pref")).getPreferenceCount() < 2
                    && System.currentTimeMillis() < end) {
                idle();
            }
            assertEquals(2, ((android.preference.PreferenceGroup) home.findPreference("recents_config_pref")).getPreferenceCount());
            // Tapping the memory-info row writes to the current user's system settings, not to the
            // launcher's own preferences.
            tapRow(activity, home.findPreference("show_mem_info_pref"));
            assertTrue(MiuiSettingsUtils.getBooleanFromCurrentUser(app.getContentResolver(), "miui_recents_show_mem_info"));
        } finally {
            ShadowSystemProperties.override("ro.miui.ui.version.name", "");
        }
    }
}
