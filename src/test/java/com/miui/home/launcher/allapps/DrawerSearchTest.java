/*
 * Drives the drawer's search the way a user reaches it and checks what the result list then shows.
 * openSearch starts the launcher, opens the drawer from the page indicator, closes any search
 * guide and taps the fake search box. type clears the box, sends a key down and up for each
 * character, settles, and reads the first shown text of each result row. The first test registers
 * an app store and checks matches by title start, later word, inner letters and initials, then the
 * store row's intent and BACK; the second turns recommendations on and waits for the first
 * recommend line to fill.
 */
package com.miui.home.launcher.allapps;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mi.globallauncher.BranchHost;
import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.branch.BranchSearchGuide;
import com.miui.home.R;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's search as the user reaches it: the drawer opened, its search bar tapped, the query typed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
// the platform takes an app's label only when its font draws it
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerSearchTest {

    /** The launcher, its drawer opened by a tap on the page indicator, its search bar tapped. */
    private static Launcher openSearch() {
        Launcher launcher = DrawerHost.start();
        DrawerHost.tap(launcher, launcher.findViewById(R.id.page_indicator));
        // the first opening's search guide, where the drawer shows it, closed
        for (BranchSearchGuide guide : DrawerHost.find(launcher.allAppsContainer, BranchSearchGuide.class)) {
            // The loop does nothing when the drawer shows no guide, so the helper works on a first
            // opening and on later ones alike.
            DrawerHost.tap(launcher, guide.findViewById(com.mi.globallauncher.R.id.search_guide_close));
        }
        DrawerHost.tap(launcher, launcher.findViewById(R.id.search_box_fake));
        return launcher;
    }

    /** The box cleared by its delete icon, the query typed into it key by key; the first text of each row the drawer then shows. */
    private static List<String> type(Launcher launcher, String query) {
        View clear = launcher.findViewById(R.id.delete_icon);
        // Tapped only when shown, so each query after the first starts from the box the icon
        // cleared rather than being appended to the last one.
        if (clear.isShown()) {
            DrawerHost.tap(launcher, clear);
        }
        for (char c : query.toCharArray()) {
            // The key code is looked up by name, e.g. 'm' becomes "KEYCODE_M", so a query may hold
            // only characters that have such a key name.
            int key = KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(c));
            // Down then up, dispatched through the activity so the focused search box takes each
            // key as typed.
            launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Lets the filtering and the list's layout finish before the rows are read.
        DrawerHost.settle();
        RecyclerView list = launcher.findViewById(R.id.search_result_recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewByPosition finds only laid-out rows, so every result must fit on screen; a
            // row off screen gives null and the find below fails.
            View row = list.getLayoutManager().findViewByPosition(i);
            // A row's first shown text is its title, so "ma" gives e.g. [All apps, Maps, Search
            // "ma" in …]; get() throws on a row with no shown text.
            rows.add(DrawerHost.find(row, TextView.class).stream().filter(View::isShown).findFirst().get().getText().toString());
        }
        return rows;
    }

    @Test
    public void typingFindsTitlesWordsAndInitialsAndOffersTheAppStore() throws Exception {
        // The label given here is the one the store row names, and the package returns as the ref
        // of the store's search URI below.
        BranchHost.install(RuntimeEnvironment.getApplication(), "com.xiaomi.mipicks", "GetApps");
        Launcher launcher = openSearch();

        // Each list opens with the header row and ends with the store row; between them the match:
        // "ma" by title start, "clans" by a later word, "sapp" by letters inside a word, "coc" by
        // the initials of a three-word title.
        assertEquals(Arrays.asList("All apps", "Maps", "Search \"ma\" in GetApps"), type(launcher, "ma"));
        assertEquals(Arrays.asList("All apps", "Clash of Clans", "Search \"clans\" in GetApps"), type(launcher, "clans"));
        assertEquals(Arrays.asList("All apps", "WhatsApp", "Search \"sapp\" in GetApps"), type(launcher, "sapp"));
        assertEquals(Arrays.asList("All apps", "Clash of Clans", "Search \"coc\" in GetApps"), type(launcher, "coc"));
        // With no match the header reads "No apps found" and the store row moves up to position 1.
        assertEquals(Arrays.asList("No apps found", "Search \"zzz\" in GetApps"), type(launcher, "zzz"));

        // the store's row searches the store; BACK leaves the search
        RecyclerView list = launcher.findViewById(R.id.search_result_recyclerview);
        // Position 1 is the store row after "zzz", as no app row comes before it.
        DrawerHost.tap(launcher, list.getLayoutManager().findViewByPosition(1));
        assertEquals("market://search?c=apps&q=zzz&ref=com.xiaomi.mipicks", shadowOf(launcher).getNextStartedActivity().getDataString());
        DrawerHost.back(launcher);
        BranchHost.idleUntil(() -> !list.isShown() && launcher.findViewById(R.id.search_box_fake).isShown());
    }

    @Test
    public void searchPageRecommendsTheGameServersGames() throws Exception {
        // Both switches are on before openSearch so the search page is built with recommendations.
        CommercialPreference.sInstance.enableSearchMaskRecommendConfig(true);
        CommercialPreference.sInstance.openRecommendInSearch(true);
        Launcher launcher = openSearch();

        List<String> games = new ArrayList<>();
        // The recommended titles arrive after the page shows, so the lambda polls; games is filled
        // only on the pass that finds the line shown, which is also the pass that ends the wait.
        BranchHost.idleUntil(() -> {
            for (GridView line : DrawerHost.find(launcher.getWindow().getDecorView(), GridView.class)) {
                if (line.getId() == com.mi.globallauncher.R.id.recommend_line_1 && line.isShown()) {
                    DrawerHost.find(line, TextView.class).forEach(title -> games.add(title.getText().toString()));
                }
            }
            return !games.isEmpty();
        });
        assertEquals(Arrays.asList("Sky Jump", "Fruit Cut", "Brick Break", "Word Hunt", "Kart Rush"), games);
    }
}
