/*
 * Callback that receives the start timestamp of the ad request a result belongs to.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.b;

public interface TimestampListener {
    void onTimestamp(long startTime);
}
