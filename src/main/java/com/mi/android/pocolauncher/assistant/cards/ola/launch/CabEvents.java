package com.mi.android.pocolauncher.assistant.cards.ola.launch;

/**
 * Analytics of the cab card. Like OlaReporter, it reports nothing anywhere.
 */
public final class CabEvents {

    /**
     * A location result reached the card's receiver.
     */
    public static void onLocationBroadcast() {
    }
}
