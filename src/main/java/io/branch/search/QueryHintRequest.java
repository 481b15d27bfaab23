package io.branch.search;

/**
 * A query-hint request: words people often search for, shown before anything is typed.
 */
public final class QueryHintRequest {

    public static QueryHintRequest create() {
        return new QueryHintRequest();
    }
}
