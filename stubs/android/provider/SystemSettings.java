package android.provider;

/**
 * Stand-in for the ROM's settings base classes, which the code extends; a plain device adds no
 * settings of its own to android.provider.Settings.
 */
public class SystemSettings {
    public static class Secure {
    }
}
