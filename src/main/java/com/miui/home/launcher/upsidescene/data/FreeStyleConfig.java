package com.miui.home.launcher.upsidescene.data;

/**
 * Where the free-style theme lies: the description file (FreeStyle reads it) beside the pictures
 * of its sprites. The property launcher.freestyle.path points it elsewhere.
 */
public final class FreeStyleConfig {
    public static final String FILE_PATH = System.getProperty("launcher.freestyle.path",
            "/data/system/theme/free_style/description.json");

    private FreeStyleConfig() {
    }
}
