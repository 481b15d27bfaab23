/*
 * Adds polling gap updates and match lists, each tagged with a tournament slug and a live-list
 * flag.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.callback;

import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Match;

import java.util.List;

public interface MatchCallback extends CricketCallback {

    void onPollingGap(long pollingGap);

    void onMatchesLoaded(List<Match> matchList, String tournamentSlug, boolean isLiveMatchList);

}
