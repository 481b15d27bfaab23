package io.branch.search;

import java.util.Iterator;

/**
 * Adapts an AutoSuggestCallback to a SuggestResultCallback. Each suggestion's text is
 * added in iteration order, and errors go straight to the listener.
 */
public final class BranchSearch$2 implements AutoSuggestCallback {
    final BranchSearch search;
    final SuggestResultCallback listener;

    public BranchSearch$2(BranchSearch search, SuggestResultCallback listener) {
        this.search = search;
        this.listener = listener;
    }

    @Override
    public final void onResult(BranchAutoSuggestResult result) {
        SuggestResult searchResult = new SuggestResult();
        Iterator iterator = result.suggestions.iterator();
        while(iterator.hasNext()) {
            BranchAutoSuggestion suggestion = (BranchAutoSuggestion)iterator.next();
            searchResult.suggestions.add(suggestion.text);
        }
        // An empty suggestion list still produces a result callback, not an error.
        this.listener.onResult(searchResult);
    }

    @Override
    public final void onError(BranchSearchError error) {
        this.listener.onError(error);
    }
}
