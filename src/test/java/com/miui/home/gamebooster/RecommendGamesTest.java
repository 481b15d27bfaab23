/*
 * Checks that the recommended games reach the client encrypted and decrypt to the expected list.
 * It registers a GameCenterHandler, keyed by the app's secret_key string, for the recommend path
 * on a local server, then initialises the game-center context. It fetches through the banner
 * service's client and decrypts the data with the response head's time. The first list's game
 * entries are then checked.
 */
package com.miui.home.gamebooster;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.miui.home.R;
import com.miui.home.gamebooster.http.ApiClient;
import com.miui.home.gamebooster.http.ResponseParser;
import com.miui.home.gamebooster.http.Result;
import com.miui.home.gamebooster.prefs.GameCenterContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameCenterHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendGamesTest {

    @Test
    public void recommendedGamesArriveEncryptedAndDecryptToTheGameList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The handler is registered before any request is built, so the client's first request
        // already meets it.
        StandInServer.start().register(GameCenterHandler.HOST, GameCenterHandler.RECOMMEND,
                new GameCenterHandler(app.getString(R.string.secret_key)));
        // as SearchRecommendManager starts and requests them
        GameCenterContext.init(app);
        // blockingFirst waits for the first emitted Result, so the assertions below run on a
        // completed response.
        Result result = ApiClient.BannerService.getInstance()
                .api.fetchRecommendGames(ResponseParser.buildRequestParams()).blockingFirst();

        // The decrypted text is a JSON array of lists.
        JSONArray lists = new JSONArray(ResponseParser.decrypt(result.getHead().getTime(), result.getData()));
        // Each list's gameList is itself a JSON string, so it is parsed a second time.
        JSONArray games = new JSONArray(lists.getJSONObject(0).getString("gameList"));
        assertEquals(5, games.length());
        JSONObject first = games.getJSONObject(0);
        assertEquals("Sky Jump", first.getString("title"));
        assertEquals("https://h5.games.example/sky_jump/index.html?region=oversea", first.getString("url"));
    }
}
