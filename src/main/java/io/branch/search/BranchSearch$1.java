package io.branch.search;

import java.util.Iterator;

/**
 * Adapts a QueryHintCallback to an l (hint or suggestion callback). Hint texts become result
 * entries in hint order, and errors pass through unchanged.
 */
public final class BranchSearch$1 implements QueryHintCallback {
    final BranchSearch search;
    final l listener;

    public BranchSearch$1(BranchSearch search, l listener) {
        this.search = search;
        this.listener = listener;
    }

    @Override
    public final void onResult(BranchQueryHintResult result) {
        e searchResult = new e();
        Iterator iterator = result.hints.iterator();
        while(iterator.hasNext()) {
            BranchQueryHint hint = (BranchQueryHint)iterator.next();
            searchResult.a.add(hint.queryText);
        }
        // Also called when there are no hints, giving an empty result rather than an error.
        this.listener.a(searchResult);
    }

    @Override
    public final void onError(BranchSearchError error) {
        this.listener.a(error);
    }
}
