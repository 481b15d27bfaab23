package miui.text;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Stand-in for the ROM's text helpers: a short file size, through android.text.format.Formatter.
 */
public class ExtraTextUtils {
    public static String formatShortFileSize(Context context, long size) {
        return Formatter.formatShortFileSize(context, size);
    }
}
