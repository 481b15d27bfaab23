/*
 * Runs a library search for a query and hands the result back through a listener on the handler's
 * thread. The constructor registers the instance with the manager singleton and creates a handler
 * on the constructing thread's looper. A SearchTask, posted or run by the caller, starts the
 * request. SearchCallback holds only a weak reference to the algorithm and posts the result, or
 * null for an error, to the handler. It drops the result when the algorithm was collected, is
 * cancelled, or has moved on to a different query.
 */
package com.mi.globallauncher.branch;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import io.branch.search.BranchSearchError;
import io.branch.search.SearchClient;
import io.branch.search.SearchRequest;
import io.branch.search.SearchResult;
import io.branch.search.SearchResultCallback;

import java.lang.ref.WeakReference;

public final class BranchSearchAlgorithm {
    public long startTime;
    public Handler handler;
    /**
     * Current query; results whose request query differs are dropped, so callers set this before
     * running a task.
     */
    public String query;
    /**
     * When true, later results and errors are dropped rather than delivered.
     */
    public boolean cancelled;
    public SearchTask searchTask;
    public SearchResultListener callback;
    SearchCallback resultCallback;

    public BranchSearchAlgorithm() {
        resultCallback = new SearchCallback(this);
        handler = new Handler();
        BranchSearchManager.sInstance.setSearchAlgorithm(this);
    }

    public final class SearchTask implements Runnable {
        private String query;

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        public final void run() {
            // Empty or null queries start no request and so produce no callback at all.
            if (!TextUtils.isEmpty(query) && query.length() > 0) {
                SearchClient.search(SearchRequest.create(query), resultCallback);
            }
        }
    }

    static final class SearchCallback implements SearchResultCallback {
        /**
         * The weak reference lets the algorithm be collected while a request is still in flight.
         */
        private WeakReference<BranchSearchAlgorithm> algorithmRef;

        public SearchCallback(BranchSearchAlgorithm algorithm) {
            algorithmRef = new WeakReference<>(algorithm);
        }

        private static void notifyError(BranchSearchAlgorithm algorithm) {
            algorithm.callback.onSearchResult(null);
        }

        private static void notifyResult(BranchSearchAlgorithm algorithm, SearchResult result) {
            algorithm.callback.onSearchResult(result);
        }

        @Override
        public final void onError(BranchSearchError error) {
            if (algorithmRef != null) {
                Log.d("BranchSearchAlgorithm", "branch search error, message is " + error.message);
                BranchSearchAlgorithm bSearchAlgorithm = algorithmRef.get();
                if (bSearchAlgorithm != null && !bSearchAlgorithm.cancelled) {
                    bSearchAlgorithm.handler.post(() -> notifyError(bSearchAlgorithm));
                }
            }
        }

        @Override
        public final void onResult(SearchResult result) {
            if (algorithmRef != null) {
                Log.d("BranchSearchAlgorithm", "branch search result");
                BranchSearchAlgorithm bSearchAlgorithm = algorithmRef.get();
                // Only deliver results that belong to the current query
                if (bSearchAlgorithm != null && !bSearchAlgorithm.cancelled && TextUtils.equals(bSearchAlgorithm.query, result.request.query)) {
                    bSearchAlgorithm.handler.post(() -> notifyResult(bSearchAlgorithm, result));
                }
            }
        }
    }
}
