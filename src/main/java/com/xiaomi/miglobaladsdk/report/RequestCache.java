/*
 * Process-wide singleton holding, per position id, the latest request start time and trigger id
 * and the latest page-view time, read and updated by the page-view report.
 */
package com.xiaomi.miglobaladsdk.report;

import java.util.HashMap;

public class RequestCache {
    public HashMap<String, RequestInfo2> requests = new HashMap<>();
    public HashMap<String, Long> pvTimes = new HashMap<>();

    /**
     * volatile together with the locked second null check in getInstance yields one shared
     * instance.
     */
    private static volatile RequestCache instance;

    private RequestCache() {}

    public final void putPvTime(String key, long pvTime) {
        pvTimes.put(key, pvTime);
    }

    public final void putRequest(String key, RequestInfo2 request) {
        requests.put(key, request);
    }

    public final boolean hasRequest(String key) {
        return requests.containsKey(key);
    }

    public final RequestInfo2 getRequest(String key) {
        return requests.get(key);
    }

    public final boolean hasPvTime(String key) {
        return pvTimes.containsKey(key);
    }

    /**
     * Unboxing throws NullPointerException for a key that was never put, so check hasPvTime first.
     */
    public final long getPvTime(String key) {
        return pvTimes.get(key);
    }

    public static RequestCache getInstance() {
        if (instance == null) {
            synchronized (RequestCache.class) {
                if (instance == null) {
                    instance = new RequestCache();
                }
            }
        }
        return instance;
    }

    /**
     * startTime is compared with System.currentTimeMillis() in the page-view cost, so it is in the
     * same milliseconds.
     */
    public static final class RequestInfo2 {

        long startTime;
        String triggerId;

        public RequestInfo2(long startTime, String triggerId) {
            this.startTime = startTime;
            this.triggerId = triggerId;
        }

    }

}
