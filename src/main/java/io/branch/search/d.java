package io.branch.search;

/**
 * A query-hint request: words people often search for, shown before anything is typed.
 */
public final class d {

    public static d b() {
        return new d();
    }
}
