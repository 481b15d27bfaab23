/*
 * Any nonzero stored int reads as true; Global.getBoolean takes no default and reads an absent
 * setting as false, and SettingsCloudData ignores module and key.
 */
package android.provider;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Stand-in for the ROM's settings additions: system and global settings read and written through
 * android.provider.Settings (a boolean is stored as 1 or 0). A plain device has no cloud-pushed
 * settings (the caller's default) and no force touch.
 */
public class MiuiSettings {
    public static class System {
        public static boolean getBoolean(ContentResolver resolver, String name, boolean def) {
            return Settings.System.getInt(resolver, name, def ? 1 : 0) != 0;
        }

        public static boolean getBooleanForUser(ContentResolver resolver, String name, boolean def, int userId) {
            return Settings.System.getIntForUser(resolver, name, def ? 1 : 0, userId) != 0;
        }

        public static boolean putBoolean(ContentResolver resolver, String name, boolean value) {
            return Settings.System.putInt(resolver, name, value ? 1 : 0);
        }

        public static boolean putBooleanForUser(ContentResolver resolver, String name, boolean value, int userId) {
            return Settings.System.putIntForUser(resolver, name, value ? 1 : 0, userId);
        }

        public static String getString(ContentResolver resolver, String name) {
            return Settings.System.getString(resolver, name);
        }

        public static boolean putString(ContentResolver resolver, String name, String value) {
            return Settings.System.putString(resolver, name, value);
        }
    }

    public static class Global {
        public static boolean getBoolean(ContentResolver resolver, String name) {
            return Settings.Global.getInt(resolver, name, 0) != 0;
        }
    }

    public static class SettingsCloudData {
        public static boolean getCloudDataBoolean(ContentResolver resolver, String module, String key, boolean def) {
            return def;
        }

        public static long getCloudDataLong(ContentResolver resolver, String module, String key, long def) {
            return def;
        }
    }

    public static class ForceTouch {
        public static boolean isEnabled(Context context) {
            return false;
        }
    }
}
