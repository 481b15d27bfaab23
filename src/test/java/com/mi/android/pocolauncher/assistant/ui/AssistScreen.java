package com.mi.android.pocolauncher.assistant.ui;

import static com.mi.android.pocolauncher.assistant.AssistDevice.settle;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.mi.android.pocolauncher.assistant.util.AssistHolderController;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.GameSdkHandler;
import standin.StandInServer;

/**
 * The launcher's part for the screen's tests: the holder in an activity, the controller observing
 * the activity's lifecycle, and the enter and leave broadcasts.
 */
public final class AssistScreen implements LifecycleOwner {
    static {
        // the game card's gateway, before any card: the game module fixes its address when first used
        try {
            StandInServer.start().register(GameSdkHandler.HOST, GameSdkHandler.GET_GAME, new GameSdkHandler());
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public final Activity launcher = Robolectric.setupActivity(Activity.class);
    public final PocoAssistHolderView holder = new PocoAssistHolderView(launcher, null);
    // the registry keeps its owner weakly: the owner is this screen, as it is the launcher activity
    public final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    public AssistScreen() {
        launcher.setContentView(holder);
        lifecycle.addObserver(AssistHolderController.getInstance());
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public void send(boolean leave) throws InterruptedException {
        LocalBroadcastManager.getInstance(launcher.getApplication()).sendBroadcast(
                new Intent("miui.intent.action.MINUS_SCREEN_UPDATE_pocolauncher")
                        .putExtra(leave ? "leavePersonalAssistant" : "from", true));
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
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }
}
