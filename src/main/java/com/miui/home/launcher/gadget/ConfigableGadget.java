package com.miui.home.launcher.gadget;

import android.content.Context;

import java.io.File;

/** A gadget drawn from theme files (the theme's clocks), kept under GadgetPaths. */
public abstract class ConfigableGadget extends Gadget {
    public ConfigableGadget(Context context) {
        super(context);
    }

    /** Where a gadget size's files are: its own copies, and the theme's. */
    public static final class GadgetPaths {
        private static File sRoot;
        private final int size;

        /** size: the gadget id, 6 (2x4) or 8 (3x4). */
        public GadgetPaths(int size) {
            this.size = size;
        }

        public static void initPaths(Context context) {
            sRoot = new File(context.getFilesDir(), "gadget");
        }

        public String getKey() {
            return size == 8 ? "clock_3x4" : "clock_2x4";
        }

        public String getConfigDir(Context context) {
            File root = sRoot != null ? sRoot : new File(context.getFilesDir(), "gadget");
            return new File(root, getKey()).getPath();
        }

        public String getFilePrefix() {
            return getKey() + "_";
        }

        public String getThemeFilePath() {
            return "/data/system/theme/" + getKey();
        }
    }
}
