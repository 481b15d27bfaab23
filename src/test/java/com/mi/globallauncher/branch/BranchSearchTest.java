/*
 * Drives BranchSearchAlgorithm directly against the search service prepared by BranchHost.start().
 * The callback collects every SearchResult and SuggestResult in two lists, and search() runs one
 * SearchTask and returns the first result added after it. The tests check the apps and links a
 * query returns, that answers for a stale query or after cancelling are dropped, that a server
 * error yields null, and what autoSuggest yields.
 */
package com.mi.globallauncher.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mi.globallauncher.BranchHost;

import io.branch.search.BranchAppResult;
import io.branch.search.BranchSearch;
import io.branch.search.BranchSearch$2;
import io.branch.search.SearchClient;
import io.branch.search.SearchRequest;
import io.branch.search.SearchResult;
import io.branch.search.SuggestResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BranchSearchHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BranchSearchTest {
    private final List<SearchResult> searches = new ArrayList<>();
    private final List<SuggestResult> suggestions = new ArrayList<>();
    private BranchSearchAlgorithm algorithm;

    @Before
    public void setUp() throws Exception {
        BranchHost.start();
        algorithm = new BranchSearchAlgorithm();
        algorithm.callback = new SearchResultListener() {
            @Override
            public void onSearchResult(SearchResult searchResult) {
                searches.add(searchResult);
            }

            @Override
            public void onSuggestResult(SuggestResult suggestResult) {
                suggestions.add(suggestResult);
            }
        };
    }

    /**
     * query is set to the same text first because answers for another query are dropped, as the
     * second test shows. The result returned may be null when the search fails.
     */
    private SearchResult search(String query) throws Exception {
        int before = searches.size();
        algorithm.query = query;
        algorithm.new SearchTask(query).run();
        BranchHost.idleUntil(() -> searches.size() > before);
        return searches.get(before);
    }

    @Test
    public void aQueryFindsTheInstalledAppsAndTheLinksOfOthers() throws Exception {
        SearchResult result = search("cam");

        assertEquals("cam", result.request.query);
        List<String> apps = new ArrayList<>();
        for (BranchAppResult app : result.apps) {
            apps.add(app.name);
        }
        assertEquals(Arrays.asList("Camera", "Maps", "Cam Studio"), apps);
        // Maps, second in the list, carries exactly one link.
        assertEquals("Camera shops near you", result.apps.get(1).links.get(0).title);
        assertEquals(1, result.apps.get(1).links.size());
    }

    @Test
    public void staleOrCancelledAnswersAreDroppedAndAFailureGivesNull() throws Exception {
        SearchResult answer = search("cam");
        algorithm.query = "camera";
        // The answer for "cam" is dropped against a current query of "camera", and so is one
        // received while cancelled. The 500 handler then makes "pizza" give null, so only 2
        // results are recorded: the first search and the null.
        algorithm.resultCallback.onResult(answer);
        algorithm.query = "cam";
        algorithm.cancelled = true;
        algorithm.resultCallback.onResult(answer);
        algorithm.cancelled = false;
        StandInServer.start().register(BranchSearchHandler.HOST, "/v1/search",
                exchange -> StandInServer.sendJson(exchange, 500, "{}"));

        assertNull(search("pizza"));
        assertEquals(2, searches.size());
    }

    @Test
    public void suggestionsCompleteTheQueryAndNoneGiveNull() throws Exception {
        // Each autoSuggest call gets a new AutoSuggestListener over the same algorithm, so both
        // answers land in suggestions; "xyz" gets null.
        SearchClient.autoSuggest(SearchRequest.create("ca"), new BranchSearch$2(BranchSearch.instance, new AutoSuggestListener(algorithm)));
        BranchHost.idleUntil(() -> suggestions.size() == 1);
        assertEquals(Arrays.asList("Camera", "Camera shops near you", "Cam Studio"), suggestions.get(0).suggestions);

        SearchClient.autoSuggest(SearchRequest.create("xyz"), new BranchSearch$2(BranchSearch.instance, new AutoSuggestListener(algorithm)));
        BranchHost.idleUntil(() -> suggestions.size() == 2);
        assertNull(suggestions.get(1));
    }
}
