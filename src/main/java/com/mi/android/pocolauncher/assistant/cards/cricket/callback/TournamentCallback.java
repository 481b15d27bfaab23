/*
 * Adds delivery of the tournament list the dispatcher reads from a Bundle on success.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.callback;

import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Tournament;

import java.util.List;

public interface TournamentCallback extends CricketCallback {

    void onTournamentsLoaded(List<Tournament> tournaments);

}
