package com.mi.android.pocolauncher.assistant.ui;

import static com.mi.android.pocolauncher.assistant.AssistDevice.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.LauncherStart;
import com.miui.home.launcher.MinusOneScreenView;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The assistant screen as a user reaches it: HOME opens the launcher, a swipe to the right on its
 * first home screen shows the screen, a swipe to the left or HOME goes back home. Its tests run
 * in the launcher's application (MainApplication).
 */
public final class AssistScreen {
    private static final Intent HOME = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);

    public final Launcher launcher;
    /** The minus-one screen at 0, home at 1. */
    public final MinusOneScreenView pager;
    public final PocoAssistHolderView holder;
    private final ActivityController<? extends Activity> controller;

    public AssistScreen() throws Exception {
        LauncherStart.startServers();
        Application app = RuntimeEnvironment.getApplication();
        // the core of an earlier test's application stays in its static field
        LauncherCore.instance = null;
        DefaultPrefManager.sInstance.updateSharePreference();
        LauncherStart.device(app);
        launcher = (Launcher) LauncherStart.open(app, new Intent(HOME));
        // the window in front has the focus, as on a phone (Robolectric's setup gives it none)
        controller = LauncherStart.opened.windowFocusChanged(true);
        pager = launcher.findViewById(R.id.minus_one_layer);
        holder = (PocoAssistHolderView) ((ViewGroup) launcher.findViewById(R.id.minus_container)).getChildAt(0);
    }

    public void enter() throws InterruptedException {
        swipe(0.2f, 0.8f);
    }

    public void leave() throws InterruptedException {
        swipe(0.8f, 0.2f);
    }

    /** HOME pressed while the launcher is in front: Android pauses it and hands it the intent. */
    public void home() throws InterruptedException {
        controller.pause().newIntent(new Intent(HOME)).resume();
        frames();
    }

    /** A finger across the middle of the launcher's window, from one share of its width to the other. */
    private void swipe(float from, float to) throws InterruptedException {
        View window = launcher.getWindow().getDecorView();
        float y = window.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = window.getWidth() * (from + (to - from) * i / 10);
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, x, y, 0));
        }
        frames();
    }

    /**
     * Frames go by: a phone draws the window at each one, which moves a scroll on (Robolectric
     * draws none by itself).
     */
    private void frames() throws InterruptedException {
        View window = launcher.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
        settle();
    }

    /**
     * The cards shown, as their view types (CardManager.Key ordinals).
     */
    public List<Integer> cards() {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < holder.cardAdapter.getItemCount(); i++) {
            types.add(holder.cardAdapter.getItemViewType(i));
        }
        return types;
    }

    /**
     * The bound view of the card with this view type.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T card(int type) {
        return (T) holder.cardAdapter.itemViews.get(cards().indexOf(type));
    }

    /**
     * The launcher goes away: the controller lets its receiver go.
     */
    public void destroy() {
        controller.pause().stop().destroy();
    }
}
