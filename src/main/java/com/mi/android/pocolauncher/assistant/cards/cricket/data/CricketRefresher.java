/*
 * Holds the shared refresh state for the cricket card and starts background loads through
 * CricketRepository. refresh asks for the tournament list only in three cases: when forced, when
 * lastUpdateTime is still 0, or when lastUpdateTime falls on an earlier calendar day. It keeps the
 * returned Disposable so that cancel can stop that load. lastUpdateTime is never written here;
 * callers set it after a successful load. requestMatches is static, and its Disposable goes back
 * to the caller instead of being stored.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.data;

import android.content.Context;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.cards.cricket.callback.CricketReceiverDispatcher;
import com.mi.android.pocolauncher.assistant.cards.cricket.helper.CricketUtils;
import com.mi.android.pocolauncher.assistant.cards.cricket.service.CricketCardController;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

import io.reactivex.disposables.Disposable;

public class CricketRefresher {
    public static final String tag = CricketRefresher.class.getSimpleName();
    private static CricketRefresher instance;
    public Disposable pendingRequest;

    public long lastRequestTime = 0;
    public long lastUpdateTime = 0;

    private Disposable subscription;

    private CricketRefresher() {

    }

    public static CricketRefresher getInstance() {
        if (instance == null) {
            synchronized (CricketCardController.class) {
                if (instance == null) {
                    instance = new CricketRefresher();
                }
            }
        }
        return instance;
    }

    private static Disposable requestTournaments(final Context context, final CricketReceiverDispatcher dispatcher) {
        return CricketRepository.getInstance().loadTournaments(context.getApplicationContext(), "ACTION_GET_CRICKET_TOURNAMENT_LIST", dispatcher);
    }

    public static Disposable requestMatches(final Context context, final String filter, final boolean clear, final CricketReceiverDispatcher dispatcher) {
        if (clear) {
            PrefsUtil.putString("cricket_match_list", null);
        }
        // An empty or null filter falls back to the stored favorite series, which itself defaults
        // to "featured". For example, a filter of "" with nothing saved requests "featured".
        String filterWithDefault = TextUtils.isEmpty(filter) ? CricketUtils.getFavoriteSeries() : filter;

        return CricketRepository.getInstance().loadMatches(context, "ACTION_GET_CRICKET_MATCH_LIST", filterWithDefault, dispatcher);
    }

    public final void refresh(final Context context, final boolean forceUpdate, CricketReceiverDispatcher dispatcher) {
        // Example: a lastUpdateTime of 0 always triggers a request. A value from yesterday fails
        // isSameDay and also triggers one. A value from earlier today skips the request unless
        // forceUpdate is true.
        if (forceUpdate || lastUpdateTime == 0 || !CricketUtils.isSameDay(String.valueOf(lastUpdateTime))) {
            subscription = requestTournaments(context, dispatcher);
        }
    }

    public final void cancel() {
        if (subscription != null) {
            subscription.dispose();
        }
        // Nulling the field after disposing means a second cancel call finds nothing to dispose.
        subscription = null;
    }
}
