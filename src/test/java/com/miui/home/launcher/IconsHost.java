package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.FsGestureService;

import static org.robolectric.Shadows.shadowOf;

/** Starts the launcher as Android does, for the icons' tests, and puts apps on its screen. */
final class IconsHost {
    /** The launcher's activity as Android drives it (pause, resume ...). */
    static ActivityController<Launcher> controller;

    private IconsHost() {
    }

    static Launcher start() {
        // the ad SDK's crash monitor exits the process when no default handler is set
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        // the core of an earlier test's application stays in its static field
        LauncherCore.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherSettings.AUTHORITY);
        DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
        // an empty screen for the tests' items
        android.content.ContentValues screen = new android.content.ContentValues();
        screen.put("_id", 1L);
        screen.put("screenOrder", 0);
        context.getContentResolver().insert(LauncherSettings.Screens.CONTENT_URI, screen);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.systemui.fsgesture.FsGestureService").setPackage("com.android.systemui"),
                new ComponentName("com.android.systemui", FsGestureService.class.getName()), new FsGestureService().onBind(null));
        controller = Robolectric.buildActivity(Launcher.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        Launcher launcher = controller.setup().get();
        DrawerHost.settle();
        return launcher;
    }

    /** The launcher goes the way Android ends it, and the model's worker finishes its work on this database. */
    static void stop() {
        controller.pause().stop().destroy();
        DrawerHost.settle();
    }

    /** An installed app's shortcut in the first free cell of the current screen, with its row and icon. */
    static ShortcutIcon place(Launcher launcher, String packageName) {
        return place(launcher, new ShortcutInfo2(ModelTestApps.install(packageName, packageName + ".Main", packageName), Process.myUserHandle()));
    }

    static ShortcutIcon place(Launcher launcher, ShortcutInfo2 info) {
        CellLayout.CellInfo cell = launcher.getCellForItem(0, 0, 1, 1, true);
        info.container = cell.container;
        info.screenId = cell.screenId;
        info.cellX = cell.cellX;
        info.cellY = cell.cellY;
        LauncherCore.getInstance(launcher).launcherReceiver.addItemToDatabase(launcher, info);
        return (ShortcutIcon) launcher.addItem(info, true);
    }
}
