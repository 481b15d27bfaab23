/*
 * Labels where a query came from; toString gives each constant's lowercase label rather than its
 * constant name.
 */
package io.branch.search;

public enum BranchQuerySource {
    QUERY_HINT_RESULTS("query_hint"),
    AUTOSUGGEST_RESULTS("autosuggest"),
    UNSPECIFIED("unspecified");

    private final String mName;

    BranchQuerySource(String name) {
        mName = name;
    }

    @Override
    public final String toString() {
        return mName;
    }
}
