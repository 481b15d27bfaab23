package com.xiaomi.miglobaladsdk.nativead;

import java.util.HashMap;
import java.util.Map;

/**
 * Per network, the outcome of the current request. An entry exists from the start of a load;
 * get answers only once the result is recorded.
 */
final class RequestResultTracker {
    final Map<String, Result> results = new HashMap<>();

    static final class Result {
        boolean recorded;
        boolean success;
        String reason;
    }

    final void record(String dsp, boolean success, String reason) {
        Result result = results.get(dsp);
        if (result == null) {
            result = new Result();
            results.put(dsp, result);
        }
        result.recorded = true;
        result.success = success;
        result.reason = reason;
    }

    final Result get(String dsp) {
        Result result = results.get(dsp);
        return result != null && result.recorded ? result : null;
    }
}
