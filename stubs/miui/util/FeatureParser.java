package miui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ROM's device feature list. A plain device lists no features, so every lookup
 * gives the caller's default; a test that plays another device lists its boolean features in
 * FEATURES.
 */
public class FeatureParser {
    public static final Map<String, Boolean> FEATURES = new HashMap<>();

    public static boolean getBoolean(String name, boolean defaultValue) {
        Boolean value = FEATURES.get(name);
        return value != null ? value : defaultValue;
    }

    public static float getFloat(String name, float defaultValue) {
        return defaultValue;
    }
}
