/*
 * Tests DefaultGameRepository against a local server that answers the game request through
 * GameSdkHandler. lastRefresh writes the refresh time and expiry times the repository reads, so
 * each token test sets how old and how close to expiry the token is. The other tests fetch the
 * game list, check that it is then cached, and check that without a network the fetch fails and
 * nothing is cached.
 */
package com.mi.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;

import com.mi.game.account.DefaultGameRepository;
import com.mi.game.gamedata.GameInfo;
import com.mi.game.util.SpHelper;

import io.reactivex.observers.TestObserver;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.GameSdkHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameRepositoryTest {
    private DefaultGameRepository repository;

    @Before
    public void setUp() throws Exception {
        StandInServer.start().register(GameSdkHandler.HOST, GameSdkHandler.GET_GAME, new GameSdkHandler());
        repository = new DefaultGameRepository(RuntimeEnvironment.getApplication());
    }

    /**
     * The last refresh is stored in milliseconds before now, while both expiry times are stored in
     * seconds from now: with 60_000 and 3600, the token was refreshed one minute ago and has an
     * hour left.
     */
    private static void lastRefresh(long millisAgo, long expiresInSeconds) {
        long now = System.currentTimeMillis();
        SpHelper.putLong("KEY_LAST_REFRESH_TOKEN_TIME", now - millisAgo);
        SpHelper.putLong("key_user_token_expire_time", now / 1000 + expiresInSeconds);
        SpHelper.putLong("cmcp-expire-time", now / 1000 + expiresInSeconds);
    }

    @Test
    public void tokenIsKeptUntilHalfItsLifetimeHasPassed() {
        // One minute old with an hour to go is well under half of its lifetime, so refreshToken
        // emits true without a new request.
        lastRefresh(60_000L, 3600L);

        assertTrue(repository.refreshToken().blockingFirst());
    }

    @Test
    public void dueTokenRequestIsRefusedForItsBlankHeaderName() {
        // Refreshed an hour ago with only 60 s left, the token is due, and the test expects the
        // refresh to fail with an IllegalArgumentException reading "name is empty".
        lastRefresh(3_600_000L, 60L);

        TestObserver<Boolean> observer = repository.refreshToken().test();

        observer.assertError(e -> e instanceof IllegalArgumentException && "name is empty".equals(e.getMessage()));
        // After the failed refresh, no token is cached.
        assertEquals("", SpHelper.getString("key_biz_token_cache", ""));
    }

    @Test
    public void remoteGamesComeFromTheGatewayAndAreSaved() throws Exception {
        assertTrue(repository.getCachedGames().blockingFirst().isEmpty());

        // The ten-second timeout makes a hung request fail the test instead of blocking it.
        List<GameInfo> games = repository.getRemoteGames().timeout(10, TimeUnit.SECONDS).blockingFirst();

        assertEquals(5, games.size());
        assertEquals("sky_jump", games.get(0).getGameId());
        assertEquals("https://h5.games.example/word_hunt/index.html?region=oversea&platform=cm_api&appid=",
                games.get(3).getH5Game().getH5_game_url());
        // The fetched list is saved, so the cache returns it on the next read.
        assertEquals(games, repository.getCachedGames().blockingFirst());
    }

    @Test
    public void withoutNetworkTheGameListFails() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);

        // With no active network the fetch errors with NetworkErrorException, and the cache stays
        // empty.
        repository.getRemoteGames().test().assertError(NetworkErrorException.class);
        assertTrue(repository.getCachedGames().blockingFirst().isEmpty());
    }
}
