package io.branch.search;

/**
 * A search or auto-suggest request: query is the query text.
 */
public final class SearchRequest {
    public final String query;

    private SearchRequest(String query) {
        this.query = query;
    }

    public static SearchRequest create(String query) {
        return new SearchRequest(query);
    }
}
