package io.branch.search;

/**
 * A search or auto-suggest request: b is the query text.
 */
public final class g {
    public final String b;

    private g(String query) {
        this.b = query;
    }

    public static g a(String query) {
        return new g(query);
    }
}
