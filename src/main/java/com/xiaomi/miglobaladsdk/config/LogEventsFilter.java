/*
 * Holds its own copy of the event names that isLogEventSelected checks; a null or empty list gives
 * an empty filter.
 */
package com.xiaomi.miglobaladsdk.config;

import java.util.ArrayList;
import java.util.List;

final class LogEventsFilter {
    final List<String> events;

    LogEventsFilter(List<String> list) {
        this.events = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            events.addAll(list);
        }

    }
}
