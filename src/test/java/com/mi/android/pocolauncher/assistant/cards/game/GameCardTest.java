/*
 * Exercises the game card and the screens it opens under Robolectric, with a GameSdkHandler
 * registered on StandInServer for the get-game path. Tests bind the card through CardHost, wait
 * for its list, and follow taps through the chain of started activities. A game goes to
 * MiddleActivity, which starts GameActivity with a serialized GameInfo whose url its WebView
 * loads, and the last row opens GameListActivity. Other tests answer with two games, cut the
 * network, or seed token times through SpHelper so that Play goes ahead. The app field holds the
 * application whose shadow records every started activity.
 */
package com.mi.android.pocolauncher.assistant.cards.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.CardHost;
import com.mi.android.pocolauncher.assistant.cards.game.ui.activity.GameActivity;
import com.mi.android.pocolauncher.assistant.cards.game.ui.activity.GameListActivity;
import com.mi.android.pocolauncher.assistant.cards.game.ui.activity.MiddleActivity;
import com.mi.android.pocolauncher.assistant.cards.game.ui.view.GameCard;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.game.account.DefaultGameRepository;
import com.mi.game.gamedata.GameInfo;
import com.mi.game.util.SpHelper;
import com.miui.home.launcher.DrawerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.GameSdkHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameCardTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Registered before any card binds, so the card's first fetch already has a handler to
        // answer it.
        StandInServer.start().register(GameSdkHandler.HOST, GameSdkHandler.GET_GAME, new GameSdkHandler());
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the text of the given view id from each laid-out child, in child order; a child
     * without a TextView of that id throws.
     */
    private static List<String> titles(RecyclerView list, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return titles;
    }

    /**
     * Takes the expected activity class and, like the cricket test's helper, consumes one recorded
     * start per call.
     */
    private Intent started(Class<?> activity) throws Exception {
        Intent[] intent = new Intent[1];
        CardHost.idleUntil(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    @Test
    public void theCardShowsThreeGamesAndMoreAndAGameOpensInItsPage() throws Exception {
        GameCard card = CardHost.bind("key_game");
        RecyclerView games = card.findViewById(R.id.game_list);
        // Polls until the titles, read in order, are the three games followed by More.
        CardHost.idleUntil(() -> titles(games, R.id.game_title).equals(
                Arrays.asList("Sky Jump", "Fruit Cut", "Brick Break", "More")));

        DrawerHost.tap(CardHost.activity, games.getChildAt(0));
        // Robolectric does not launch started activities on its own, so MiddleActivity is built
        // from the recorded intent, and only then does it start GameActivity.
        Intent middle = started(MiddleActivity.class);
        Robolectric.buildActivity(MiddleActivity.class, middle).setup();
        Intent page = started(GameActivity.class);
        // The GameInfo arrives serialized under gameInfo, and its H5 game url is the one the
        // WebView must have loaded last.
        GameInfo game = (GameInfo) page.getSerializableExtra("gameInfo");
        Activity gameActivity = Robolectric.buildActivity(GameActivity.class, page).setup().get();
        WebView web = gameActivity.findViewById(R.id.web_view);
        assertEquals(game.getH5Game().getH5_game_url(), shadowOf(web).getLastLoadedUrl());
        // getJavascriptInterface returns the object added under the name GameJs, which shows that
        // the page is given its bridge.
        assertNotNull(shadowOf(web).getJavascriptInterface("GameJs"));

        // The fourth child is the More row, which opens the full list.
        DrawerHost.tap(CardHost.activity, games.getChildAt(3));
        started(GameListActivity.class);
    }

    @Test
    public void withTwoGamesOnTheServerTheCardShowsBoth() throws Exception {
        // Answers with the first two entries of games.json inside the same envelope with ret 0, so
        // the card gets a successful reply with a short list.
        StandInServer.start().register(GameSdkHandler.HOST, GameSdkHandler.GET_GAME, exchange -> {
            JsonArray games = new JsonParser().parse(StandInServer.dataText("games.json")).getAsJsonArray();
            JsonArray two = new JsonArray();
            two.add(games.get(0));
            two.add(games.get(1));
            StandInServer.sendJson(exchange, 200, "{\"resp_common\":{\"ret\":0,\"msg\":\"ok\"},"
                    + "\"game_config\":{\"game_lists\":" + two + "}}");
        });
        // a first run: the game prefs of this app, with no game list kept from before
        new DefaultGameRepository(app);
        GameCard card = CardHost.bind("key_game");
        RecyclerView games = card.findViewById(R.id.game_list);
        // With two games from the server the card still shows at least three rows. The check asks
        // only that the first two are these games and the last is More, so any row between them is
        // left open.
        CardHost.idleUntil(() -> {
            List<String> titles = titles(games, R.id.game_title);
            return titles.size() >= 3 && titles.subList(0, 2).equals(Arrays.asList("Sky Jump", "Fruit Cut"))
                    && "More".equals(titles.get(titles.size() - 1));
        });
    }

    @Test
    public void offlineTheCardTellsSo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut before binding, so the card's first load already sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GameCard card = CardHost.bind("key_game");
        TextView error = card.findViewById(R.id.error_text);
        // isShown is true only when the view and all of its ancestors are visible and attached, so
        // this waits until the error text is really on screen.
        CardHost.idleUntil(() -> error.isShown());
        assertEquals(app.getString(R.string.ms_network_unavaliable), error.getText().toString());
    }

    /**
     * The tall screen qualifier lets all three groups be laid out as RecyclerView children,
     * because a RecyclerView only creates children for rows that fit.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    public void theGameListShowsTheGroupsAndPlayOpensTheGameOnceTheTokenIsValid() throws Exception {
        AssistHolderController.getInstance().context = app;
        // Fetches the games up front and blocks on the first emission, failing after 10 s, so the
        // fetch has finished before the list screen is built.
        new DefaultGameRepository(app).getRemoteGames().timeout(10, TimeUnit.SECONDS).blockingFirst();
        // a token refreshed a minute ago, valid for an hour
        long now = System.currentTimeMillis();
        // The refresh time is stored in milliseconds and the two expiry times in seconds, so now /
        // 1000 + 3600 is one hour ahead. For example, now = 1,700,000,000,000 ms gives
        // 1,700,003,600 s.
        SpHelper.putLong("KEY_LAST_REFRESH_TOKEN_TIME", now - 60_000L);
        SpHelper.putLong("key_user_token_expire_time", now / 1000 + 3600);
        SpHelper.putLong("cmcp-expire-time", now / 1000 + 3600);

        Activity list = Robolectric.buildActivity(GameListActivity.class).setup().get();
        RecyclerView groups = list.findViewById(R.id.recycler_view);
        CardHost.idleUntil(() -> groups.getChildCount() == 3);
        // The titles of the three groups are read from the outer list, and each group holds its
        // own inner list of games.
        assertEquals(Arrays.asList("Hot games", "New games", "More games"), titles(groups, R.id.txt_title));
        RecyclerView hot = groups.getChildAt(0).findViewById(R.id.game_item_recycle_view);
        assertEquals(Arrays.asList("Sky Jump", "Fruit Cut"), titles(hot, R.id.game_title));

        RecyclerView more = groups.getChildAt(2).findViewById(R.id.game_item_recycle_view);
        // The first game in the third group's inner list is tapped through its Play button, and
        // its GameInfo reaches MiddleActivity with the id kart_rush.
        View kartRush = more.getChildAt(0);
        assertEquals("Kart Rush", ((TextView) kartRush.findViewById(R.id.txt_title)).getText().toString());
        DrawerHost.tap(list, kartRush.findViewById(R.id.btn_play));
        Intent middle = started(MiddleActivity.class);
        assertEquals("kart_rush", ((GameInfo) middle.getSerializableExtra("gameInfo")).getGameId());
    }
}
