/*
 * Checks two paths by which remote configuration reaches the launcher's flags. The first enables,
 * initializes and fetches CommercialRemoteConfig, then checks that flags preset to false read true
 * afterwards and that the user switch drives isBranchOpen and its change listener. The second
 * schedules ConfigSyncJobService's periodic jobs and checks that stopping the job still leads to
 * one fetch result.
 */
package com.mi.globallauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.globallauncher.config.CommercialRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteFlagsTest {
    /**
     * Starts at 0 in each test, since JUnit makes a new instance per test method; each
     * CommercialConfigListener callback adds one.
     */
    private int results;

    @Before
    public void setUp() {
        // as LauncherApplication.onCreate, before the commercial preferences are read
        CommercialBootstrap.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void fetchedFlagsReachSearchAndTheUserSwitchGatesIt() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        // Preset to false so that reading true after the fetch shows the fetch set them.
        CommercialPreference.sInstance.setBranchOpenForNewUsers(false);
        BranchSearchManager.sInstance.setQuickSearchRemoteConfigEnabled(false);
        BranchSearchManager.sInstance.setShowNewFeatureRemoteConfigEnabled(false);

        // as LauncherApplication.onCreate
        CommercialRemoteConfig.mInstance.enable();
        CommercialRemoteConfig.mInstance.init().setRemoteConfigListener(new CommercialConfigListener(() -> results++))
                .fetchRemoteConfig();
        // Runs what the fetch posted to the main looper; the count below must be exactly 1, so one
        // fetch gives one callback.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results);
        assertTrue(CommercialPreference.sInstance.isBranchOpenForNewUsers());
        assertTrue(BranchSearchManager.sInstance.isQuickSearchRemoteConfigEnabled());
        assertTrue(BranchSearchManager.sInstance.isShowNewFeatureRemoteConfigEnabled());
        List<String> changes = new ArrayList<>();
        // With the fetched flags on, isBranchOpen follows the switch, and each setBranchSwitchOn
        // call notifies the listener once: 2 calls give 2 changes.
        BranchSearchManager.sInstance.setBranchSwitchChangeListener(() -> changes.add("changed"));
        BranchSearchManager.sInstance.setBranchSwitchOn(true);
        assertTrue(BranchSearchManager.sInstance.isBranchOpen());
        BranchSearchManager.sInstance.setBranchSwitchOn(false);
        assertFalse(BranchSearchManager.sInstance.isBranchOpen());
        assertEquals(2, changes.size());
    }

    @Test
    public void declaredJobsAreScheduledDailyAndAStoppedSyncFetchesAgain() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ConfigSyncJobService.schedule(app, scheduler);
        List<Integer> ids = new ArrayList<>();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            ids.add(job.getId());
            assertTrue(job.isPeriodic());
        }
        // Every pending job must be periodic, and ids 100 and 101 must both be present; other jobs
        // may also be pending.
        assertTrue(ids.contains(100) && ids.contains(101));

        FirebaseApp.initializeApp(app);
        CommercialRemoteConfig.mInstance.enable();
        CommercialRemoteConfig.mInstance.init().setRemoteConfigListener(new CommercialConfigListener(() -> results++));
        // onStopJob is given null params and must return false, which in JobService terms asks for
        // no reschedule; the fetch it starts still gives one callback once the looper idles.
        assertFalse(Robolectric.setupService(ConfigSyncJobService.class).onStopJob(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results);
    }
}
