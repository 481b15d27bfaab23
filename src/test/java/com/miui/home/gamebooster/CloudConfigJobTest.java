/*
 * Tests CloudConfigJobService under MainApplication: the daily job is already pending when a test
 * begins, and one run fetches the config answered by GameConfigHandler and turns on the game-flow
 * and search-mask-recommend switches. run() starts the service and polls until it reports the job
 * finished, returning the shadow so each test can check whether a reschedule was asked for.
 * Successful answers leave both switches on and need no reschedule; a 500 answer asks for one.
 */
package com.miui.home.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.text.format.DateUtils;

import com.mi.globallauncher.CommercialPreference;
import com.miui.home.gamebooster.config.CloudConfigJobService;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowLooper;

import standin.GameConfigHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CloudConfigJobTest {

    /**
     * onStartJob must return true, meaning the work goes on after the call; the loop then sleeps
     * 10 ms and runs the main looper until the job finishes, up to 1000 rounds, about 10 seconds,
     * before the final assertion fails.
     */
    private static ShadowJobService run() throws InterruptedException {
        CloudConfigJobService service = Robolectric.setupService(CloudConfigJobService.class);
        ShadowJobService shadow = Shadows.shadowOf(service);
        assertTrue(service.onStartJob(null));
        for (int i = 0; i < 1000 && !shadow.getIsJobFinished(); i++) {
            Thread.sleep(10);
            // Running the main looper lets work posted back to the main thread complete.
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadow.getIsJobFinished());
        return shadow;
    }

    @Test
    public void theStartSchedulesTheDailyJobAndItsRunSetsBothSwitchesFromTheSignedConfig() throws Exception {
        StandInServer.start().registerRoot(GameConfigHandler.HOST, GameConfigHandler.PATH, new GameConfigHandler());
        // The job is looked up by the id it is scheduled under.
        JobInfo job = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getPendingJob(3);
        assertEquals(CloudConfigJobService.class.getName(), job.getService().getClassName());
        // One day, 86,400,000 ms, between runs.
        assertEquals(DateUtils.DAY_IN_MILLIS, job.getIntervalMillis());
        // Both switches start off, so finding them on afterwards shows the run set them.
        DefaultPrefManager.sInstance.enableGameFlowRemoteConfig(false);
        CommercialPreference.sInstance.enableSearchMaskRecommendConfig(false);

        assertFalse(run().getIsRescheduleNeeded());
        // the game page's item comes first: the search item no longer turns it off
        assertTrue(DefaultPrefManager.sInstance.isGameFlowRemoteConfigEnabled());
        assertTrue(CommercialPreference.sInstance.isSearchMaskRecommendConfigEnabled());
    }

    @Test
    public void aGamePageSwitchWithoutATimeStillSetsBothSwitches() throws Exception {
        // Here the items carry only a switch name, and both switches still end up on.
        StandInServer.start().registerRoot(GameConfigHandler.HOST, GameConfigHandler.PATH,
                exchange -> StandInServer.sendJson(exchange, 200, "{\"head\":{\"time\":1},\"data\":{\"app_id\":\"1\",\"count\":2,"
                        + "\"list\":[{\"cid\":\"game_page_switch\",\"content\":{\"switch\":\"enable_game_page\"}},"
                        + "{\"cid\":\"search_page_recommend_switch\",\"content\":{\"switch\":\"enable_search_page_recommend\"}}]}}"));
        DefaultPrefManager.sInstance.enableGameFlowRemoteConfig(false);
        CommercialPreference.sInstance.enableSearchMaskRecommendConfig(false);

        assertFalse(run().getIsRescheduleNeeded());
        assertTrue(DefaultPrefManager.sInstance.isGameFlowRemoteConfigEnabled());
        assertTrue(CommercialPreference.sInstance.isSearchMaskRecommendConfigEnabled());
    }

    @Test
    public void aFailedRequestAsksForARetry() throws Exception {
        StandInServer.start().registerRoot(GameConfigHandler.HOST, GameConfigHandler.PATH,
                exchange -> StandInServer.sendJson(exchange, 500, "{}"));

        // A 500 answer makes the job finish with a reschedule requested.
        assertTrue(run().getIsRescheduleNeeded());
    }
}
