package com.miui.home.launcher;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;

import android.content.ComponentName;
import android.content.Intent;

import com.miui.home.launcher.concurrent.ThreadPoolManager;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.FsGestureService;
import standin.GameCenterHandler;
import standin.StandInServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the launcher as Android does, with a few apps installed, for the drawer's tests. */
public final class DrawerHost {
    private DrawerHost() {
    }

    public static Launcher start() {
        // the ad SDK's crash monitor exits the process when no default handler is set
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        // the preferences of this test's application, past the first-run guide
        DefaultPrefManager.sInstance.updateSharePreference();
        DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.systemui.fsgesture.FsGestureService").setPackage("com.android.systemui"),
                new ComponentName("com.android.systemui", FsGestureService.class.getName()), new FsGestureService().onBind(null));
        // the search page's games (the game center's client keeps the first address it reads)
        try {
            StandInServer.start().register(GameCenterHandler.HOST, GameCenterHandler.RECOMMEND,
                    new GameCenterHandler(RuntimeEnvironment.getApplication().getString(com.miui.home.R.string.secret_key)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ModelTestApps.install("com.whatsapp", "com.whatsapp.Main", "WhatsApp");
        ModelTestApps.install("com.android.calculator2", "com.android.calculator2.Calculator", "Calculator");
        ModelTestApps.install("com.google.android.apps.maps", "com.google.android.maps.MapsActivity", "Maps");
        ModelTestApps.install("com.supercell.clashofclans", "com.supercell.clashofclans.GameApp", "Clash of Clans");
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherSettings.AUTHORITY);
        // the manifest's provider that hands Picasso its context (the search page's game icons)
        Robolectric.setupContentProvider(PicassoProvider.class);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        settle();
        return launcher;
    }

    /** Lets the model's worker, the database executor and the main looper finish what they hold. */
    public static void settle() {
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(2);
            LauncherModel.runOnWorkerThread(done::countDown);
            ThreadPoolManager.sInstance.getDbExecutor().execute(done::countDown);
            long end = System.currentTimeMillis() + 10000;
            try {
                while (!done.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            assertEquals(0, done.getCount());
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
    }

    /** A finger's tap on the view's centre, once it is laid out, through the window of its screen or dialog. */
    public static void tap(Window.Callback launcher, View view) {
        for (int i = 0; i < 100 && !view.isLaidOut(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        touch(launcher, x, y, y, 1);
    }

    /** A finger held on the view's centre, through the screen's window, past the long-press timeout. */
    public static void longPress(Activity launcher, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        launcher.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
    }

    /** A finger's swipe up or down the middle of the launcher's (or another screen's) window, between the given heights (0 to 1). */
    public static void swipe(Activity launcher, float from, float to) {
        View window = launcher.getWindow().getDecorView();
        touch(launcher, window.getWidth() / 2f, window.getHeight() * from, window.getHeight() * to, 10);
    }

    /** The back key, pressed and let go. */
    public static void back(Activity launcher) {
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The MENU key on the launcher's window: edit mode from the home screen. */
    public static void menuKey(Launcher launcher) {
        View window = launcher.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle();
    }

    /** The MENU key (edit mode), then edit mode's Settings entry. */
    public static void openMenu(Launcher launcher) {
        menuKey(launcher);
        tap(launcher, launcher.editingEntryThumbnail.getScreen(2));
    }

    private static void touch(Window.Callback launcher, float x, float fromY, float toY, int steps) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= steps; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 16L * i, action, x, fromY + (toY - fromY) * i / steps, 0);
            launcher.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** Every view of the type under the root, in drawing order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
