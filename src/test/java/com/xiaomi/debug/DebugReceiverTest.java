/*
 * Checks the receiver the SDK registers at init. DEBUG_ON, DEBUG_OFF, STAGING_ON and STAGING_OFF
 * broadcasts switch four static flags in different SDK classes, but only once the app holds DUMP.
 * The flags are read directly after each step.
 */
package com.xiaomi.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.miui.zeus.columbus.common.SdkConfig;
import com.xiaomi.ad.mediationconfig.internal.CloudConfigFetcher;
import com.xiaomi.miglobaladsdk.AdHost;
import com.xiaomi.miglobaladsdk.SdkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The receiver is registered once per process, so this test runs in a sandbox of its own (the
 * instrumented package makes it one), where its init is the first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.xiaomi.debug")
public class DebugReceiverTest {
    @Test
    public void debugAndStagingBroadcastsSwitchTheSdk() throws Exception {
        Application app = AdHost.start();
        // The receiver is found among the application's registered receivers by its DEBUG_ON
        // action.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction("com.xiaomi.ad.intent.DEBUG_ON")));

        // a sender without DUMP switches nothing
        app.sendBroadcast(new Intent("com.xiaomi.ad.intent.DEBUG_ON"));
        app.sendBroadcast(new Intent("com.xiaomi.ad.intent.STAGING_ON"));
        // No change is expected here, so there is nothing to wait for; the main looper runs for
        // half a second of real time so the broadcasts can be delivered before checking they were
        // ignored.
        long settled = System.currentTimeMillis() + 500;
        AdHost.idleUntil(() -> System.currentTimeMillis() > settled);
        assertFalse(SdkInfo.sdkDebug || CloudConfigFetcher.stagingEnabled || SdkConfig.DEBUG || SdkConfig.USE_STAGING);

        // adb's shell holds DUMP
        shadowOf(app).grantPermissions(Manifest.permission.DUMP);
        // With DUMP granted, the same two broadcasts must turn all four flags on; idleUntil fails
        // after 20 s if any stays off.
        app.sendBroadcast(new Intent("com.xiaomi.ad.intent.DEBUG_ON"));
        app.sendBroadcast(new Intent("com.xiaomi.ad.intent.STAGING_ON"));
        AdHost.idleUntil(() -> SdkInfo.sdkDebug && CloudConfigFetcher.stagingEnabled
                && SdkConfig.DEBUG && SdkConfig.USE_STAGING);

        // The OFF actions clear both pairs again while the permission is still granted.
        app.sendBroadcast(new Intent("com.xiaomi.ad.intent.DEBUG_OFF"));
        app.sendBroadcast(new Intent("com.xiaomi.ad.intent.STAGING_OFF"));
        AdHost.idleUntil(() -> !SdkInfo.sdkDebug && !CloudConfigFetcher.stagingEnabled
                && !SdkConfig.DEBUG && !SdkConfig.USE_STAGING);
    }
}
