/*
 * Runs CommercialCloudConfigJobService against a CommercialConfigHandler and checks what the
 * config sets in CommercialPreference and BranchSearchManager. run() starts the job and waits for
 * it to finish. Each test then reads from the job's shadow whether a retry was asked for; a 500
 * answer must ask for one.
 */
package com.mi.globallauncher.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mi.globallauncher.BranchHost;
import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.branch.BranchSearchManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowJobService;

import standin.CommercialConfigHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CommercialConfigTest {

    private static ShadowJobService run() throws Exception {
        CommercialCloudConfigJobService service = Robolectric.setupService(CommercialCloudConfigJobService.class);
        ShadowJobService shadow = Shadows.shadowOf(service);
        // onStartJob must return true, as the work goes on after it returns. The wait ends once
        // the job reports finished, so a job that never finishes fails after 20 s.
        assertTrue(service.onStartJob(null));
        BranchHost.idleUntil(shadow::getIsJobFinished);
        return shadow;
    }

    @Test
    public void theSignedConfigSetsTheSwitchesInPrefsAndSearch() throws Exception {
        BranchHost.start();
        StandInServer.start().register(CommercialConfigHandler.HOST, CommercialConfigHandler.PATH, new CommercialConfigHandler());
        // Preset opposite to what the config should set, so each assertion below shows a change
        // made by the job.
        CommercialPreference.sInstance.setMiuiBranchCloudConfig(false);
        CommercialPreference.sInstance.setMiuiShowNewFeatureCloudConfig(true);
        BranchSearchManager.sInstance.setShowNewFeatureRemoteConfigEnabled(true);

        assertFalse(run().getIsRescheduleNeeded());
        assertTrue(CommercialPreference.sInstance.getMiuiBranchCloudConfig());
        assertTrue(CommercialPreference.sInstance.getMiuiQuickSearchCloudConfig());
        assertTrue(BranchSearchManager.sInstance.isQuickSearchRemoteConfigEnabled());
        // "disable_new_feature" is not the enable value
        assertFalse(CommercialPreference.sInstance.getMiuiShowNewFeatureCloudConfig());
        assertFalse(BranchSearchManager.sInstance.isShowNewFeatureRemoteConfigEnabled());
    }

    @Test
    public void aFailedFetchAsksForARetry() throws Exception {
        BranchHost.start();
        StandInServer.start().register(CommercialConfigHandler.HOST, CommercialConfigHandler.PATH,
                exchange -> StandInServer.sendJson(exchange, 500, "{}"));

        assertTrue(run().getIsRescheduleNeeded());
    }
}
