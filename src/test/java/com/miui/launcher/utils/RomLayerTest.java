/*
 * Robolectric checks of the launcher's ROM utility layer: reading and writing system settings and
 * properties, turning the light status bar flag on and off, and turning usage stats into
 * per-package last-use times. Each test gets its own plain Activity as its context.
 */
package com.miui.launcher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.miui.launcher.common.AppUsageStat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class RomLayerTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void settingsPropertiesAndWindowGoThroughTheRomLayer() {
        ContentResolver cr = activity.getContentResolver();
        // An unset setting gives back the default false.
        assertFalse(MiuiSettingsUtils.getBooleanFromSystem(cr, MiuiSettingsUtils.MIUI_HOME_LOCK_SCREEN_CELLS, false));
        MiuiSettingsUtils.putBooleanToSystem(cr, MiuiSettingsUtils.MIUI_HOME_LOCK_SCREEN_CELLS, true);
        assertTrue(MiuiSettingsUtils.getBooleanFromSystem(cr, MiuiSettingsUtils.MIUI_HOME_LOCK_SCREEN_CELLS, false));

        ShadowSystemProperties.override("debug.launcher2.dumpstate", "3");
        // The overridden property string "3" is read back as the int 3.
        assertEquals(3, MiuiSettingsUtils.getIntFromSystemProperties("debug.launcher2.dumpstate", 0));

        MiuiWindowManagerUtils.changeStatusBarMode(activity.getWindow(), true);
        // true sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on the decor view, and false clears only that
        // bit.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        MiuiWindowManagerUtils.changeStatusBarMode(activity.getWindow(), false);
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Here no toggles are found, and a plain ColorDrawable is not a MAML drawable.
        assertTrue(ToggleManagerUtils.getAllToggles(activity).isEmpty());
        assertFalse(MamlUtils.isMamlDrawable(new ColorDrawable()));
    }

    @Test
    public void usageStatsGiveTheLastUseOfTheListedPackages() {
        UsageStatsManager usm = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Two monthly entries are added, but only com.example.mail is asked for below.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_MONTHLY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.mail").setFirstTimeStamp(now - 5000).setLastTimeStamp(now - 1000)
                .setLastTimeUsed(now - 2000).build());
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_MONTHLY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.other").setFirstTimeStamp(now - 5000).setLastTimeStamp(now - 1000)
                .setLastTimeUsed(now - 3000).build());

        // The list names the packages to load; other packages are left out of the map.
        Map<String, AppUsageStat> stats = PkgUsageStatsUtils.loadAllPackageUsageStats(activity,
                new ArrayList<>(Arrays.asList("com.example.mail")));
        assertEquals(1, stats.size());
        // The value is lastTimeUsed (now - 2000), not the interval's last time stamp (now - 1000).
        assertEquals(now - 2000, stats.get("com.example.mail").getLastUsedTime());
    }
}
