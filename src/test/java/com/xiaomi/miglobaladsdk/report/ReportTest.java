package com.xiaomi.miglobaladsdk.report;

import com.xiaomi.analytics.Analytics;
import com.xiaomi.miglobaladsdk.AdHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Test
    public void eventsAndPageViewsGoToTheAnalyticsTracker() throws Exception {
        AdHost.start();
        AdEvent2.Builder click = new AdEvent2.Builder();
        click.event = "CLICK";
        click.positionId = "7.7.7.7";

        AdReportHelper.reportEvent(click.build());
        AdReportHelper.reportPageView("7.7.7.8");

        // The click must be logged under a name starting with miglobaladsdk_commonapp, with its
        // positionId shown as tagId.
        AdHost.idleUntil(() -> Analytics.events.stream().anyMatch(e -> e.startsWith("miglobaladsdk_commonapp")
                && e.contains("CLICK") && e.contains("tagId=7.7.7.7")));
        AdHost.idleUntil(() -> Analytics.events.stream().anyMatch(e -> e.contains("PAGE_VIEW") && e.contains("tagId=7.7.7.8")));
    }
}
