package io.branch.search;

/**
 * Receives the answer to a search (h), or an error.
 */
public interface m {
    void a(BranchSearchError error);

    void a(h result);
}
