/*
 * Checks that ConfigManager fetches position configs from the config server, ordered by ecpm with
 * the highest first. The fetch also marks the config fresh, so shouldRequestConfig turns false.
 * Separately, MediationConfigSdk gets its config from the system ad app's service once that
 * service is registered.
 */
package com.xiaomi.miglobaladsdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.ad.mediationconfig.MediationConfigSdk;
import com.xiaomi.miglobaladsdk.AdHost;
import com.xiaomi.miglobaladsdk.Const;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * Refilled on each poll, so answers from earlier polls never pile up.
     */
    private final List<ConfigItem> items = new ArrayList<>();

    @Test
    public void configComesFromTheServerSortedByEcpmAndStaysTwoHours() throws Exception {
        AdHost.start();
        ConfigManager manager = ConfigManager.getInstance();
        manager.requestConfig(true);
        AdHost.idleUntil(() -> {
            // Cleared first, since getConfig runs again on every poll.
            items.clear();
            manager.getConfig("1.333.4.6", (position, beans) -> {
                if (beans != null) {
                    items.addAll(beans);
                }
            });
            // the report config (which DSPs are selected) comes by a request of its own, and an
            // earlier test's config may answer before this fetch has stored its time
            return items.size() == 2 && ConfigManager.isDspSelected("mi") && !manager.shouldRequestConfig();
        });

        assertEquals("mi_top", items.get(0).network);
        // The first item is mi_top, and its index field is 1, not its zero-based place in this
        // list.
        assertEquals(1, items.get(0).index);
        assertEquals("mi", items.get(1).network);
        assertTrue(ConfigManager.isDspSelected("mi"));
        assertFalse(manager.shouldRequestConfig());
    }

    @Test
    public void theSystemAdAppAnswersTheConfigWhenItIsThere() throws Exception {
        Application app = AdHost.start();
        // Binds MsaAdService for the mediation config action, so the fetch below is answered by
        // it.
        AdHost.registerMsaService(app, "miui.intent.action.MSA_MEDIATON_CONFIG");
        String[] result = new String[1];

        // The callback gets the config as a JSON array string.
        MediationConfigSdk.fetchConfig(app, Const.SUPPORTED_TYPES, "overseaSdkAd", config -> result[0] = config);
        AdHost.idleUntil(() -> result[0] != null);

        JSONArray configs = new JSONArray(result[0]);
        // Three entries, and the first has ct "1".
        assertEquals(3, configs.length());
        assertEquals("1", configs.getJSONObject(0).getString("ct"));
    }
}
