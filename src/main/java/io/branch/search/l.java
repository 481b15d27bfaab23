package io.branch.search;

/**
 * Receives words: query hints or suggestions (e), or an error.
 */
public interface l {
    void a(BranchSearchError error);

    void a(e result);
}
