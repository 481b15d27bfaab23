package io.branch.search;

/**
 * Receives the answer to an auto-suggest request.
 */
public interface AutoSuggestCallback {
    void onResult(BranchAutoSuggestResult result);

    void onError(BranchSearchError error);
}
