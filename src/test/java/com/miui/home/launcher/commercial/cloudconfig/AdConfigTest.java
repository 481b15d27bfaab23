/*
 * Checks that a cloud config update, arriving as a broadcast, lets the ad manager show ads in the
 * recommend and tools folders and in no other folder. The test starts the launcher through
 * CommercialHost and registers the singleton manager's receiver on this test's application. It
 * then sends the update broadcast and waits until the recommend folder reads as showable before
 * asserting. tearDown stops the host after each test.
 */
package com.miui.home.launcher.commercial.cloudconfig;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.miui.home.launcher.CommercialHost;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The system ad app's cloud config decides which folders may show ads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AdConfigTest {
    @After
    public void tearDown() {
        // Pairs with CommercialHost.start in each test.
        CommercialHost.stop();
    }

    @Test
    public void configBroadcastOpensTheRecommendAndToolsFolders() throws Exception {
        Launcher launcher = CommercialHost.start();
        Application app = RuntimeEnvironment.getApplication();
        FolderInfo recommend = CommercialHost.folder(launcher, "default_folder_title_recommend");
        AdManager manager = AdManager.AdManagerHolder.getInstance();
        // the manager is made once a process: a later test's application gets its receiver as the
        // manager's constructor registered it in the first one
        app.registerReceiver(manager.receiver, new IntentFilter(manager.getUpdateAction()),
                "miui.permission.USE_INTERNAL_GENERAL_API", null);
        app.sendBroadcast(new Intent("miui.intent.action.ad.GLOBAL_CLOUD_CONFIG_UPDATING"));
        // The update is not applied at once, so the assertions wait through idleUntil until the
        // recommend folder turns showable.
        CommercialHost.idleUntil(() -> manager.isShowable(recommend));
        assertTrue(manager.isFolderAllowed(recommend));
        assertTrue(manager.isShowable(CommercialHost.folder(launcher, "default_folder_title_tools")));
        FolderInfo other = new FolderInfo();
        other.id = 4242;
        // A folder with an id the config does not name, here 4242, stays not showable.
        assertFalse(manager.isShowable(other));
        // Folders are allowed even though the policy itself reports disabled.
        assertFalse(manager.getPolicy().isEnabled());
    }
}
