/*
 * Checks the device and package helpers against Robolectric's system properties and package
 * manager. One test reads the ROM, notch and build-region flags, overrides the properties and
 * reads them again through SystemUtil.initDefaultValue. The other test registers a clock activity
 * and checks install lookups, intent resolution, package-list building and the user serial round
 * trip. The after-method puts the plain properties and cached flags back.
 */
package com.miui.home.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.os.UserHandle;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.launcher.utils.LauncherUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * SystemUtil keeps what it read in statics; other tests in this sandbox expect a plain device.
     */
    @After
    public void plainDeviceAgain() {
        // The shadow properties are reset first, so the re-read that follows caches the plain
        // values again.
        ShadowSystemProperties.reset();
        SystemUtil.initDefaultValue();
    }

    @Test
    public void romChecksFollowTheSystemProperties() {
        // With no overrides, the device reads as not the ROM, while the launcher-flavour and
        // global-build checks are true.
        SystemUtil.initDefaultValue();
        assertFalse(SystemUtil.isMiuiSystem());
        assertFalse(LauncherUtils2.isMiuiSystem());
        assertTrue(Utilities.isPocoLauncher());
        assertTrue(Utilities.isGlobalVersion());

        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        ShadowSystemProperties.override("ro.miui.notch", "1");
        ShadowSystemProperties.override("ro.product.mod_device", "phone_global");
        // The overrides reach SystemUtil's cached flags only after this re-read.
        SystemUtil.initDefaultValue();
        assertTrue(SystemUtil.isMiuiSystem());
        assertTrue(SystemUtil.isNotch());
        assertTrue(SystemUtil.isInternationalBuild());
        // LauncherUtils2 and DeviceUtils also answer true, so they follow the same properties.
        assertTrue(LauncherUtils2.isMiui());
        assertTrue(LauncherUtils2.hasNotch());
        assertTrue(DeviceUtils.isMiuiRom());
        assertTrue(Utilities.isGlobalVersion());

        // No re-read follows, yet the global check turns false, so isGlobalVersion does not wait
        // for initDefaultValue to see the change.
        ShadowSystemProperties.override("ro.product.mod_device", "phone");
        assertFalse(Utilities.isGlobalVersion());
    }

    @Test
    public void packagesComeFromThePackageManager() {
        // LauncherUtils2 is given the application before the calls below, some of which take no
        // context.
        LauncherUtils2.setup(app, false);
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Alarms");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(clock);
        IntentFilter filter = new IntentFilter("android.intent.action.SHOW_ALARMS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(clock, filter);

        // isPackageInstalled is checked with both argument orders: context first and package
        // first.
        assertTrue(LauncherUtils2.isPackageInstalled(app, "com.example.clock"));
        assertFalse(LauncherUtils2.isPackageInstalled("com.example.none", app));
        assertEquals(clock, LauncherUtils2.resolveComponent(new Intent("android.intent.action.SHOW_ALARMS")));
        assertTrue(LauncherUtils2.hasDeskClockIntent());
        // An intent that no registered activity answers resolves to null.
        assertNull(LauncherUtils2.resolveComponent(new Intent("com.example.NOTHING")));

        // Components are reduced to their packages in first-seen order without duplicates, so
        // com.a, com.b, com.a gives [com.a, com.b].
        assertEquals(Arrays.asList("com.a", "com.b"), LauncherUtils.toPackageList(Arrays.asList(
                new ComponentName("com.a", "X"), new ComponentName("com.b", "Y"), new ComponentName("com.a", "Z"))));
        UserHandle me = Process.myUserHandle();
        UserManagerCompat users = UserManagerCompat.getInstance(app);
        // A user's serial number maps back to the same user handle.
        assertEquals(me, users.getUserForSerialNumber(users.getSerialNumber(me)));
    }
}
