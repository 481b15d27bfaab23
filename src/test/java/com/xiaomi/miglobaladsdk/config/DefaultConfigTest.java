/*
 * Checks that when the config server cannot be reached, the default config passed to
 * MiAdManager.setDefaultConfig from the app's asset answers getConfig for YOUR_AD_TAG_ID. Only
 * initSdk runs here, with its last flag false, not the full AdHost.start.
 */
package com.xiaomi.miglobaladsdk.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.xiaomi.miglobaladsdk.AdHost;
import com.xiaomi.miglobaladsdk.MiAdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The default config serves only while no config was ever fetched, so this test runs in a sandbox
 * of its own (the instrumented package makes it one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.xiaomi.miglobaladsdk.config")
public class DefaultConfigTest {
    @After
    public void tearDown() {
        // Clearing the property keeps the unreachable address from reaching later tests in this
        // JVM.
        System.clearProperty("server.api.ads-config.example");
    }

    @Test
    public void withoutAFetchedConfigTheAppsDefaultServes() throws Exception {
        // no config server answers
        System.setProperty("server.api.ads-config.example", "http://127.0.0.1:1");
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = app.getAssets().open("default-config.txt")) {
            // Set before initSdk, so the default is in place when init starts.
            MiAdManager.setDefaultConfig(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        MiAdManager.initSdk(app, "YOUR_APP_ID", "miglobaladsdk_commonapp", false);
        List<ConfigItem> items = new ArrayList<>();

        AdHost.idleUntil(() -> {
            ConfigManager.getInstance().getConfig("YOUR_AD_TAG_ID", (position, beans) -> {
                // Only the first non-null answer is kept, since getConfig runs again on each poll.
                if (beans != null && items.isEmpty()) {
                    items.addAll(beans);
                }
            });
            return !items.isEmpty();
        });
        assertEquals("mi", items.get(0).network);
        assertEquals("YOUR_AD_TAG_ID", items.get(0).placementId);
    }
}
