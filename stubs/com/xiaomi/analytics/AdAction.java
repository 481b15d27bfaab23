package com.xiaomi.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK's ad action: an ad event with its values and the URLs of the
 * ad's view or click monitors (kept with the event; nothing calls them here).
 */
public class AdAction extends Action {
    final String event;
    final List<String> monitors = new ArrayList<>();

    public AdAction(String event) {
        this.event = event;
    }

    public AdAction addAdMonitor(List<String> urls) {
        monitors.addAll(urls);
        return this;
    }

    @Override
    public String toString() {
        return event + " " + params + (monitors.isEmpty() ? "" : " monitors " + monitors);
    }
}
