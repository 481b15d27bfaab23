package io.branch.search;

/**
 * Receives the answer to a search (SearchResult), or an error.
 */
public interface SearchResultCallback {
    void onError(BranchSearchError error);

    void onResult(SearchResult result);
}
