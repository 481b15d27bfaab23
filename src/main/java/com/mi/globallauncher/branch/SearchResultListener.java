/*
 * Receives search and suggestion results from the algorithm; null is passed on errors and for
 * empty suggestions.
 */
package com.mi.globallauncher.branch;

import io.branch.search.SearchResult;
import io.branch.search.SuggestResult;

public interface SearchResultListener {
    void onSearchResult(SearchResult searchResult);

    void onSuggestResult(SuggestResult suggestResult);
}
