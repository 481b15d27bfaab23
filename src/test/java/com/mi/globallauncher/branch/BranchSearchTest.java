package com.mi.globallauncher.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mi.globallauncher.BranchHost;

import io.branch.search.BranchAppResult;
import io.branch.search.BranchSearch;
import io.branch.search.BranchSearch$2;
import io.branch.search.e;
import io.branch.search.f;
import io.branch.search.g;
import io.branch.search.h;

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
    private final List<h> searches = new ArrayList<>();
    private final List<e> suggestions = new ArrayList<>();
    private BranchSearchAlgorithm algorithm;

    @Before
    public void setUp() throws Exception {
        BranchHost.start();
        algorithm = new BranchSearchAlgorithm();
        algorithm.callback = new SearchResultListener() {
            @Override
            public void onSearchResult(h searchResult) {
                searches.add(searchResult);
            }

            @Override
            public void onSuggestResult(e suggestResult) {
                suggestions.add(suggestResult);
            }
        };
    }

    private h search(String query) throws Exception {
        int before = searches.size();
        algorithm.query = query;
        algorithm.new SearchTask(query).run();
        BranchHost.idleUntil(() -> searches.size() > before);
        return searches.get(before);
    }

    @Test
    public void aQueryFindsTheInstalledAppsAndTheLinksOfOthers() throws Exception {
        h result = search("cam");

        assertEquals("cam", result.a.b);
        List<String> apps = new ArrayList<>();
        for (BranchAppResult app : result.b) {
            apps.add(app.a);
        }
        assertEquals(Arrays.asList("Camera", "Maps", "Cam Studio"), apps);
        assertEquals("Camera shops near you", result.b.get(1).d.get(0).a);
        assertEquals(1, result.b.get(1).d.size());
    }

    @Test
    public void staleOrCancelledAnswersAreDroppedAndAFailureGivesNull() throws Exception {
        h answer = search("cam");
        algorithm.query = "camera";
        algorithm.resultCallback.a(answer);
        algorithm.query = "cam";
        algorithm.cancelled = true;
        algorithm.resultCallback.a(answer);
        algorithm.cancelled = false;
        StandInServer.start().register(BranchSearchHandler.HOST, "/v1/search",
                exchange -> StandInServer.sendJson(exchange, 500, "{}"));

        assertNull(search("pizza"));
        assertEquals(2, searches.size());
    }

    @Test
    public void suggestionsCompleteTheQueryAndNoneGiveNull() throws Exception {
        f.a(g.a("ca"), new BranchSearch$2(BranchSearch.a, new AutoSuggestListener(algorithm)));
        BranchHost.idleUntil(() -> suggestions.size() == 1);
        assertEquals(Arrays.asList("Camera", "Camera shops near you", "Cam Studio"), suggestions.get(0).a);

        f.a(g.a("xyz"), new BranchSearch$2(BranchSearch.a, new AutoSuggestListener(algorithm)));
        BranchHost.idleUntil(() -> suggestions.size() == 2);
        assertNull(suggestions.get(1));
    }
}
