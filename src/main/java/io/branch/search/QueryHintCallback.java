package io.branch.search;

/**
 * Receives the answer to a query-hint request.
 */
public interface QueryHintCallback {
    void onResult(BranchQueryHintResult result);

    void onError(BranchSearchError error);
}
