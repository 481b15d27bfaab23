/*
 * Keeps the assistant's cricket card supplied with matches for the favorite series, as a
 * process-wide singleton. updateCardData starts a fetch through CricketRefresher, passing a
 * CricketReceiverDispatcher whose receiver is this class. Fetches are throttled to one per 30
 * seconds while a match is live and one per 10 minutes otherwise. Results come back through
 * onMatchesLoaded, onSuccess, onError and onPollingGap, and while a match is live a handler
 * runnable asks for new data every 30 seconds. Two broadcast receivers start fetches when the
 * favorite series changes or the network returns, and a weakly held listener hears about loading,
 * new matches and failures.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Match;
import com.mi.android.pocolauncher.assistant.cards.cricket.callback.CricketReceiverDispatcher;
import com.mi.android.pocolauncher.assistant.cards.cricket.callback.MatchCallback;
import com.mi.android.pocolauncher.assistant.cards.cricket.data.CricketRefresher;
import com.mi.android.pocolauncher.assistant.cards.cricket.helper.CricketUtils;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.android.globallaunches.commonlib.util.NetworkUtils;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

public class CricketCardController implements MatchCallback {

    private static CricketCardController instance;
    private final String tag;
    /**
     * On a favorite-series broadcast this drops the shown matches and fetches at once with the
     * cache cleared. It also marks the series as changed, so a result that arrives after the
     * assistant goes inactive is still delivered.
     */
    private BroadcastReceiver matchUpdateReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            if (CricketUtils.hasFavoriteSeries(intent)) {
                seriesChanged = true;
                matches = new ArrayList<>();
                if (listenerRef != null && listenerRef.get() != null) {
                    (listenerRef.get()).onLoadingStarted();
                }
                favoriteSeries = intent.getExtras().getString("key_fav_series");
                updateCardData(true, true);
            }
        }
    };
    // Refreshes every 30 seconds while a live match is on
    private Runnable pollRunnable = new Runnable() {
        private void runPoll() {
            // Each pass asks for a throttled fetch and posts itself again after 30 seconds. Once
            // hasLiveMatch is false, the chain ends and any pending posts are removed.
            if (hasLiveMatch) {
                String tag = CricketCardController.this.tag;
                updateCardData(false, false);
                handler.postDelayed(pollRunnable,  30000L);
                return;
            }
            handler.removeCallbacks(pollRunnable);
        }

        // run only posts runPoll to the handler, so the poll work always runs on the handler's
        // thread.
        public final void run() {
            handler.post(() -> runPoll());
        }
    };
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            // Fetches at once only when no matches are held. Otherwise the request goes through
            // the usual throttle.
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                updateCardData(!hasMatches(), false);
            }
        }
    };
    private Context appContext;
    private CricketRefresher dataManager;
    private CricketReceiverDispatcher fetcher;
    /**
     * Stops requests from overlapping. It is set when a request starts and cleared by every result
     * callback and by stopUpdates.
     */
    private boolean fetching;
    /**
     * Bound to the looper of the thread that first creates the controller, and all polling runs
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Taken from the last accepted result. It decides whether polling continues and picks the
     * 30-second or 10-minute throttle window.
     */
    private boolean hasLiveMatch;
    public boolean seriesChanged;
    public WeakReference<MatchUpdateListener> listenerRef;
    /**
     * Stays null until it is loaded from the cache or the network. getMatches treats null as its
     * cue to read the cache.
     */
    public List<Match> matches;
    /**
     * Counts immediate retries after errors. A good result or stopUpdates resets it to zero.
     */
    private int retryCount;
    public String favoriteSeries;
    /**
     * True while a poll is posted, so scheduleDelayedPoll cannot post a second chain.
     */
    private boolean polling;

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an activity.
     */
    private CricketCardController(Context context) {
        this.tag = CricketCardController.class.getSimpleName();
        this.appContext = context.getApplicationContext();
        this.dataManager = CricketRefresher.getInstance();
        this.fetcher = new CricketReceiverDispatcher();
    }

    public static CricketCardController getInstance(Context context) {
        if (instance == null) {
            synchronized (CricketCardController.class) {
                if (instance == null) {
                    instance = new CricketCardController(context);
                }
            }
        }
        return instance;
    }

    private static void ignoreError(Throwable ignore) {
    }

    /**
     * Synchronized write shared by the cache-load path and the network-result path.
     */
    private synchronized void setMatches(List<Match> matches) {
        this.matches = matches;
    }

    /**
     * Posts the first poll after the given delay. It does so only when no poll is already
     * scheduled and the assistant holder reports the assistant as shown.
     */
    private void scheduleDelayedPoll(long firstPollDelay) {
        if (!this.polling && AssistHolderController.getInstance().assistantShown) {
            this.polling = true;
            this.handler.postDelayed(this.pollRunnable, firstPollDelay);
        }
    }

    private void notifyListener(List list) {
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            (this.listenerRef.get()).onMatchesUpdated(list);
        }
    }

    private void stopPolling() {
        if (this.polling) {
            this.polling = false;
            this.handler.removeCallbacks(this.pollRunnable);
        }
    }

    /**
     * Parses the saved match list from preferences and returns an empty list when nothing parses.
     */
    private List loadFromCache() {
        List cached = CricketUtils.parseMatches(PrefsUtil.getString("cricket_match_list", ""));
        return cached != null ? cached : new ArrayList<Match>();
    }

    public final List<Match> getMatches() {
        // When nothing is loaded yet, this returns null at once and reads the cache in the
        // background. The cached list is applied on the main thread only if no list arrived
        // meanwhile, so a network result is never overwritten by older cached data.
        if (matches == null) {
            CricketCardController controller = this;
            Observable.fromCallable((Callable<List>) () -> controller.loadFromCache()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    subscribe((Consumer<List>) list -> {
                        if (controller.matches == null) {
                            controller.favoriteSeries = CricketUtils.getFavoriteSeries();
                            controller.setMatches(list);
                            controller.notifyListener(list);
                        }
                    },
                (Consumer<Throwable>) (throwable -> CricketCardController.ignoreError(throwable)));
        }
        return this.matches;
    }

    @Override
    public final void onPollingGap(long firstPollDelay) {
        this.fetching = false;
        new StringBuilder("matchListThresholdNotCrossed firstPollDelay: ").append(firstPollDelay).append(", mHasLiveMatch: ")
                .append(hasLiveMatch);
        if (CricketUtils.isAssistantActive() && this.hasLiveMatch) {
            scheduleDelayedPoll(firstPollDelay);
        }
    }

    public final void setListener(MatchUpdateListener listener) {
        "setMatchUpdateListener: ".concat(String.valueOf(listener));
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public final void onMatchesLoaded(List<Match> matches, String tournamentSlug, boolean hasLiveMatch) {
        this.fetching = false;
        this.retryCount = 0;
        // With no favorite series chosen yet, the series the response was for becomes the
        // favorite.
        favoriteSeries = TextUtils.isEmpty(this.favoriteSeries) ? tournamentSlug : this.favoriteSeries;
        // Results for any other series are ignored, such as results from a request made before a
        // series change.
        if (matches != null && this.favoriteSeries.equals(tournamentSlug)) {
            this.hasLiveMatch = hasLiveMatch;
            setMatches(matches);
            if (CricketUtils.isAssistantActive()) {
                if (this.listenerRef != null && this.listenerRef.get() != null) {
                    (this.listenerRef.get()).onMatchesUpdated(matches);
                }
                // A live match keeps a 30-second poll running. With no live match, any running
                // poll is stopped.
                if (hasLiveMatch) {
                    scheduleDelayedPoll(30000L);
                    return;
                }
                if (this.polling) {
                    stopPolling();
                    return;
                }
                return;
            }
            // While the assistant is inactive, only a result that follows a series change is
            // passed on. The flag is then cleared, so this happens only once.
            if (this.seriesChanged) {
                this.seriesChanged = false;
                if (this.listenerRef != null && this.listenerRef.get() != null) {
                    (this.listenerRef.get()).onMatchesUpdated(matches);
                }
            }
        }
    }

    /**
     * Does nothing while the assistant is inactive or while a request is already running.
     */
    public final void updateCardData(boolean fetchImmediate, boolean shouldClearCache) {
        new StringBuilder("updateCardData: ").append(fetchImmediate).append(", shouldClearCache: ").append(shouldClearCache);
        if (CricketUtils.isAssistantActive() && !this.fetching) {
            if (NetworkUtils.isNetworkAvailable(this.appContext)) {
                this.fetching = true;
                if (this.listenerRef != null && this.listenerRef.get() != null) {
                    (this.listenerRef.get()).onLoadingStarted();
                }
                this.fetcher.setReceiver(this);
                CricketRefresher dataManager = this.dataManager;
                Context context = this.appContext;
                String favoriteSeries = this.favoriteSeries;
                long liveGap;
                if (this.hasLiveMatch) {
                    liveGap = 30000L;
                } else {
                    liveGap = 600000L;
                }
                CricketReceiverDispatcher fetcher = this.fetcher;
                "makeIntentCallForMatchList called fetchImmediate: ".concat(String.valueOf(fetchImmediate));
                // For example, with a live match and the last request 12000 ms ago, 12000 is below
                // 30000. No request goes out, and the remaining 18000 ms is handed to the
                // dispatcher as message 100 under "polling_gap". Passing fetchImmediate, or a
                // lastRequestTime of 0, skips this check.
                long timeGapInMillis = Math.abs(Calendar.getInstance().getTimeInMillis() - dataManager.lastRequestTime);
                "makeIntentCallForMatchList timeGapInMillis: ".concat(String.valueOf(timeGapInMillis));
                // Too soon since the last request: report the remaining wait instead of fetching
                if (!fetchImmediate && dataManager.lastRequestTime != 0 && timeGapInMillis < liveGap) {
                    if (fetcher != null) {
                        long firstPollDelay = Math.abs(timeGapInMillis - liveGap);
                        Bundle data = new Bundle();
                        data.putLong("polling_gap", firstPollDelay);
                        fetcher.dispatchMessage(100, data);
                    }
                    return;
                }
                // The returned request is kept so that stopUpdates can dispose of it.
                // shouldClearCache is passed through to the refresher unchanged.
                dataManager.pendingRequest = CricketRefresher.requestMatches(context, favoriteSeries, shouldClearCache, fetcher);
                return;
            }
            // Offline case: clears the request guard and reports failure with whatever getMatches
            // holds. That value may be null, in which case a cache read has just started.
            this.fetching = false;
            if (this.listenerRef != null && this.listenerRef.get() != null) {
                (this.listenerRef.get()).onMatchesFailed(getMatches());
            }
        }
    }

    /**
     * Disposes of any pending request, clears the dispatcher's receiver and stops polling. The
     * next updateCardData sets the receiver again.
     */
    public final void stopUpdates() {
        this.fetching = false;
        this.retryCount = 0;
        CricketRefresher dataManager = this.dataManager;
        String refresherTag = CricketRefresher.tag;
        if (dataManager.pendingRequest != null) {
            dataManager.pendingRequest.dispose();
        }
        dataManager.pendingRequest = null;
        this.fetcher.setReceiver(null);
        stopPolling();
    }

    public final boolean hasMatches() {
        return matches != null && !matches.isEmpty();
    }

    @Override
    public final void onSuccess() {
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        this.dataManager.lastRequestTime = timeInMillis;
    }

    @Override
    public final void onError() {
        this.fetching = false;
        LogUtil.error(this.tag, "network error networkRetryCount: " + this.retryCount);
        // Retries at once while the assistant is active and the network is up, at retryCount 0 and
        // again at 1, so at most two retries are made. After that it reports failure with the
        // current matches.
        if (this.retryCount <= 1 && CricketUtils.isAssistantActive() && NetworkUtils.isNetworkAvailable(this.appContext)) {
            this.retryCount++;
            updateCardData(true, false);
            return;
        }
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            (this.listenerRef.get()).onMatchesFailed(getMatches());
        }
    }

    /**
     * Callbacks to the card UI. The controller holds the listener only weakly and checks that it
     * still exists before each call.
     */
    public interface MatchUpdateListener {
        void onMatchesUpdated(List<Match> matches);

        void onMatchesFailed(List<Match> matches);

        void onLoadingStarted();
    }
}
