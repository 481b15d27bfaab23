package com.mi.android.pocolauncher.assistant.cards.game.util;

import android.util.Log;

/**
 * Analytics of the game card and the game list. The callers hand over no details, so each event
 * is its name alone; FROM_CARD and FROM_SETTING tell where the game list was opened from.
 */
public final class GameTracker {
    public static final int FROM_CARD = 1;
    public static final int FROM_SETTING = 2;

    private GameTracker() {
    }

    private static void track(String event) {
        Log.i("GameTracker", event);
    }

    public static void trackGameListOpen() {
        track("game_list_open");
    }

    public static void trackGameClick() {
        track("game_click");
    }

    public static void trackCardShow() {
        track("game_card_show");
    }

    public static void trackGamePlay() {
        track("game_play");
    }

    public static void trackLaunch() {
        track("game_launch");
    }
}
