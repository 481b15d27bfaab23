/*
 * Sends report events and derives page-view cost from the request times kept in RequestCache.
 */
package com.xiaomi.miglobaladsdk.report;

import com.miui.zeus.logger.ZeusLogger;
import com.xiaomi.miglobaladsdk.MiAdManager;

public final class AdReportHelper {
    public static void reportEvent(AdEvent2 adEvent2) {
        // Events are dropped silently when personalized ads are off or the event is null.
        if (MiAdManager.isPersonalizedAdEnabled() && adEvent2 != null) {
            ZeusLogger.info("AdReportHelper", "reportEvent: " + adEvent2.event);
            new AdReporter(MiAdManager.getContext(), adEvent2).report();
        }
    }

    /**
     * Cost is the time from the position's recorded request to this page view; for example, a
     * request started at 1000 ms and a view at 1350 ms report cost 350.
     */
    public static void reportPageView(String positionId) {
        RequestCache instance = RequestCache.getInstance();
        long currentTimeMillis = System.currentTimeMillis();
        instance.putPvTime(positionId, currentTimeMillis);
        if (!instance.hasRequest(positionId)) {
            ZeusLogger.debug("AdReportHelper", "reportPVInternal: reqMap don't contain key " + positionId + ", report invalid pv");
            // Without a recorded request the view is reported with cost 0 and no trigger id.
            reportPageViewCost(positionId, 0, null);
            return;
        }
        RequestCache.RequestInfo2 request = instance.getRequest(positionId);
        // Reached on a later view for the same position, because putRequest(null) below keeps the
        // key, so hasRequest still passes.
        if (request == null) {
            ZeusLogger.debug("AdReportHelper", "reportPVInternal: requestInfoBean is null " + positionId + ", report invalid pv");
            reportPageViewCost(positionId, 0, null);
            return;
        }
        long reqTime = request.startTime;
        String triggerId = request.triggerId;
        long cost = currentTimeMillis - reqTime;
        ZeusLogger.debug("AdReportHelper", "reportPVInternal: cost=" + cost + ", pvTime=" + currentTimeMillis + ", reqTime=" + reqTime);
        reportPageViewCost(positionId, cost, triggerId);
        // Clearing the request and zeroing the view time make each request count toward one view
        // only.
        instance.putRequest(positionId, null);
        instance.putPvTime(positionId, 0);
    }

    private static void reportPageViewCost(String positionId, long cost, String triggerId) {
        String key = null;
        String value = null;
        ZeusLogger.debug("AdReportHelper", "reportPVCost: positionId=" + positionId + ", cost=" + cost + ", triggerId=" + triggerId + ", key=" + key + ", value=" + value);
        // Goes through reportEvent, so the same personalized-ads gate applies.
        AdEvent2.Builder builder = new AdEvent2.Builder();
        builder.event = "PAGE_VIEW";
        builder.positionId = positionId;
        builder.triggerId = triggerId;
        builder.cost = cost;
        reportEvent(builder.build());
    }
}
