package io.branch.search;

import java.util.Iterator;

/**
 * Adapts a QueryHintCallback to a SuggestResultCallback. Hint texts become result
 * entries in hint order, and errors pass through unchanged.
 */
public final class BranchSearch$1 implements QueryHintCallback {
    final BranchSearch search;
    final SuggestResultCallback listener;

    public BranchSearch$1(BranchSearch search, SuggestResultCallback listener) {
        this.search = search;
        this.listener = listener;
    }

    @Override
    public final void onResult(BranchQueryHintResult result) {
        SuggestResult searchResult = new SuggestResult();
        Iterator iterator = result.hints.iterator();
        while(iterator.hasNext()) {
            BranchQueryHint hint = (BranchQueryHint)iterator.next();
            searchResult.suggestions.add(hint.queryText);
        }
        // Also called when there are no hints, giving an empty result rather than an error.
        this.listener.onResult(searchResult);
    }

    @Override
    public final void onError(BranchSearchError error) {
        this.listener.onError(error);
    }
}
