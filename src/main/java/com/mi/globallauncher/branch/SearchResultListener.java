package com.mi.globallauncher.branch;

import io.branch.search.e;
import io.branch.search.h;

/**
 * Both methods receive null on error; suggestions are also null when the list is empty.
 */
public interface SearchResultListener {
    void onSearchResult(h searchResult);

    void onSuggestResult(e suggestResult);
}
