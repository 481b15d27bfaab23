package miui.os;

/**
 * Stand-in for the ROM's file helpers: the extension of a file name.
 */
public class FileUtils {
    /**
     * The text after the last dot of the name ("launcher.db" gives "db"); "" when there is none.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1);
    }
}
