package io.branch.search;

/**
 * Receives words: query hints or suggestions (SuggestResult), or an error.
 */
public interface SuggestResultCallback {
    void onError(BranchSearchError error);

    void onResult(SuggestResult result);
}
