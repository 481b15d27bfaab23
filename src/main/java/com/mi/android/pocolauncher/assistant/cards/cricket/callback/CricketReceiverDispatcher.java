/*
 * Routes a response code and an optional Bundle to the one registered callback, choosing the
 * method by the code and by which sub-interface the receiver implements. setReceiver must be
 * called first; until then, or after null is set, every message is dropped.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.callback;

import android.os.Bundle;

import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Match;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Tournament;

import java.util.ArrayList;

public class CricketReceiverDispatcher {

    private final String tag = CricketReceiverDispatcher.class.getSimpleName();
    private CricketCallback receiver;

    /**
     * Code 100 is handled only for a MatchCallback; any code other than 599, 100 and 200 is
     * ignored.
     */
    public final void dispatchMessage(int response_code, Bundle data) { // data can be null
        if (receiver != null) {
            if (response_code == 599) { // Error
                receiver.onError();

            } else if (response_code == 100 && receiver instanceof MatchCallback) { // Polling Gap
                long pollingGap = data.getLong("polling_gap");
                ((MatchCallback) receiver).onPollingGap(pollingGap);

            } else if (response_code == 200) { // Success (Data may or not be null)
                // With code 200 and no Bundle nothing is delivered, not even onSuccess; with a
                // Bundle, onSuccess fires before the typed list callback.
                if (data != null) {
                    receiver.onSuccess();
                    if (receiver instanceof MatchCallback) {
                        // The class loader is set before reading so the Bundle can unparcel Match
                        // entries stored under "list".
                        data.setClassLoader(Match.class.getClassLoader());
                        ArrayList<Match> list = data.getParcelableArrayList("list");
                        String tournament = data.getString("tournament");
                        boolean isLiveMatch = data.getBoolean("live_match");
                        ((MatchCallback) receiver).onMatchesLoaded(list, tournament, isLiveMatch);
                    } else if (receiver instanceof TournamentCallback) {
                        data.setClassLoader(Tournament.class.getClassLoader());
                        ArrayList<Tournament> list = data.getParcelableArrayList("list");
                        ((TournamentCallback) receiver).onTournamentsLoaded(list);
                    }
                }
            }
        }
    }

    public final void setReceiver(CricketCallback r) {
        "setReceiver: ".concat(String.valueOf(r));
        this.receiver = r;
    }
}
