/*
 * Checks what AdHost.start leaves behind after SDK init. Personalized ads are on and the app id is
 * stored. The blacklist updater exists, the crash handler is the default handler, and
 * ConfigManager ends up holding the application. It also checks that in an EU region without
 * consent, personalized ads are off and a loader has no ads.
 */
package com.xiaomi.miglobaladsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.miglobaladsdk.blacklist.ConfigLoader;
import com.xiaomi.miglobaladsdk.config.ConfigManager;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    @Test
    public void initStartsConfigBlacklistAndCrashMonitor() throws Exception {
        Application app = AdHost.start();

        assertTrue(MiAdManager.isPersonalizedAdEnabled());
        assertEquals("YOUR_APP_ID", MiAdManager.getAppId());
        assertNotNull(ConfigLoader.getInstance().configUpdater);
        // Compared by class name; the crash monitor has replaced the fallback handler AdHost
        // installs.
        assertEquals("com.miui.zeus.crash.CrashHandler", Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
        // ConfigManager gets its context asynchronously, so this polls instead of asserting at
        // once.
        AdHost.idleUntil(() -> ConfigManager.getInstance().context == app);

        // no app id: logged, nothing thrown
        MiAdManager.initSdk(app, "", "miglobaladsdk_commonapp", true);
    }

    @Test
    public void inTheEuWithoutConsentNoAdIsLoaded() throws Exception {
        // Set before start, because the region is read during init; "DE" puts the device in the
        // EU.
        ShadowSystemProperties.override("ro.miui.region", "DE");
        Application app = AdHost.start();

        assertFalse(MiAdManager.isPersonalizedAdEnabled());
        NativeAdLoader loader = new NativeAdLoader(app, "1.333.4.5");
        // With no load run, getAds gives null.
        assertNull(loader.getAds());
    }
}
