/*
 * Drives the launcher to its drawer's game-flow page through DrawerHost and checks the feed
 * answered by GameCenterHandler: which cards are kept and in what order, the presenter picked for
 * each, failure with tap-to-retry, the refresh clock in BannerSettings, and where taps on games
 * lead. feedPage opens the page and waits for the load, await polls the loading view, and card
 * reads one adapter item. Analytics.events is cleared before every test so event checks see only
 * that test's events.
 */
package com.miui.home.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mi.globallauncher.CommercialPreference;
import com.miui.home.R;
import com.miui.home.gamebooster.adapter.BaseModel;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.CardItem;
import com.miui.home.gamebooster.bean.GameListItem;
import com.miui.home.gamebooster.prefs.BannerSettings;
import com.miui.home.gamebooster.presenter.BannerPresenter;
import com.miui.home.gamebooster.presenter.BigPost;
import com.miui.home.gamebooster.presenter.H5TorrentList;
import com.miui.home.gamebooster.presenter.H5TwoRowList;
import com.miui.home.gamebooster.presenter.PureImage;
import com.miui.home.gamebooster.presenter.PureTitle;
import com.miui.home.gamebooster.presenter.UserGuide;
import com.miui.home.gamebooster.presenter.VerticalList;
import com.miui.home.gamebooster.view.GameItemView;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.WebViewActivity;
import com.miui.home.launcher.allapps.GameFlowViewContainer;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.xiaomi.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.GameCenterHandler;
import standin.StandInServer;

/** The drawer's game page on an ordinary device (a tall phone, where four rows show), the feed from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w360dp-h800dp-xhdpi")
public class GameFeedTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by feedPage; tests tap views in it and read the activities it starts.
     */
    private Launcher launcher;

    @Before
    public void setUp() {
        com.mi.launcher.analytics.AnalyticsTracker.init(app, "IN", "model", "1", "uuid");
        Analytics.events.clear();
    }

    private void serve(String secretKey) throws Exception {
        // Each call registers a new handler with the given key; the retry tests call it again with
        // the right key before tapping.
        StandInServer.start().register(GameCenterHandler.HOST, GameCenterHandler.BANNERS, new GameCenterHandler(secretKey));
    }

    /**
     * The drawer's game-flow page, loaded: the launcher started, the game page switched on (from the
     * config server and in the settings), the drawer opened.
     */
    private GameFlowViewContainer feedPage() throws Exception {
        launcher = DrawerHost.start();
        // The remote switch and the user's setting are both turned on before settle, so the drawer
        // is built with the game page.
        DefaultPrefManager.sInstance.enableGameFlowRemoteConfig(true);
        DefaultPrefManager.sInstance.openGameFlowSwitch(true);
        DrawerHost.settle();
        // past the search guide a new user finds over the drawer
        CommercialPreference.sInstance.setShouldShownBranchSearchGuide(false);
        DrawerHost.tap(launcher, launcher.findViewById(R.id.page_indicator));
        DrawerHost.settle();
        // the game tab next to All apps tapped; frames go by while the pager moves to its page
        DrawerHost.tap(launcher, DrawerHost.find(launcher.allAppsContainer, SimplePagerTitleView.class).get(1));
        // Each of the 40 rounds advances the main looper by 16 ms, 640 ms in all, and draws the
        // decor view into a bitmap of the window's size, so layout and the pager's scroll run as
        // they would on screen.
        View window = launcher.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            window.draw(canvas);
        }
        // The first GameFlowViewContainer found under allAppsContainer is the game page.
        GameFlowViewContainer page = DrawerHost.find(launcher.allAppsContainer, GameFlowViewContainer.class).get(0);
        await(page);
        return page;
    }

    /**
     * Polls up to 1000 times, sleeping 10 ms and running the main looper each time, about 10
     * seconds at most; it returns quietly if loading stays visible, leaving the caller's
     * assertions to catch that.
     */
    static void await(GameFlowViewContainer page) throws InterruptedException {
        View loading = page.findViewById(R.id.game_flow_loading);
        for (int i = 0; i < 1000 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Casts the adapter item at the position to CardItem.
     */
    private static CardItem card(GameFlowViewContainer page, int position) {
        return (CardItem) page.adapter.mItems.get(position);
    }

    @Test
    public void feedShowsTheHeaderFirstAndOnePresenterPerValidCard() throws Exception {
        serve(app.getString(R.string.secret_key));
        GameFlowViewContainer page = feedPage();

        List<Integer> types = new ArrayList<>();
        List<Class<?>> presenters = new ArrayList<>();
        for (BaseModel item : page.adapter.mItems) {
            types.add(((CardItem) item).bean.type);
            presenters.add(((CardItem) item).getCardUpdate().getClass());
        }
        // cards of type 7 (no presenter) and an empty list are dropped; 5 H5 games take two rows
        assertEquals(List.of(0, 9, 8, 2, 3, 5), types);
        // One presenter per kept card, in the same order as the types above.
        assertEquals(List.of(UserGuide.class, PureTitle.class, H5TwoRowList.class, VerticalList.class, BigPost.class,
                PureImage.class), presenters);
        // isFirst is set only on the first kept card and isLast on the sixth.
        assertTrue(card(page, 0).bean.isFirst && card(page, 5).bean.isLast);
        // getView with no view to reuse builds a fresh row for position 1, the PureTitle card.
        View titleRow = page.adapter.getView(1, null, page.listView);
        assertEquals("Popular now", ((TextView) titleRow.findViewById(R.id.title)).getText().toString());
        // Game_result is reported once the feed has loaded.
        assertTrue(Analytics.events.toString().contains("Game_result"));

        // A type-8 card with 17 games gets H5TorrentList, while the feed's type-8 card with five
        // games got H5TwoRowList, so the presenter depends on the list size.
        BannerCardBean many = new BannerCardBean(8);
        for (int i = 0; i < 17; i++) {
            // Items built from a null JSONObject; only their count matters here.
            many.gameList.add(new GameListItem((JSONObject) null));
        }
        assertSame(H5TorrentList.class, BannerPresenter.getPresenter(many, 8).getClass());

        // loaded now, so the drawer rebinds; a region change makes it fetch again, without a second header
        assertTrue(System.currentTimeMillis() - BannerSettings.getLastRefreshTime() < BannerSettings.REFRESH_INTERVAL);
        BannerSettings.onRegionChanged();
        // onRegionChanged moves the last refresh time back by more than REFRESH_INTERVAL, so the
        // next load fetches again.
        assertTrue(System.currentTimeMillis() - BannerSettings.getLastRefreshTime() > BannerSettings.REFRESH_INTERVAL);
        page.presenter.bannerPresenter.load();
        await(page);
        // After the reload the first card is type 9, with no second type-0 header.
        assertEquals(9, card(page, 0).bean.type);
    }

    @Test
    public void aFeedThatCannotBeReadShowsLoadFailedAndATapRetries() throws Exception {
        // A key other than R.string.secret_key leaves the feed unread, so the page shows
        // gbg_load_failed and has no items.
        serve("NOT_THE_APP_KEY!");
        GameFlowViewContainer page = feedPage();
        TextView error = page.findViewById(R.id.game_flow_error);

        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.gbg_load_failed), error.getText().toString());
        assertTrue(page.adapter.mItems.isEmpty());

        serve(app.getString(R.string.secret_key));
        // With the right key served, a tap on the error text loads again: the text goes GONE and
        // all six items arrive.
        DrawerHost.tap(launcher, error);
        await(page);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(6, page.adapter.mItems.size());
    }

    @Test
    public void aServerErrorShowsLoadFailedAndATapLoadsTheFeed() throws Exception {
        // The first load gets a 500 answer, which shows the same error text.
        StandInServer.start().register(GameCenterHandler.HOST, GameCenterHandler.BANNERS,
                exchange -> StandInServer.sendJson(exchange, 500, "{}"));
        GameFlowViewContainer page = feedPage();
        TextView error = page.findViewById(R.id.game_flow_error);
        assertEquals(View.VISIBLE, error.getVisibility());

        serve(app.getString(R.string.secret_key));
        DrawerHost.tap(launcher, error);
        await(page);
        assertEquals(6, page.adapter.mItems.size());
    }

    @Test
    public void aTapOpensWebGamesInTheAppAndOtherLinksInTheirApp() throws Exception {
        serve(app.getString(R.string.secret_key));
        GameFlowViewContainer page = feedPage();

        // The list sits at its top on this tall screen, so child 2 is the H5 two-row card; its
        // first game is the first child of the first row in game_rows.
        View h5Row = page.listView.getChildAt(2);
        GameItemView firstGame = (GameItemView) ((ViewGroup) ((ViewGroup) h5Row.findViewById(R.id.game_rows)).getChildAt(0)).getChildAt(0);
        DrawerHost.tap(launcher, firstGame);
        // A web game opens WebViewActivity with its page address and name as the extra_url and
        // extra_title extras.
        Intent web = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.games.example/sky_jump/index.html", web.getStringExtra("extra_url"));
        assertEquals("Sky Jump", web.getStringExtra("extra_title"));

        // Child 3 is the VerticalList card; its first item opens a market details link for its
        // package.
        DrawerHost.tap(launcher, page.listView.getChildAt(3).findViewById(R.id.gameItemView01));
        Intent market = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals("market://details?id=com.example.deepsea", market.getDataString());

        String events = Analytics.events.toString();
        // Both taps are reported: Click_h5_page for the web game and Click_game_page for the
        // listed game.
        assertTrue(events.contains("Click_h5_page") && events.contains("Click_game_page"));
    }
}
