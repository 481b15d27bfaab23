package com.miui.home.launcher.commercial;

import android.app.Application;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.miui.home.launcher.CommercialHost;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ModelTestApps;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.commercial.cloudconfig.AdManager;
import com.miui.home.launcher.commercial.recommend.RecommendAppsThumbnailView;
import com.miui.home.launcher.commercial.recommend.RecommendBannerScreenView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import standin.MsaAdService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads in folders: the recommend strip, a download leaving it, preinstall slots, the banner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class FolderAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Launcher launcher;
    private FolderInfo recommend;

    @Before
    public void setUp() throws Exception {
        // frames come as the clock goes, as on a device: the loading dots of the strip's icons
        // cycle until their icons arrive, and would hold the looper with frames on demand
        ShadowChoreographer.setPaused(true);
        launcher = CommercialHost.start();
        recommend = CommercialHost.folder(launcher, "default_folder_title_recommend");
        MsaAdService.events.clear();
    }

    @After
    public void tearDown() {
        CommercialHost.stop();
    }

    private RecommendAppsThumbnailView openStrip() throws Exception {
        AdManager.AdManagerHolder.getInstance().onConfigUpdated();
        CommercialHost.idleUntil(() -> recommend.recommendManager.isRecommendEnabled() && recommend.folderIcon.isLaidOut());
        // a tap opens the folder, its switch on: the strip shows
        DrawerHost.tap(launcher, recommend.folderIcon);
        RecommendAppsThumbnailView strip = launcher.folderCling.getRecommendScreen().recommendApps;
        CommercialHost.idleUntil(() -> strip.getScreenCount() == 5 && MsaAdService.events.size() >= 4);
        return strip;
    }

    /** Recommended apps fill the strip four to a page; the first page's are reported seen. */
    @Test
    public void recommendStripShowsAppsFromTheAdApp() throws Exception {
        RecommendAppsThumbnailView strip = openStrip();
        assertTrue(recommend.recommendManager.shouldShowRecommend());
        assertEquals("Trail Maps", ((ShortcutInfo2) strip.getScreen(0).getTag()).getTitle(app).toString());
        // the first page's four come first (a later refresh of the page may report one again)
        assertEquals("[view Trail Maps, view Pixel Paint, view Daily Yoga, view Budget Book]",
                new ArrayList<>(MsaAdService.events).subList(0, 4).toString());
        DrawerHost.tap(launcher, strip.getScreen(1));
        CommercialHost.idleUntil(() -> MsaAdService.events.contains("click Pixel Paint"));
    }

    /** The market started downloading a recommended app: it leaves the strip, and the strip's new request leaves it out. */
    @Test
    public void downloadStartRemovesTheApp() throws Exception {
        RecommendAppsThumbnailView strip = openStrip();
        Object first = recommend.recommendManager.items.get(0);
        app.sendBroadcast(new Intent("com.xiaomi.market.DesktopRecommendDownloadStart")
                .putExtra("folderId", recommend.id).putExtra("appId", "8102"));
        CommercialHost.idleUntil(() -> recommend.recommendManager.items.get(0) != first && strip.getScreenCount() == 4);
        for (int i = 0; i < strip.getScreenCount(); i++) {
            assertFalse("com.example.pixelpaint".equals(((ShortcutInfo2) strip.getScreen(i).getTag()).getPackageName()));
        }
    }

    /**
     * The ad app's preinstall apps take the open recommend folder's free slots, each reported seen once: from its
     * second opening on, as the answer to the first one comes while the folder shows. A tap on one reports its
     * click and takes it out; installing one takes it out. The ad app's update broadcast reloads them; in edit mode
     * the grid counts no ad slot, and none is placed or reported seen.
     */
    @Test
    public void preinstallAppsFillTheOpenFoldersFreeSlots() throws Exception {
        GridView grid = openWithPreinstallApps();
        int own = recommend.items.size();
        assertEquals("Blue Canvas", ((ShortcutInfo2) grid.getChildAt(own).getTag()).getTitle(app).toString());
        assertEquals(1, MsaAdService.events.stream().filter("view Blue Canvas"::equals).count());
        assertEquals(1, MsaAdService.events.stream().filter("view Quick Scan"::equals).count());
        DrawerHost.tap(launcher, grid.getChildAt(own));
        CommercialHost.idleUntil(() -> MsaAdService.events.contains("click Blue Canvas") && grid.getChildCount() == own + 1);
        ModelTestApps.install("com.example.quickscan", "com.example.quickscan.Main", "Quick Scan");
        shadowOf(launcher.getSystemService(LauncherApps.class)).notifyPackageAdded("com.example.quickscan");
        CommercialHost.idleUntil(() -> MsaAdService.events.contains("dislike Quick Scan") && grid.getChildCount() == own);
        // closed, the folder loads again (Quick Scan is installed); uninstalled, Quick Scan comes back by the broadcast
        DrawerHost.back(launcher);
        shadowOf(launcher.getPackageManager()).removePackage("com.example.quickscan");
        shadowOf(launcher.getSystemService(LauncherApps.class)).notifyPackageRemoved("com.example.quickscan");
        CommercialHost.settle();
        app.sendBroadcast(new Intent("miui.intent.action.ad.PREINSTALL_AD_UPDATING"));
        // the broadcast queues the load; its answer comes back to the main thread
        CommercialHost.settle();
        CommercialHost.settle();
        DrawerHost.tap(launcher, recommend.folderIcon);
        CommercialHost.settle();
        assertEquals(own + 2, grid.getChildCount());
        DrawerHost.back(launcher);
        MsaAdService.events.clear();
        DrawerHost.menuKey(launcher);
        DrawerHost.tap(launcher, recommend.folderIcon);
        CommercialHost.settle();
        assertTrue(launcher.isFolderShowing());
        assertEquals(own, grid.getChildCount());
        // (the recommend strip under the folder reports its own apps)
        assertFalse(MsaAdService.events.toString().matches(".*view (Blue Canvas|Quick Scan).*"));
    }

    /**
     * An app installed from the folder's free slots is not offered there at the folder's next opening; the other still
     * is. (Drawn text gives the apps their labels, as on a phone: with Robolectric's legacy graphics they read as the
     * package names.)
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anInstalledPreinstallAppIsNotOfferedAgain() throws Exception {
        GridView grid = openWithPreinstallApps();
        int own = recommend.items.size();
        ModelTestApps.install("com.example.quickscan", "com.example.quickscan.Main", "Quick Scan");
        shadowOf(launcher.getSystemService(LauncherApps.class)).notifyPackageAdded("com.example.quickscan");
        CommercialHost.idleUntil(() -> grid.getChildCount() == own + 1);
        // closed, the folder loads its ads again
        DrawerHost.back(launcher);
        CommercialHost.settle();
        MsaAdService.events.clear();
        DrawerHost.tap(launcher, recommend.folderIcon);
        CommercialHost.idleUntil(() -> MsaAdService.events.contains("view Blue Canvas"));
        assertEquals(own + 1, grid.getChildCount());
        assertFalse(MsaAdService.events.contains("view Quick Scan"));
    }

    /** The ad config taken and the workspace bound again, the recommend folder opened a second time: the ad app's preinstall apps show in its free slots. */
    private GridView openWithPreinstallApps() throws Exception {
        AdManager.AdManagerHolder.getInstance().onConfigUpdated();
        CommercialHost.idleUntil(() -> recommend.recommendManager.hasRecommendations());
        // the folders take the ad config when the workspace binds again
        LauncherCore.instance.launcherReceiver.forceReload();
        CommercialHost.settle();
        recommend = CommercialHost.folder(launcher, "default_folder_title_recommend");
        CommercialHost.idleUntil(() -> recommend.hasRecommend && recommend.folderIcon.isLaidOut());
        DrawerHost.tap(launcher, recommend.folderIcon);
        DrawerHost.back(launcher);
        CommercialHost.settle();
        DrawerHost.tap(launcher, recommend.folderIcon);
        GridView grid = launcher.folderCling.getFolder().getContent();
        CommercialHost.idleUntil(() -> grid.getChildCount() == recommend.items.size() + 2 && MsaAdService.events.contains("view Quick Scan"));
        return grid;
    }

    /** A tap on a banner page opens its link in the app store. */
    @Test
    public void bannerOpensItsLinkInTheStore() {
        RecommendBannerScreenView banner = new RecommendBannerScreenView(launcher, null);
        View page = new View(launcher);
        page.setTag(Uri.parse("market://details?id=com.example.trailmaps"));
        banner.addView(page);
        // (no layout or screen of the launcher places the banner: it is shown over the launcher's window)
        launcher.addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        DrawerHost.tap(launcher, page);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("com.xiaomi.market", started.getPackage());
        assertEquals("market://details?id=com.example.trailmaps", started.getDataString());
    }
}
