/*
 * Base for model tasks that post work to the launcher's callbacks through an executor. init must
 * supply the core, model, cache and executor before run or any bind call, and run calls execute
 * only once the model is loaded. Each posted task captures the callbacks when it is scheduled. It
 * is dropped if those callbacks have changed or become null by the time the executor runs it.
 */
package com.miui.home.launcher.model;

import com.miui.home.launcher.ItemCache;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.shortcuts.DeepShortcutInfo;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.util.MultiHashMap;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public abstract class LoaderTask implements LauncherModel.ModelCallbacks {
    private LauncherModel model;
    private LauncherCore core;
    private ItemCache itemCache;
    private Executor executor;

    @Override
    public final void init(LauncherCore core, LauncherModel model, ItemCache itemCache, Executor executor) {
        this.core = core;
        this.model = model;
        this.itemCache = itemCache;
        this.executor = executor;
    }

    public final void bindItems(LauncherModel model) {
        // Cloned so the posted task binds a snapshot that later changes to the model's map cannot
        // affect.
        MultiHashMap top = model.deepShortcutMap.clone();
        runTask(clientModel -> clientModel.bindDeepShortcutMap(top, this.model));
    }

    public final void bindShortcuts(ArrayList<DeepShortcutInfo> shortcuts) {
        // Support is read once and shared by the one task posted per shortcut.
        boolean isDeepShortcutsSupported = DeepShortcutManager.getInstance(core.context).isSupported();
        for (final DeepShortcutInfo shortcut : shortcuts) {
            if (!shortcuts.isEmpty()) {
                runTask(clientModel -> bindShortcut(shortcut, isDeepShortcutsSupported, clientModel));
            }
        }
    }

    private static void bindShortcut(
            DeepShortcutInfo shortcut,
            boolean areDeepShortcutsSupported,
            LauncherModel.Callbacks callbacks) {
        callbacks.bindDeepShortcut(shortcut, areDeepShortcutsSupported);
    }

    public final void unbindItems(ArrayList<ShortcutInfo2> shortcuts) {
        for (final ShortcutInfo2 shortcut : shortcuts) {
            if (!shortcuts.isEmpty()) {
                // One task per shortcut, each checked on its own against the callbacks current
                // when it runs.
                runTask((clientModel) -> clientModel.unbindItem(shortcut));
            }
        }
    }

    private void runTask(LauncherModel.ModelTask task) {
        // Read when the task is queued, not when it runs, so runIfCurrent can compare it with the
        // callbacks current at run time.
        final LauncherModel.Callbacks callbacks = model.getCallbacks();
        executor.execute(() -> runIfCurrent(callbacks, task));
    }

    // Runs the task only if the callbacks are still the model's current ones.
    private void runIfCurrent(LauncherModel.Callbacks callbacks, LauncherModel.ModelTask task) {
        final LauncherModel.Callbacks currentModel = model.getCallbacks();
        if (callbacks == currentModel && currentModel != null) {
            task.execute(callbacks);
        }
    }

    public abstract void execute(LauncherCore core, LauncherModel model);

    @Override
    public final void run() {
        if (model.isLoaded()) {
            execute(core, model);
        }
    }
}
