/*
 * Each public entry point passes post an Answer that parses the JSON on OkHttp's callback thread
 * and returns a Runnable for the main thread. post builds the body from BranchSearch.instance and
 * starts the call on its channel's ChannelHandler, which cancels that channel's previous call,
 * then enqueues it. Both callbacks release the handler and go through deliver, which checks for
 * cancellation on the main thread before anything reaches the caller. Requests and click reports
 * share one lazily built OkHttpClient.
 */
package io.branch.search;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The search service's client: search, auto-suggest and query hints, each a POST of JSON (the
 * key, the device and its installed apps) answered with JSON. One request is in flight per channel:
 * a newer one cancels the older, which reports REQUEST_CANCELED. Answers arrive on the main thread.
 * The service's address: System property server.api.branch-search.example.
 */
public final class SearchClient {
    private static final String TAG = "BranchSearch";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;

    /**
     * Splitting parsing from handing over keeps JSON work off the main thread, while the caller's
     * callback still runs there.
     */
    private interface Answer {
        /** Reads the answer and gives what hands it on. */
        Runnable read(JSONObject json) throws JSONException;
    }

    private interface Failure {
        void onError(BranchSearchError error);
    }

    /**
     * Searches apps and links for the request's query.
     */
    public static void search(final SearchRequest request, final SearchResultCallback callback) {
        // Runs inside onResponse, so a JSONException thrown by fromJson ends up in the failure
        // path as REQUEST_FAILED.
        post(BranchSearch.Channel.SEARCH, "/v1/search", request.query, json -> {
            SearchResult result = SearchResult.fromJson(request, json);
            return () -> callback.onResult(result);
        }, callback::onError);
    }

    /**
     * Completions of the request's query.
     */
    public static void autoSuggest(SearchRequest request, final AutoSuggestCallback callback) {
        post(BranchSearch.Channel.AUTOSUGGEST, "/v1/autosuggest", request.query, json -> {
            BranchAutoSuggestResult result = BranchAutoSuggestResult.fromJson(json);
            return () -> callback.onResult(result);
        }, callback::onError);
    }

    /**
     * Words people often search for.
     */
    public static void queryHint(QueryHintRequest request, final QueryHintCallback callback) {
        // Query hints send no query, so the body carries no "query" key.
        post(BranchSearch.Channel.QUERYHINT, "/v1/queryhint", null, json -> {
            BranchQueryHintResult result = BranchQueryHintResult.fromJson(json);
            return () -> callback.onResult(result);
        }, callback::onError);
    }

    /**
     * Reports a tap on a link to the address it names; nothing comes back.
     */
    static void reportClick(BranchLinkResult link) {
        // Links without a click address are simply not reported.
        if (TextUtils.isEmpty(link.clickUrl)) {
            return;
        }
        client().newCall(new Request.Builder().url(link.clickUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "click not reported: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed without reading it, which releases its connection.
                response.close();
            }
        });
    }

    /**
     * Synchronized, so concurrent first calls build only one client. Connect and read each time
     * out after 10 seconds.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    private static void post(BranchSearch.Channel channel, String path, String query, final Answer answer,
                             final Failure failure) {
        BranchSearch search = BranchSearch.instance;
        if (search == null) {
            // Even this early failure is posted to the main thread, so callers always get errors
            // asynchronously.
            MAIN.post(() -> failure.onError(new BranchSearchError(BranchSearchError.ERR_CODE.REQUEST_FAILED,
                    "no search instance")));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("branch_key", search.configuration.b);
            body.put("device", search.deviceInfo.toJson());
            if (query != null) {
                body.put("query", query);
            }
            JSONArray installed = new JSONArray();
            // getApps is synchronized, and on first use it queries the package manager on the
            // calling thread.
            for (Map.Entry<String, String> app : search.installedApps.getApps().entrySet()) {
                installed.put(new JSONObject().put("package", app.getKey()).put("label", app.getValue()));
            }
            body.put("installed", installed);
        } catch (JSONException e) {
            // Rethrown unchecked to the caller, and no call is created or started.
            throw new IllegalStateException(e);
        }
        // The system property, when set, replaces the built-in base address, and the endpoint path
        // is appended to whichever is used.
        String url = System.getProperty("server.api.branch-search.example", "https://api.branch-search.example") + path;
        final ChannelHandler handler = search.getChannelHandler(channel);
        Call call = client().newCall(new Request.Builder().url(url)
                .post(RequestBody.create(JSON, body.toString())).build());
        // Registered before enqueue, so the channel's older call is cancelled before this one can
        // answer. For example, search A then search B: start(B) cancels A, and A's callback then
        // delivers REQUEST_CANCELED.
        handler.start(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // finish clears the slot only if this call is still current, so a replaced call
                // cannot clear its successor.
                handler.finish(call);
                deliver(call, null, failure, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                handler.finish(call);
                // try-with-resources closes the body on every path, including the early return and
                // exceptions.
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        // For example, a 404 answer reaches the caller as REQUEST_FAILED with
                        // message "HTTP 404".
                        deliver(call, null, failure, "HTTP " + response.code());
                        return;
                    }
                    deliver(call, answer.read(new JSONObject(responseBody.string())), failure, null);
                } catch (IOException | JSONException e) {
                    deliver(call, null, failure, e.getMessage());
                }
            }
        });
    }

    /**
     * Hands the answer on, on the main thread; a cancelled request reports REQUEST_CANCELED instead.
     */
    private static void deliver(final Call call, final Runnable result, final Failure failure, final String message) {
        MAIN.post(() -> {
            // Cancellation is checked on the main thread at delivery time, so even a fully parsed
            // answer to a replaced request reports REQUEST_CANCELED.
            if (call.isCanceled()) {
                failure.onError(new BranchSearchError(BranchSearchError.ERR_CODE.REQUEST_CANCELED));
            } else if (result != null) {
                result.run();
            } else {
                failure.onError(new BranchSearchError(BranchSearchError.ERR_CODE.REQUEST_FAILED, message));
            }
        });
    }
}
