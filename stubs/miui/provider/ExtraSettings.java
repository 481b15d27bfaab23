package miui.provider;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Stand-in for the ROM's extra settings: secure settings read through android.provider.Settings.
 */
public class ExtraSettings {
    public static class Secure {
        public static int getInt(ContentResolver resolver, String name, int def) {
            return Settings.Secure.getInt(resolver, name, def);
        }

        public static int getInt(ContentResolver resolver, String name) throws Settings.SettingNotFoundException {
            return Settings.Secure.getInt(resolver, name);
        }
    }
}
