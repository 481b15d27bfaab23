/*
 * Requests the tournament list through CricketRefresher as a singleton, allowing only one request
 * at a time. requestTournaments sets a static loading flag and starts a refresh with its own
 * dispatcher. onSuccess, onTournamentsLoaded, onError and reset each clear that flag so the next
 * request can go out. onError also retries, up to two times, while the network is available.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.service;

import android.content.Context;

import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Tournament;
import com.mi.android.pocolauncher.assistant.cards.cricket.callback.CricketReceiverDispatcher;
import com.mi.android.pocolauncher.assistant.cards.cricket.callback.TournamentCallback;
import com.mi.android.pocolauncher.assistant.cards.cricket.data.CricketRefresher;
import com.mi.android.pocolauncher.assistant.cards.cricket.helper.CricketUtils;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.android.globallaunches.commonlib.util.NetworkUtils;

import java.util.Calendar;
import java.util.List;

public class CricketTournamentController implements TournamentCallback {

    private static CricketTournamentController instance;
    /**
     * Static, so the one-request guard holds for the whole class rather than for a single
     * instance.
     */
    private static boolean loading;
    public final String tag;
    private int retryCount;
    private Context context;
    public CricketReceiverDispatcher fetcher;

    private CricketTournamentController(Context context) {
        this.tag = CricketTournamentController.class.getSimpleName();
        this.context = context.getApplicationContext();
        this.fetcher = new CricketReceiverDispatcher();
    }

    public static synchronized CricketTournamentController getInstance(Context context) {
        if (instance == null) {
            instance = new CricketTournamentController(context);
        }
        return instance;
    }

    public final void reset() {
        // Cancels the refresher's work and clears the dispatcher's receiver before releasing the
        // guard.
        CricketRefresher.getInstance().cancel();
        this.fetcher.setReceiver(null);
        loading = false;
    }

    @Override
    public final void onTournamentsLoaded(List<Tournament> tournaments) {
        loading = false;
        this.retryCount = 0;
    }

    public final void requestTournaments() {
        if (!loading && CricketUtils.isAssistantActive()) {
            loading = true;
            CricketRefresher.getInstance().refresh(this.context, false, this.fetcher);
        }
    }

    @Override
    public final void onSuccess() {
        loading = false;
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        // Stores the time of the successful request in the refresher's lastUpdateTime.
        CricketRefresher.getInstance().lastUpdateTime = timeInMillis;
    }

    @Override
    public final void onError() {
        LogUtil.error(this.tag, "onError for tournament list: " + this.retryCount);
        loading = false;
        // A retry is allowed at retryCount 0 and at 1, so at most two retries follow the first
        // failure. Only onTournamentsLoaded resets the count.
        if (NetworkUtils.isNetworkAvailable(this.context) && this.retryCount <= 1) {
            this.retryCount++;
            requestTournaments();
        }
    }
}
