package io.branch.search;

import java.util.Iterator;

/**
 * Adapts an AutoSuggestCallback to an l (hint or suggestion callback). Each suggestion's text is
 * added in iteration order, and errors go straight to the listener.
 */
public final class BranchSearch$2 implements AutoSuggestCallback {
    final BranchSearch search;
    final l listener;

    public BranchSearch$2(BranchSearch search, l listener) {
        this.search = search;
        this.listener = listener;
    }

    @Override
    public final void onResult(BranchAutoSuggestResult result) {
        e searchResult = new e();
        Iterator iterator = result.a.iterator();
        while(iterator.hasNext()) {
            BranchAutoSuggestion suggestion = (BranchAutoSuggestion)iterator.next();
            searchResult.a.add(suggestion.a);
        }
        // An empty suggestion list still produces a result callback, not an error.
        this.listener.a(searchResult);
    }

    @Override
    public final void onError(BranchSearchError error) {
        this.listener.a(error);
    }
}
