package com.miui.home.launcher.allapps;

import android.content.Intent;
import android.os.Looper;

import com.mi.globallauncher.CommercialPreference;
import com.miui.home.R;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.branch.search.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
// the platform takes an app's label only when its font draws it
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerSearchTest {

    /** The search rows for the query typed into the drawer's search box: view types, app titles. */
    private static List<String> search(AllAppsContainerView drawer, String query) {
        drawer.searchBarController.searchBoxInput.setText(query);
        DrawerHost.settle();
        List<String> rows = new ArrayList<>();
        for (AllAppsCategoryController.AppItem item : drawer.getAlphabeticalAppsList().adapterItems) {
            rows.add(item.viewType == 2 ? item.appInfo.getTitle() : String.valueOf(item.viewType));
        }
        return rows;
    }

    @Test
    public void typingFindsTitlesWordsAndInitialsAndOffersTheAppStore() {
        Launcher launcher = DrawerHost.start();
        AllAppsContainerView drawer = launcher.allAppsContainer;
        DrawerHost.tap(launcher, launcher.findViewById(R.id.page_indicator));
        assertTrue(launcher.isAppsStateVisible());
        drawer.searchBarController.enterSearch();

        assertEquals(Arrays.asList("1024", "Maps", "8"), search(drawer, "ma"));
        assertEquals(Arrays.asList("1024", "Clash of Clans", "8"), search(drawer, "clans"));
        assertEquals(Arrays.asList("1024", "WhatsApp", "8"), search(drawer, "sapp"));
        assertEquals(Arrays.asList("1024", "Clash of Clans", "8"), search(drawer, "coc"));
        assertEquals(Arrays.asList("4096", "8"), search(drawer, "zzz"));

        Intent store = drawer.searchBarController.createMarketSearchIntent("zzz", "com.xiaomi.mipicks");
        assertEquals("market://search?c=apps&q=zzz&ref=com.xiaomi.mipicks", store.getDataString());
        assertTrue(drawer.isSearchResultVisible());
        drawer.searchBarController.exitSearch(false);
        assertFalse(drawer.isSearchResultVisible());
        assertTrue(drawer.getAlphabeticalAppsList().adapterItems.isEmpty());
    }

    @Test
    public void suggestionsOfTheSearchServiceJoinTheResultsWhileTheyAreShown() {
        AllAppsContainerView drawer = DrawerHost.start().allAppsContainer;
        e suggestions = new e();
        suggestions.a.add("maps near me");
        drawer.showResults("ma", new ArrayList<>(Arrays.asList(
                drawer.getAlphabeticalAppsList().apps.get(2).getComponentKey())));
        drawer.onSuggestResult(suggestions);

        List<AllAppsCategoryController.AppItem> rows = drawer.getAlphabeticalAppsList().adapterItems;
        AllAppsCategoryController.AppItem row = rows.get(rows.size() - 2);
        assertEquals(128, row.viewType);
        assertEquals(suggestions.a, row.data);

        drawer.onSearchExiting();
        drawer.onSuggestResult(suggestions);
        assertTrue(drawer.getAlphabeticalAppsList().adapterItems.isEmpty());
    }

    @Test
    public void searchPageRecommendsTheGameServersGames() throws Exception {
        CommercialPreference.sInstance.enableSearchMaskRecommendConfig(true);
        CommercialPreference.sInstance.openRecommendInSearch(true);
        AllAppsContainerView drawer = DrawerHost.start().allAppsContainer;

        List<?> games = ReflectionHelpers.getField(drawer.searchBarController.searchResultMaskView.adapter, "recommendGames");
        long end = System.currentTimeMillis() + 10000;
        while (games.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(5, games.size());
    }
}
