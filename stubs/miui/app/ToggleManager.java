package miui.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Stand-in for the ROM's quick toggles (wifi, data, flight mode, torch ...). A plain device offers
 * none: the list is empty, and a lookup by id or name finds nothing (0, null, false, -1).
 */
public class ToggleManager {
    private OnToggleChangedListener listener;

    public interface OnToggleChangedListener {
        void OnToggleChanged(int id);
    }

    private ToggleManager() {
    }

    public static ToggleManager createInstance(Context context) {
        return new ToggleManager();
    }

    public void setOnToggleChangedListener(OnToggleChangedListener listener) {
        this.listener = listener;
    }

    public static ArrayList<Integer> getAllToggles(Context context) {
        return new ArrayList<>();
    }

    public static int getGeneralImage(int id) {
        return 0;
    }

    public static Drawable getImageDrawable(int id, Context context) {
        return null;
    }

    public static int getName(int id) {
        return 0;
    }

    public static boolean getStatus(int id) {
        return false;
    }

    public static String getStatusName(int id, Resources resources) {
        return null;
    }

    public static int getToggleIdFromString(String name) {
        return -1;
    }

    public static String getToggleStringFromId(int id) {
        return null;
    }

    public static void initDrawable(int id, Drawable drawable) {
    }
}
