/*
 * Fetches cricket tournament and match lists from a remote feed and decrypts the payload. It
 * caches the raw text in preferences and hands the parsed lists to a CricketReceiverDispatcher.
 * loadTournaments and loadMatches each run the blocking fetch on the RxJava io scheduler and
 * deliver on the Android main thread, using one Retrofit CricketApi built once in the singleton
 * constructor. A successful load reaches the dispatcher as message 200, with a Bundle holding the
 * request name and the parcelable list. An exception thrown in the fetch or in delivery reaches
 * the error handler, which sends 599 with no Bundle. Failed or empty responses become an empty
 * string, not an error.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.cards.cricket.bean.CricketResponse;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.DecryptResponse;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Match;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Tournament;
import com.mi.android.pocolauncher.assistant.cards.cricket.callback.CricketReceiverDispatcher;
import com.mi.android.pocolauncher.assistant.cards.cricket.helper.CricketUtils;
import com.mi.android.pocolauncher.assistant.cards.cricket.service.CricketApi;
import com.mi.android.pocolauncher.assistant.cards.cricket.service.CricketApiUrlBuilder;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

public class CricketRepository {

    private static CricketRepository instance;

    private final String tag = CricketRepository.class.getSimpleName();
    /**
     * Created once in the constructor. Every fetch goes through this Retrofit proxy with the Gson
     * converter, so responses arrive already mapped to CricketResponse.
     */
    private CricketApi api;

    private CricketRepository() {
        final OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.sports-feed.example/")
                .client(okHttpClient)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
        api = retrofit.create(CricketApi.class);
    }

    public static CricketRepository getInstance() {
        if (instance == null) {
            synchronized (CricketRepository.class) {
                if (instance == null) {
                    instance = new CricketRepository();
                }
            }
        }
        return instance;
    }


    /**
     * Same as fetchData, except that the filter is always the stored favorite series, so
     * tournament requests follow the series last saved under key_fav_series.
     */
    private String fetchDefaultData(final Context context, final String request) {
        String data = fetchAndDecrypt(CricketApiUrlBuilder.buildUrl(context, request, CricketUtils.getFavoriteSeries()));
        if (data == null) {
            data = "";
        }
        return data;
    }

    private String fetchData(final Context context, final String request, final String filter) {
        String data = fetchAndDecrypt(CricketApiUrlBuilder.buildUrl(context, request, filter));
        if (data == null) {
            data = "";
        }
        return data;
    }

    /**
     * Runs the call synchronously, so it has to stay off the main thread; both loaders call it
     * inside fromCallable on the io scheduler. Returns null when the call throws IOException, when
     * the HTTP status is not successful, or when the data field is empty. Otherwise the header
     * time and the data string go to DecryptResponse.parseData.
     */
    private String fetchAndDecrypt(final String url) {
        Response<CricketResponse> response = null;
        try {
            response = api.fetch(url).execute();
        } catch (final IOException e) {
            LogUtil.error(tag, "Exception while performing fetchAndGetDecryptedData");
        }
        if (response != null && response.isSuccessful()) {
            final CricketResponse cricketResponse = response.body();
            if (TextUtils.isEmpty(cricketResponse.getData())) {
                return null;
            } else {
                return new DecryptResponse(cricketResponse.getHead().getTime(), cricketResponse.getData()).parseData();
            }
        }
        return null;
    }


    /**
     * Stores the raw text before parsing, so the settings screen finds the cached list on its next
     * resume even when the dispatcher is null. A null result throws, which RxJava routes to
     * notifyError and a 599 message.
     */
    private void deliverTournaments(final Context context, final CricketReceiverDispatcher dispatcher, final String request, final String result) throws Exception {
        if (result == null) {
            throw new Exception("result is null");
        } else {
            PrefsUtil.putString("cricket_tournament_list", result);
        }
        final List<Tournament> tournaments = CricketUtils.parseTournaments(result);
        if (dispatcher != null) {
            final Bundle bundle = new Bundle();
            // Setting the class loader lets the receiver unparcel Tournament objects from this
            // Bundle.
            bundle.setClassLoader(Tournament.class.getClassLoader());
            bundle.putString("request", request);
            // If parsing failed, the list stored under "list" is null.
            bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) tournaments);
            dispatcher.dispatchMessage(200, bundle);
        }
    }

    private void deliverMatches(final Context context, final String filter, final CricketReceiverDispatcher dispatcher, final String request, final String result) throws Exception {
        // Both the raw result and the filter are stored before the dispatcher check. The cache and
        // key_fav_series are therefore updated even when the call later throws for a null
        // dispatcher. An empty string from a failed fetch also overwrites the cached list.
        PrefsUtil.putString("cricket_match_list", result);
        PrefsUtil.putString("key_fav_series", filter);

        final List<Match> matches = CricketUtils.parseMatches(result);
        // hasLiveMatch treats a null list as having no live match, so a parse failure still
        // produces a Bundle with live_match false.
        final boolean hasLiveMatch = CricketUtils.hasLiveMatch(matches);

        // Throwing inside the subscriber sends control to notifyFailure, which does nothing when
        // the dispatcher is null.
        if (dispatcher == null) {
            throw new Exception("result is null");
        }

        final Bundle bundle = new Bundle();
        bundle.setClassLoader(Match.class.getClassLoader());
        bundle.putString("request", request);
        bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) matches);
        bundle.putBoolean("live_match", hasLiveMatch);
        // The filter goes back to the receiver as "tournament", tying the list to the series it
        // was requested for.
        bundle.putString("tournament", filter);
        dispatcher.dispatchMessage(200, bundle);
    }

    public final Disposable loadTournaments(final Context context, final String request, final CricketReceiverDispatcher dispatcher) {
        // Disposing the returned handle stops delivery to the dispatcher; CricketRefresher keeps
        // the tournament handle for cancel.
        return Observable.fromCallable((Callable<String>) () -> fetchDefaultData(context, request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((String result) -> deliverTournaments(context, dispatcher, request, result),
                        (Throwable throwable) -> notifyError(dispatcher, throwable));
    }

    /**
     * The throwable is not inspected: every failure maps to the same 599 code.
     */
    private static void notifyError(final CricketReceiverDispatcher dispatcher, final Throwable e) {
        if (dispatcher != null) {
            dispatcher.dispatchMessage(599, null);
        }
    }

    /**
     * Mirrors loadTournaments with an explicit filter, and routes failures to notifyFailure.
     */
    public final Disposable loadMatches(final Context context, final String request, final String filter, final CricketReceiverDispatcher dispatcher) {
        return Observable.fromCallable((Callable<String>) () -> fetchData(context, request, filter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((String result) -> deliverMatches(context, filter, dispatcher, request, result), (Throwable throwable) -> notifyFailure(dispatcher, throwable));
    }

    private static void notifyFailure(final CricketReceiverDispatcher dispatcher, final Throwable e) {
        if (dispatcher != null) {
            dispatcher.dispatchMessage(599, null);
        }
    }
}
