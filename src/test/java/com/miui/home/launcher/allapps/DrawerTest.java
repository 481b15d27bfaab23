/*
 * Exercises the app drawer on a launcher that DrawerHost starts anew for each test: opening and
 * closing by tap, swipe and BACK; the A–Z grid with launching, click counting and dragging; a drop
 * on the hotseat and a drop in place; switching between the single grid and category tabs; the
 * game page, colour filter and scroll bar preferences; the first-opening guides and the drawer
 * background picked in Home settings; and packages added and removed. Tests that need the single
 * grid turn grouping off first, while the tab tests rely on the category mode the launcher starts
 * in. pickDrawerBackground restarts the launcher, so it replaces both fields.
 */
package com.miui.home.launcher.allapps;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.branch.BranchSearchGuide;
import com.miui.home.R;
import com.miui.home.launcher.AppDataStorage;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.DefaultFastScrollBar;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.LetterIndexBar;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ModelTestApps;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.allapps.adapter.AllAppsPagerAdapter;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.miui.home.launcher.allapps.model.AllAppsCategoryVO;
import com.miui.home.launcher.allapps.model.CategoryVO;
import com.miui.home.launcher.allapps.model.SimpleCategoryVO;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.popup.PopupContainerWithArrow;
import com.miui.home.launcher.util.ViewUtils;
import com.miui.home.settings.HomeSettingsActivity;
import com.widget.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
// the platform takes an app's label only when its font draws it
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {
    /**
     * Reassigned by pickDrawerBackground after the settings restart the launcher; read both
     * through these fields, never through a copy kept from before.
     */
    private Launcher launcher;
    private AllAppsContainerView drawer;

    @Before
    public void setUp() {
        launcher = DrawerHost.start();
        drawer = launcher.allAppsContainer;
    }

    /** A tap on the home screen's page indicator (its caret). */
    private void open() {
        DrawerHost.tap(launcher, launcher.findViewById(R.id.page_indicator));
    }

    /**
     * Titles in list order, so an app list compares as plain strings.
     */
    private static List<String> titles(List<AppInfo> apps) {
        List<String> titles = new ArrayList<>();
        for (AppInfo app : apps) {
            titles.add(app.getTitle());
        }
        return titles;
    }

    @Test
    public void aTapOnThePageIndicatorSlidesTheDrawerInAndBackSlidesItOut() {
        open();
        assertTrue(launcher.isAppsStateVisible());
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // Fully open means visible and slid in to a translation of 0.
        assertEquals(0f, drawer.getTranslationY(), 0f);

        DrawerHost.back(launcher);
        assertFalse(launcher.isAppsStateVisible());
        // Closing leaves the drawer INVISIBLE, not GONE, and flags it hidden.
        assertEquals(View.INVISIBLE, drawer.getVisibility());
        assertTrue(drawer.isHidden);
    }

    @Test
    public void aSwipeUpOnTheHomeScreenOpensTheDrawerAndASwipeDownAtItsTopGoesHome() {
        // From 0.7 to 0.3 runs upward and opens the drawer; the reverse below runs downward from
        // the grid's top and goes home.
        DrawerHost.swipe(launcher, 0.7f, 0.3f);
        assertTrue(launcher.isAppsStateVisible());
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals(0f, drawer.getTranslationY(), 0f);

        DrawerHost.swipe(launcher, 0.3f, 0.7f);
        assertFalse(launcher.isAppsStateVisible());
        assertTrue(drawer.isHidden);
    }

    @Test
    public void gridListsAppsByTitleATapLaunchesAndCountsAndALongPressDrags() throws Exception {
        // Grouping off gives the single A–Z grid, and prediction on yields the selection event
        // whose target is read below.
        DefaultPrefManager.sInstance.setAllAppsGroupAppsSwitch(false);
        DefaultPrefManager.sInstance.setPredictAppSwitch(true);
        DrawerHost.settle();
        open();
        AllAppsCategoryController apps = drawer.getAlphabeticalAppsList();
        assertEquals(Arrays.asList("Calculator", "Clash of Clans", "Maps", "WhatsApp"), titles(apps.appsByAZ));

        RecyclerView grid = drawer.allAppsContentView.getCurrentRecyclerView();
        // The first selection event's target is an item of the grid, so its index in items is its
        // adapter position; the launch below shows it is Calculator.
        int position = apps.items.indexOf(apps.selectionEvents.get(0).target);
        // A view holder exists only for a laid-out position, so this needs that item on screen.
        View calculator = grid.findViewHolderForAdapterPosition(position).itemView;
        DrawerHost.tap(launcher, calculator);
        DrawerHost.settle();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.android.calculator2", started.getComponent().getPackageName());
        // the prediction counts the click on a background thread
        long end = System.currentTimeMillis() + 10000;
        Object clicks = null;
        while (!Long.valueOf(1).equals(clicks) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // The count is stored as a Long, so it is compared with Long.valueOf(1); an Integer 1
            // would not equal it.
            clicks = AppDataStorage.INSTANCE.getValue(apps.appsByAZ.get(0).getComponentKey(), "click_count_from_drawer");
        }
        assertEquals(Long.valueOf(1), clicks);

        DrawerHost.longPress(launcher, calculator);
        // The same grid view, long-pressed, starts a drag.
        assertTrue(launcher.dragController.isDragging());
    }

    /** Maps, long-pressed in the drawer, moved off its place and onto the hotseat's left end, and let go there. */
    @Test
    public void anAppDraggedFromTheDrawerShowsTheHomeScreenForItsDropAndTheCaretOpensTheDrawerAgain() {
        View maps = longPressMaps();
        int[] at = new int[2];
        maps.getLocationInWindow(at);
        int[] hotseat = new int[2];
        launcher.hotSeats.getLocationInWindow(hotseat);
        // Two points: 60 px below the icon's top-left, which moves it off its place, then 2 px
        // into the hotseat's left end at half its height.
        float[][] path = {{at[0], at[1] + 60}, {hotseat[0] + 2, hotseat[1] + launcher.hotSeats.getHeight() / 2f}};
        // Runs path.length + 1 times: i = 0 and 1 send a MOVE to each point, and i = 2 sends an UP
        // at the last point, the hotseat.
        for (int i = 0; i <= path.length; i++) {
            float[] to = path[Math.min(i, path.length - 1)];
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, i < path.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, to[0], to[1], 0);
            launcher.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
            // Half a second of main-looper time after each event lets the drag's animations and
            // state changes run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            // from the drag's start the home screen shows, not the drawer
            assertEquals(View.INVISIBLE, drawer.getVisibility());
        }
        DrawerHost.settle();
        assertFalse(launcher.isAppsStateVisible());
        assertTrue(drawer.isHidden);
        // The drop put a shortcut for that package first in the hotseat.
        assertEquals("com.google.android.apps.maps", ((ShortcutInfo2) launcher.hotSeats.getChildAt(0).getTag()).getPackageName());
        open();
        assertTrue(launcher.isAppsStateVisible());
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals(0f, drawer.getTranslationY(), 0f);
        // the dragged app still shows in the drawer
        assertTrue(DrawerHost.find(drawer.getCurrentPage(), ShortcutIcon.class).stream()
                .filter(icon -> ((AppInfo) icon.getTag()).getTitle().equals("Maps")).allMatch(View::isShown));
    }

    /** The drawer opened (its first opening's search guide closed where it shows) and Maps held in it. */
    private View longPressMaps() {
        open();
        for (BranchSearchGuide guide : DrawerHost.find(drawer, BranchSearchGuide.class)) {
            DrawerHost.tap(launcher, guide.findViewById(com.mi.globallauncher.R.id.search_guide_close));
        }
        // Searches only the drawer's current page; get() throws if Maps is not laid out there.
        View maps = DrawerHost.find(drawer.getCurrentPage(), ShortcutIcon.class).stream()
                .filter(icon -> ((AppInfo) icon.getTag()).getTitle().equals("Maps")).findFirst().get();
        DrawerHost.longPress(launcher, maps);
        return maps;
    }

    /**
     * Maps held in the drawer and let go where it was (on a phone's screen, where it lies over an empty cell of the
     * home screen): its popup shows over the drawer, and nothing lands on the home screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void anAppHeldInTheDrawerAndLetGoInPlaceKeepsItsPopupAndAddsNothing() {
        // Favourites rows and home-screen icons counted before the press, so any drop that added
        // one would show in the counts at the end.
        int rows = favoritesCount();
        int icons = DrawerHost.find(launcher.workspace, ShortcutIcon.class).size();
        View maps = longPressMaps();
        int[] at = new int[2];
        maps.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // The UP falls on the icon's centre with no MOVE before it, so the press ends where it
        // began.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + maps.getWidth() / 2f, at[1] + maps.getHeight() / 2f, 0);
        launcher.getWindow().getDecorView().dispatchTouchEvent(up);
        up.recycle();
        DrawerHost.settle();
        assertFalse(launcher.dragController.isDragging());
        assertTrue(launcher.isAppsStateVisible());
        // An open popup means the press ended in the icon's menu and not in a drop.
        assertNotNull(PopupContainerWithArrow.findOpenPopup(launcher));
        assertTrue(maps.isShown());
        assertEquals(rows, favoritesCount());
        assertEquals(icons, DrawerHost.find(launcher.workspace, ShortcutIcon.class).size());
    }

    private int favoritesCount() {
        // Counts all favourites rows the provider holds; try-with-resources closes the cursor.
        try (Cursor cursor = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void modeSwitchRebuildsTheContentAndSchedulesOrCancelsTheCategoryUpdate() {
        JobScheduler jobs = launcher.getSystemService(JobScheduler.class);
        DefaultPrefManager.sInstance.setAllAppsGroupAppsSwitch(false);
        DrawerHost.settle();
        assertTrue(drawer.allAppsContentView instanceof AllAppsSingleTypeContainerView);
        // With grouping off no job is pending under id 2; turning grouping on schedules one there.
        assertNull(jobs.getPendingJob(2));

        DefaultPrefManager.sInstance.setAllAppsGroupAppsSwitch(true);
        DrawerHost.settle();
        assertTrue(drawer.allAppsContentView instanceof AllAppsCategoryContainerView);
        assertNotNull(jobs.getPendingJob(2));
    }

    @Test
    public void categoryModeShowsATabForAllAppsAndEachCategoryOfTheApps() {
        open();
        List<String> tabs = new ArrayList<>();
        for (SimplePagerTitleView title : DrawerHost.find(drawer, SimplePagerTitleView.class)) {
            tabs.add(title.getText().toString());
        }
        // the bundled categories: WhatsApp communication, Calculator tools, Clash of Clans games
        assertEquals("All apps", tabs.get(0));
        // Only the first tab's place is fixed; the others may come in any order, and the list
        // becomes the failure message.
        assertTrue(tabs.toString(), tabs.containsAll(Arrays.asList("Communication", "Tools", "Games")));
    }

    @Test
    public void gameFlowSwitchesAddTheGamePageAfterAllApps() {
        // Both the remote config and the user switch are needed here.
        DefaultPrefManager.sInstance.enableGameFlowRemoteConfig(true);
        DefaultPrefManager.sInstance.openGameFlowSwitch(true);
        DrawerHost.settle();
        CustomViewPager pager = DrawerHost.find(drawer, CustomViewPager.class).get(0);
        AllAppsPagerAdapter pages = (AllAppsPagerAdapter) pager.getAdapter();
        // Index 0 stays All apps, and the game page follows at index 1.
        assertTrue(pages.items.get(1) instanceof SimpleCategoryVO);
        assertEquals(-2, pages.items.get(1).getCateId());
    }

    @Test
    public void aColourShowsOnlyItsAppsInAReversedGrid() {
        DefaultPrefManager.sInstance.setAllAppsGroupAppsSwitch(false);
        DefaultPrefManager.sInstance.setAllAppsColorFilterSwitch(true);
        DrawerHost.settle();
        open();
        AllAppsCategoryController apps = drawer.getAlphabeticalAppsList();
        // Gives one app colour type 3 and the other three type 6, so filtering by 3 leaves a
        // single app.
        for (AppInfo app : apps.apps) {
            AppDataStorage.INSTANCE.updateValue(app.getComponentKey(), "icon_color_type",
                    app.getTitle().equals("WhatsApp") ? 3 : 6);
        }
        drawer.searchBarContainerView.selectColorType(apps, 3, false);
        assertEquals(Arrays.asList("WhatsApp"), titles(apps.appsByAZ));
        RecyclerView grid = drawer.allAppsContentView.getCurrentRecyclerView();
        // While a colour is picked the grid lays out reversed.
        assertTrue(((GridLayoutManager) grid.getLayoutManager()).getReverseLayout());

        drawer.searchBarContainerView.selectAllColors(apps, false);
        // Picking all colours brings back all four apps.
        assertEquals(4, apps.appsByAZ.size());
    }

    @Test
    public void letterPreferenceSwapsTheFastScrollBar() {
        DefaultPrefManager.sInstance.setAllAppsGroupAppsSwitch(false);
        DrawerHost.settle();
        open();
        AllAppsRecyclerView grid = drawer.allAppsContentView.getCurrentRecyclerView();
        // The preference changes the grid already shown; settle lets the scroll bar swap happen.
        ViewUtils.setLetterFastScrollBar(true);
        DrawerHost.settle();
        assertTrue(grid.getScrollBar() instanceof LetterIndexBar);
        ViewUtils.setLetterFastScrollBar(false);
        DrawerHost.settle();
        assertTrue(grid.getScrollBar() instanceof DefaultFastScrollBar);
    }

    /**
     * Draws the guide as the screen does with its privacy box unchecked, then checked by a tap: each time the box
     * shows colours other than its page's, and the two differ. Answers the page's colour.
     */
    private int privacyBoxShowsOnItsPage(BranchSearchGuide guide) {
        // The guide's background must be a ColorDrawable, or the cast throws; its colour is the
        // page colour dropped from the box's pixels.
        int page = ((ColorDrawable) guide.getBackground()).getColor();
        List<Set<Integer>> states = new ArrayList<>();
        for (int tap = 0; tap < 2; tap++) {
            // Drawn afresh on each pass, since the tap at the end of the pass changes the box.
            Bitmap drawn = Bitmap.createBitmap(guide.getWidth(), guide.getHeight(), Bitmap.Config.ARGB_8888);
            guide.draw(new Canvas(drawn));
            View box = guide.getPrivacyCheckBox();
            Set<Integer> colours = new HashSet<>();
            // The box's bounds are in its parent's coordinates, so they address the right pixels
            // only when that parent's origin is the guide's.
            for (int x = box.getLeft(); x < box.getRight(); x++) {
                for (int y = box.getTop(); y < box.getBottom(); y++) {
                    colours.add(drawn.getPixel(x, y));
                }
            }
            // With the page colour removed only the box's own colours remain; an empty set means
            // the box drew nothing that stands out from the page.
            colours.remove(page);
            assertFalse(colours.isEmpty());
            states.add(colours);
            // The first pass samples the box unchecked and this tap checks it for the second pass.
            DrawerHost.tap(launcher, box);
        }
        // Checked and unchecked must draw different colour sets.
        assertFalse(states.get(0).equals(states.get(1)));
        return page;
    }

    /** The search guide's privacy box shows unchecked and checked on its white page and, after the dark drawer is picked, on its dark one. */
    @Test
    public void firstOpeningShowsTheSearchGuideAndTheSecondPointsTheDragGuideAtTheFirstIconOnce() {
        open();
        // A first opening shows the search guide and no drag guide yet.
        assertEquals(1, DrawerHost.find(drawer, BranchSearchGuide.class).size());
        assertTrue(DrawerHost.find(drawer, TapTargetView.class).isEmpty());
        int lightPage = privacyBoxShowsOnItsPage(DrawerHost.find(drawer, BranchSearchGuide.class).get(0));
        DrawerHost.back(launcher);
        // BACK removes the search guide along with the drawer.
        assertTrue(DrawerHost.find(drawer, BranchSearchGuide.class).isEmpty());
        open();
        // The second opening shows the drag guide once.
        assertEquals(1, DrawerHost.find(drawer, TapTargetView.class).size());
        DrawerHost.back(launcher);
        open();
        // A third opening shows no drag guide.
        assertTrue(DrawerHost.find(drawer, TapTargetView.class).isEmpty());
        DrawerHost.back(launcher);

        // the dark drawer picked in Home settings: a day later the guide shows again, on a dark page
        pickDrawerBackground(1);
        // 25 × 3,600,000 ms is 25 hours, more than a day before now, so the next opening shows the
        // guide again.
        CommercialPreference.sInstance.setBranchSearchGuideShowTime(System.currentTimeMillis() - 25 * 3600000L);
        open();
        assertNotEquals(lightPage, privacyBoxShowsOnItsPage(DrawerHost.find(drawer, BranchSearchGuide.class).get(0)));
        // back to the light drawer that the other tests start in
        DrawerHost.back(launcher);
        // Restores the light drawer so the launcher ends as the other tests expect it.
        pickDrawerBackground(0);
    }

    /** Picks the drawer's background (0 light, 1 dark) in Home settings by taps; the launcher starts again in it. */
    private void pickDrawerBackground(int option) {
        // A new settings activity; its drawer background row is found by the title shown on it.
        HomeSettingsActivity settings = Robolectric.buildActivity(HomeSettingsActivity.class).setup().get();
        String title = settings.getString(R.string.drawer_background);
        DrawerHost.tap(settings, DrawerHost.find(settings.getWindow().getDecorView(), TextView.class).stream()
                .filter(row -> row.getText().toString().equals(title)).findFirst().get());
        RecyclerView modes = settings.findViewById(R.id.color_recycler_view);
        // The option is the adapter position in the colour list: 0 light, 1 dark.
        DrawerHost.tap(settings, modes.findViewHolderForAdapterPosition(option).itemView);
        DrawerHost.tap(settings, settings.findViewById(R.id.btn_ok));
        // The choice restarts the launcher, so the fields take the new one from MainApplication.
        launcher = MainApplication.getLauncher();
        drawer = launcher.allAppsContainer;
    }

    @Test
    public void anAppAddedJoinsTheListsAndARemovedOneLeavesThem() {
        LauncherApps apps = launcher.getSystemService(LauncherApps.class);
        // The package is installed first and then announced, so the launcher finds it when it
        // reloads.
        ModelTestApps.install("com.android.deskclock", "com.android.deskclock.DeskClock", "Clock");
        shadowOf(apps).notifyPackageAdded("com.android.deskclock");
        // The package goes from the package manager before its removal is announced, so the reload
        // no longer finds it.
        shadowOf(launcher.getPackageManager()).removePackage("com.google.android.apps.maps");
        shadowOf(apps).notifyPackageRemoved("com.google.android.apps.maps");
        DrawerHost.settle();
        open();
        // each tab's apps by category id: all apps, communication, tools, games (Maps' tab left with it)
        Map<Integer, List<String>> tabs = new LinkedHashMap<>();
        CustomViewPager pager = DrawerHost.find(drawer, CustomViewPager.class).get(0);
        for (CategoryVO tab : ((AllAppsPagerAdapter) pager.getAdapter()).items) {
            tabs.put(tab.getCateId(), titles(((AllAppsCategoryVO) tab).dataSource.appsByAZ));
        }
        // Clock sorts between Clash of Clans and WhatsApp in all apps and joins Calculator's tab;
        // Maps is gone from all apps.
        assertEquals("{-101=[Calculator, Clash of Clans, Clock, WhatsApp], 1=[WhatsApp], 4=[Calculator, Clock], "
                + "7=[Clash of Clans]}", tabs.toString());
    }
}
