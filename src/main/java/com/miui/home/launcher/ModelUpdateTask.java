package com.miui.home.launcher;

/**
 * Hands the package changes the model held back (while the launcher was busy or away) to the
 * launcher, on the model's worker thread.
 */
public class ModelUpdateTask implements Runnable {
    private final LauncherModel model;

    public ModelUpdateTask(LauncherModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        model.refresh();
    }
}
