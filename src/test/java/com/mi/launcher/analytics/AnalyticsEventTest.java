/*
 * Checks that AnalyticsEvent's four builder chains each add one entry to Analytics.events, but
 * only while AnalyticsTracker has both tracking and upload switched on.
 */
package com.mi.launcher.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.analytics.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventTest {

    @Test
    public void eventsReachTheAnalyticsSdkOnlyWhileTrackingIsOn() {
        AnalyticsTracker.init(RuntimeEnvironment.getApplication(), "IN", "phone", "1.0", "uuid-1");
        AnalyticsTracker.setTrackingEnabled(true);
        AnalyticsTracker.setUploadEnabled(true);
        // Counting from the current size keeps the check independent of entries already in the
        // shared static list.
        int before = Analytics.events.size();

        AnalyticsEvent.create("SearchView_Click").put("type", 1).put("row", 5).send();
        AnalyticsEvent.of("Enter_App_Store").addParam("source", "search_result").track();
        assertEquals(before + 2, Analytics.events.size());
        String first = Analytics.events.get(before);
        // region=IN is not put on the event; it comes from the init call above, so the tracker
        // adds its own values to every event string.
        assertTrue(first, first.contains("SearchView_Click") && first.contains("type=1") && first.contains("row=5")
                && first.contains("region=IN"));
        assertTrue(Analytics.events.get(before + 1).contains("source=search_result"));

        AnalyticsTracker.setTrackingEnabled(false);
        // Tracking off and then upload off each suppress one event, so the count stays at before +
        // 2.
        AnalyticsEvent.newEvent("Set_Default_Show").putParam("source", "guide").report();
        AnalyticsTracker.setTrackingEnabled(true);
        AnalyticsTracker.setUploadEnabled(false);
        AnalyticsEvent.start("Fingerprint_Set").add("k", "v").commit();
        assertEquals(before + 2, Analytics.events.size());
        // Restores the upload switch this test turned off.
        AnalyticsTracker.setUploadEnabled(true);
    }
}
