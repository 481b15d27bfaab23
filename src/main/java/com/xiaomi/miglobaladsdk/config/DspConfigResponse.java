package com.xiaomi.miglobaladsdk.config;

import android.text.TextUtils;

import com.miui.zeus.logger.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad-network config: {"positions": [{"positionId", "supportPredictPctr", "items": [...]}]}.
 * Each item carries the ConfigItem fields under their own names ("network", "placementId",
 * "adType", "ecpm", "sourceName", "width", "height", "enabled", "timeout", "active", "extra",
 * "isClose"). Items keep their config order in index and are sorted by ecpm, highest first.
 */
public final class DspConfigResponse {
    Map<String, DspAdPosition> positions;

    public static final class DspAdPosition {
        List<ConfigItem> items = new ArrayList<>();
        public boolean supportPredictPctr;
    }

    /**
     * The "app" config string of the entry whose ct is "1" in the JSON array of all configs; ""
     * when there is none.
     */
    static String getDspConfig(String allConfigs) {
        try {
            JSONArray array = new JSONArray(allConfigs);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if ("1".equals(item.optString("ct"))) {
                    return item.optString("app");
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * True when the config parses and names at least one position.
     */
    static boolean isValid(String config) {
        DspConfigResponse response = createFromConfigJson(config);
        return response != null && !response.positions.isEmpty();
    }

    /**
     * Null for empty or malformed JSON.
     */
    static DspConfigResponse createFromConfigJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            DspConfigResponse response = new DspConfigResponse();
            response.positions = new HashMap<>();
            JSONArray positions = new JSONObject(json).getJSONArray("positions");
            for (int i = 0; i < positions.length(); i++) {
                JSONObject positionJson = positions.getJSONObject(i);
                DspAdPosition position = new DspAdPosition();
                position.supportPredictPctr = positionJson.optBoolean("supportPredictPctr");
                JSONArray items = positionJson.getJSONArray("items");
                for (int j = 0; j < items.length(); j++) {
                    position.items.add(createItem(items.getJSONObject(j), j));
                }
                Collections.sort(position.items);
                response.positions.put(positionJson.getString("positionId"), position);
            }
            return response;
        } catch (Exception e) {
            Logger.error("DspConfigResponse", "createFromConfigJson error", e);
            return null;
        }
    }

    private static ConfigItem createItem(JSONObject json, int index) {
        ConfigItem.Builder builder = new ConfigItem.Builder();
        builder.index = index;
        builder.network = json.optString("network", null);
        builder.placementId = json.optString("placementId", null);
        builder.adType = json.optString("adType", null);
        builder.ecpm = json.optInt("ecpm");
        builder.sourceName = json.optString("sourceName", "");
        builder.width = json.optInt("width", 8000);
        builder.height = json.optInt("height", -1);
        builder.enabled = json.optBoolean("enabled");
        builder.timeout = json.optInt("timeout");
        builder.active = json.optBoolean("active");
        builder.extra = json.optString("extra", null);
        builder.isClose = json.optBoolean("isClose");
        builder.item = new ConfigItem(builder);
        return builder.item;
    }
}
