package miui.util;

/**
 * Stand-in for the ROM's cached access to theme files. A plain device has no theme files, so the
 * cache holds nothing.
 */
public interface FileAccessable {
    class Factory {
        public static void clearCache() {
        }
    }
}
