package miui.os;

/**
 * Stand-in for the ROM's system properties: read like a stock device, through
 * android.os.SystemProperties.
 */
public class SystemProperties {
    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return android.os.SystemProperties.getInt(key, def);
    }
}
