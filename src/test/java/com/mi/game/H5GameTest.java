/*
 * Checks three parts of the H5 games: how H5Game rewrites a game url, what GameJsInterface hands a
 * page from the stored session, and which PageCallback states MyWebViewClient reports for a run of
 * page events. setUp registers the game handler on a local server and builds a
 * DefaultGameRepository for the setup its constructor does; the instance itself is not kept. The
 * web view client test changes connectivity only after its first page events, so the same finish
 * event is seen both online and offline.
 */
package com.mi.game;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mi.game.account.DefaultGameRepository;
import com.mi.game.gamedata.H5Game;
import com.mi.game.util.SpHelper;
import com.mi.game.webview.GameJsInterface;
import com.mi.game.webview.MyWebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.GameSdkHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class H5GameTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start().register(GameSdkHandler.HOST, GameSdkHandler.GET_GAME, new GameSdkHandler());
        app = RuntimeEnvironment.getApplication();
        new DefaultGameRepository(app);
    }

    private static H5Game game(String url) {
        // Only the url varies; every other constructor argument is fixed, because the url tests
        // look only at getH5_game_url.
        return new H5Game(url, "1", "", "1", "", 1, "");
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET with no redirect, no gesture and no headers, the least a
        // WebResourceRequest needs for onReceivedError.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    @Test
    public void gameUrlGetsTheRegionThePlatformAndTheAppId() {
        // An existing region parameter is replaced by region=oversea, followed by the platform and
        // appid parameters.
        assertEquals("https://h5.example/a/index.html?region=oversea&platform=cm_api&appid=",
                game("https://h5.example/a/index.html?region=cn").getH5_game_url());
        // Other query parameters are kept and the new ones are appended after them with &.
        assertEquals("https://h5.example/b/index.html?v=2&region=oversea&platform=cm_api&appid=",
                game("https://h5.example/b/index.html?v=2").getH5_game_url());
        // A url with no query gets one started with ?.
        assertEquals("https://h5.example/c?region=oversea&platform=cm_api&appid=",
                game("https://h5.example/c").getH5_game_url());
    }

    @Test
    public void javascriptBridgeAnswersTheStoredSession() {
        SpHelper.putString("", "game-token-1");
        // The user id is stored as a long and the bridge returns it as the string "42".
        SpHelper.putLong("key_user_id_cache", 42L);
        GameJsInterface js = new GameJsInterface();

        assertEquals("game-token-1", js.getGameToken());
        assertEquals("42", js.getUID());
        assertEquals("", js.getAppID());
    }

    @Test
    public void webViewClientTellsThePageStates() {
        List<String> states = new ArrayList<>();
        MyWebViewClient client = new MyWebViewClient(new MyWebViewClient.PageCallback() {
            @Override
            public void onNoNetwork() {
                states.add("no network");
            }

            @Override
            public void onPageLoaded() {
                states.add("loaded");
            }

            @Override
            public void onPageError() {
                states.add("error");
            }

            @Override
            public void onPageStarted2() {
                states.add("started");
            }
        });
        // A real WebView from the application, needed only as the argument to the client's
        // callbacks.
        WebView webView = new WebView(app);
        String url = "https://h5.example/a/index.html";

        client.onPageStarted(webView, url, null);
        // Start then finish with no error in between reports started and then loaded.
        client.onPageFinished(webView, url);
        client.onPageStarted(webView, url, null);
        // The host lookup error is reported as error while the network is still up.
        client.onReceivedError(webView, request(url), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        });
        client.onPageFinished(webView, url);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next finish is reported as no network instead of loaded.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        client.onPageFinished(webView, url);

        // an error page is not reported as loaded
        assertEquals(List.of("started", "loaded", "started", "error", "no network"), states);
    }
}
