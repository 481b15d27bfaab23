/*
 * Base callback receiving a bare success or error notification.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.callback;

public interface CricketCallback {

    void onSuccess();

    void onError();
}
