/*
 * Tests SearchResultMaskView with its CustomListView and adapter, built in code rather than
 * inflated. setUp adds the list and close button under their resource ids, runs onFinishInflate,
 * and turns the mask's recommend settings on. Each test then feeds the mask games and frequent
 * apps, calls updateMask and reads the rows. The first checks the row order, and that a tapped
 * hint reaches hintListener after the hints are fetched. The second checks that a repeated game id
 * shows once and how the frequent apps split over two grids.
 */
package com.mi.globallauncher.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.mi.globallauncher.BranchHost;
import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.R;
import com.mi.globallauncher.advertise.gamelist.RecommendGame;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.globallauncher.branch.view.CustomListView;
import com.mi.globallauncher.branch.view.ReversibleTagGroup;
import com.mi.globallauncher.recommend.RecommendItem;
import com.miui.home.launcher.DrawerHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchMaskTest {
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private CustomListView list;
    private SearchResultMaskView mask;

    @Before
    public void setUp() throws Exception {
        BranchHost.start();
        activity = Robolectric.setupActivity(Activity.class);
        // the mask as the drawer's search page holds it
        mask = new SearchResultMaskView(activity);
        list = new CustomListView(activity);
        list.setId(R.id.mask_list_view);
        mask.addView(list);
        ImageView close = new ImageView(activity);
        close.setId(R.id.mask_close_btn);
        mask.addView(close);
        // Called by hand because no inflation happened; both children, with their ids, are already
        // added.
        mask.onFinishInflate();
        activity.setContentView(mask);
        CommercialPreference.sInstance.enableSearchMaskRecommendConfig(true);
        CommercialPreference.sInstance.openRecommendInSearch(true);
    }

    private static RecommendGame game(int id, String title) throws Exception {
        return new RecommendGame(new JSONObject().put("id", id).put("title", title)
                .put("url", "https://h5.games.example/" + id).put("rank", id));
    }

    @Test
    public void theMaskListsItsRowsAndATappedHintGoesToTheListener() throws Exception {
        mask.setRecommendGameList(Arrays.asList(game(1, "Sky Jump")));
        mask.setFrequentUsedAppList(Arrays.asList(new RecommendItem("Camera", new ColorDrawable(), false, null)));
        BranchSearchManager.sInstance.setNewUserBranchEnabled(true);
        BranchSearchManager.sInstance.setBranchSwitchOn(true);
        BranchSearchManager.sInstance.setQuickSearchRemoteConfigEnabled(true);
        // These settings, with the enter-search time 25 hours back, are the ones under which the
        // quick search guide row is expected below.
        CommercialPreference.sInstance.setFocusSearchOnEnterDrawerSwitch(false);
        CommercialPreference.sInstance.setShouldQuickSearchGuideShow(true);
        CommercialPreference.sInstance.setEnterSearchTime(System.currentTimeMillis() - 25 * 3600000L);
        mask.hintListener = new SearchResultMaskView.SearchHintListener() {
            @Override
            public void onHintsShown() {
                calls.add("shown");
            }

            @Override
            public void onHintSelected(String hint) {
                calls.add(hint);
            }
        };

        mask.updateMask(true, false, true, true);
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < mask.adapter.getCount(); i++) {
            rows.add(mask.adapter.getItemViewType(i));
        }
        assertEquals(Arrays.asList(SearchResultAdapter.ITEM_TYPE_RECOMMEND, SearchResultAdapter.ITEM_TYPE_FREQUENT_USED_APP,
                SearchResultAdapter.ITEM_TYPE_SEARCH_HINT, SearchResultAdapter.ITEM_TYPE_QUICK_SEARCH_GUIDE), rows);
        // The hints arrive asynchronously, so the test waits until all 5 are in the adapter.
        BranchHost.idleUntil(() -> mask.adapter.searchHints.size() == 5);

        shadowOf(Looper.getMainLooper()).idle();
        // Child 2 of the list is the hint row, matching its place in the adapter's order. Tapping
        // its first tag must first report the hints shown, then the tag's text.
        ReversibleTagGroup hints = list.getChildAt(2).findViewById(R.id.uni_search_hint);
        DrawerHost.tap(activity, hints.getChildAt(0));
        assertEquals(Arrays.asList("shown", "weather today"), calls);
    }

    @Test
    public void gamesShowOncePerIdAndTheFrequentAppsFillTwoGrids() throws Exception {
        mask.setRecommendGameList(Arrays.asList(game(7, "Sky Jump"), game(3, "Fruit Cut"), game(7, "Sky Jump")));
        mask.setGameClickListener((url, title, rank) -> calls.add(url + " " + title + " " + rank));
        List<RecommendItem> apps = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            apps.add(new RecommendItem("App " + i, new ColorDrawable(), i == 0, null));
        }
        mask.setFrequentUsedAppList(apps);
        mask.setFrequentUsedAppsColumn(4);
        mask.updateMask(true, false, true, true);

        shadowOf(Looper.getMainLooper()).idle();
        GridView games = list.getChildAt(0).findViewById(R.id.recommend_line_1);
        // Three games were given, but with id 7 twice, so 2 remain. The first shown is Sky Jump,
        // and the listener gets its url, title and rank joined by spaces.
        assertEquals(2, games.getAdapter().getCount());
        DrawerHost.tap(activity, games.getChildAt(0));
        assertEquals(Arrays.asList("https://h5.games.example/7 Sky Jump 7"), calls);

        // The frequent row is built straight from the adapter at position 1; 7 apps with 4 columns
        // put 4 in the first grid and 3 in the second.
        View frequent = mask.adapter.getView(1, null, list);
        ListAdapter first = ((GridView) frequent.findViewById(R.id.frequent_apps_grid1)).getAdapter();
        ListAdapter second = ((GridView) frequent.findViewById(R.id.frequent_apps_grid2)).getAdapter();
        assertEquals(4, first.getCount());
        assertEquals(3, second.getCount());
    }
}
