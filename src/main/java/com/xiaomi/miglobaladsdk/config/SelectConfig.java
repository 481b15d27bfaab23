/*
 * Snapshot of the selected log keys and DSP names, copied into fresh lists so later changes to the
 * parsed response do not reach it; null inputs leave a list empty.
 */
package com.xiaomi.miglobaladsdk.config;

import java.util.ArrayList;
import java.util.List;

final class SelectConfig {
    final List<String> selectedLogKeys;
    final List<String> selectedDsps;

    SelectConfig(List<String> keys, List<String> dsps) {
        this.selectedLogKeys = new ArrayList<>();
        this.selectedDsps = new ArrayList<>();
        if (keys != null && !keys.isEmpty()) {
            this.selectedLogKeys.addAll(keys);
        }

        if (dsps != null && !dsps.isEmpty()) {
            this.selectedDsps.addAll(dsps);
        }

    }
}
