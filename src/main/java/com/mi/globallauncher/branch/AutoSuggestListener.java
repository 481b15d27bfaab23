/*
 * Forwards the library's suggestion callback to the owning algorithm's listener, passing null on
 * any error, cancelled request or empty result and the result itself otherwise.
 */
package com.mi.globallauncher.branch;

import android.util.Log;

import io.branch.search.BranchSearchError;
import io.branch.search.SuggestResult;
import io.branch.search.SuggestResultCallback;

public final class AutoSuggestListener implements SuggestResultCallback {
    final BranchSearchAlgorithm algorithm;

    public AutoSuggestListener(BranchSearchAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public final void onError(BranchSearchError error) {
        if (error.code == BranchSearchError.ERR_CODE.REQUEST_CANCELED) {
            Log.d("BranchSearchAlgorithm", "Branch AutoSuggest request was canceled.");
        } else {
            Log.d("BranchSearchAlgorithm", "Error for Branch AutoSuggest. " + error.code + " " + error.message);
        }
        // Cancellation and failure both end in null; the algorithm's callback must already be set
        // or this call throws.
        algorithm.callback.onSuggestResult(null);
    }

    @Override
    public final void onResult(SuggestResult result) {
        // Unlike search results, suggestions are passed on directly, without posting to the
        // handler or checking the query or the cancelled flag.
        if (result.suggestions.size() == 0) {
            algorithm.callback.onSuggestResult(null);
        } else {
            Log.d("BranchSearchAlgorithm", "onAuttoSuggest: " + result.suggestions.toString());
            algorithm.callback.onSuggestResult(result);
        }
    }
}
