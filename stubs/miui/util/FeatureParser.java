package miui.util;

/**
 * Stand-in for the ROM's device feature list. A plain device lists no features, so every lookup
 * gives the caller's default.
 */
public class FeatureParser {
    public static boolean getBoolean(String name, boolean defaultValue) {
        return defaultValue;
    }

    public static float getFloat(String name, float defaultValue) {
        return defaultValue;
    }
}
