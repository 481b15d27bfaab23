package com.xiaomi.debug;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction("com.xiaomi.ad.intent.DEBUG_ON")));

        app.sendBroadcast(new Intent("com.xiaomi.ad.intent.DEBUG_ON"));
        app.sendBroadcast(new Intent("com.xiaomi.ad.intent.STAGING_ON"));
        AdHost.idleUntil(() -> SdkInfo.sdkDebug && CloudConfigFetcher.stagingEnabled);

        app.sendBroadcast(new Intent("com.xiaomi.ad.intent.DEBUG_OFF"));
        app.sendBroadcast(new Intent("com.xiaomi.ad.intent.STAGING_OFF"));
        AdHost.idleUntil(() -> !SdkInfo.sdkDebug && !CloudConfigFetcher.stagingEnabled);
    }
}
