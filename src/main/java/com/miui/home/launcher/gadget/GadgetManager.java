package com.miui.home.launcher.gadget;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.util.ClockThemeReader;

import java.util.ArrayList;

/** The gadget kinds the launcher has, for the default layout, the loader and the picker. */
public final class GadgetManager {
    private static final ArrayList<GadgetInfo> gadgets = new ArrayList<>();

    private GadgetManager() {
    }

    /** A new info of that kind, or null for a kind the launcher has not. */
    public static GadgetInfo getGadgetInfo(int gadgetId) {
        switch (gadgetId) {
            case 6:
            case 20:
                return new GadgetInfo(gadgetId, 4, 2, R.string.gadget_clock_2x4_label, R.drawable.gadget_clock_icon, R.drawable.gadget_clock_2x4_preview, R.string.gadget_clock_label);
            case 8:
            case 22:
                return new GadgetInfo(gadgetId, 4, 3, R.string.gadget_clock_3x4_label, R.drawable.gadget_clock_icon, R.drawable.gadget_clock_3x4_preview, R.string.gadget_clock_label);
            case 21:
                return new GadgetInfo(gadgetId, 4, 1, R.string.gadget_search_label, R.drawable.gadget_search_icon, R.drawable.gadget_search_preview, 0);
            case 12:
                return new ClearButtonGadget(gadgetId);
            default:
                return null;
        }
    }

    /** The kinds the picker lists: the clocks of this system, the search bar and the lock button. */
    public static void loadGadgets() {
        gadgets.clear();
        boolean common = com.miui.home.launcher.util.LauncherUtils2.useAlternativeGadgets();
        gadgets.add(getGadgetInfo(common ? 6 : 20));
        gadgets.add(getGadgetInfo(common ? 8 : 22));
        gadgets.add(getGadgetInfo(21));
        gadgets.add(getGadgetInfo(12));
    }

    public static int getGadgetCount() {
        return gadgets.size();
    }

    public static GadgetInfo getGadgetAt(int index) {
        return gadgets.get(index);
    }

    /** A theme's own clock: the 2x4 clock showing that theme. */
    public static GadgetInfo createClockThemeGadget(ClockThemeReader.ClockThemeMeta meta) {
        return new ThemeClockInfo(meta);
    }

    /** The launcher's theme changed: every gadget draws itself again. */
    public static void updateAll(Launcher launcher) {
        for (Gadget gadget : launcher.gadgets) {
            gadget.onThemeChanged();
        }
    }

    public static void releaseAll() {
        gadgets.clear();
    }

    private static final class ThemeClockInfo extends GadgetInfo {
        private final ClockThemeReader.ClockThemeMeta meta;

        ThemeClockInfo(ClockThemeReader.ClockThemeMeta meta) {
            super(20, 4, 2, 0, R.drawable.gadget_clock_icon, 0, R.string.gadget_clock_label);
            this.meta = meta;
        }

        @Override
        public String getTitle(android.content.Context context) {
            return meta.title;
        }

        @Override
        public android.graphics.drawable.Drawable getPreview(android.content.Context context) {
            return android.graphics.drawable.Drawable.createFromPath(meta.previewPath);
        }
    }
}
