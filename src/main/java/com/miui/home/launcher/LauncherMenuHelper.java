package com.miui.home.launcher;

/** Work done when the launcher's menu closes. */
final class LauncherMenuHelper {
    private LauncherMenuHelper() {
    }

    /** The menu took the focus when it opened (Launcher$2); closing hands it back to the workspace. */
    static void onMenuClosed(Launcher launcher) {
        launcher.workspace.requestFocus();
    }
}
