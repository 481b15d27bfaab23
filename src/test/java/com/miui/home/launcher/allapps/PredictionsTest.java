/*
 * Checks the app prediction provider against the drawer of a launcher started by DrawerHost. Two
 * prediction updates for the app titled Maps must, once the provider's background work has run,
 * put it first among the fetched predictions; refreshPredictedApps must then put it first among
 * the drawer's predicted apps and make it the list's first item. Last, a recent click on each app
 * must leave two in the recent apps.
 */
package com.miui.home.launcher.allapps;

import android.os.Looper;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.util.ComponentKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
// the platform takes an app's label only when its font draws it
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PredictionsTest {

    @Test
    public void theMostClickedAppLeadsThePredictedRowAndRecentClicksStayTwo() throws Exception {
        Launcher launcher = DrawerHost.start();
        AppsData apps = launcher.allAppsContainer.getAlphabeticalAppsList();
        ComponentKey maps = null;
        // If several apps had the title the last would win; if none had it, maps stays null and
        // the calls below fail.
        for (AppInfo app : apps.apps) {
            if (app.getTitle().equals("Maps")) {
                maps = app.getComponentKey();
            }
        }
        PredictiveAppProvider provider = PredictiveAppProvider.getInstance();
        provider.updatePredictionsFor(maps);
        provider.updatePredictionsFor(maps);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, idling the main looper each turn, until Maps heads the fetched
        // predictions; peekFirst answers null on an empty deque where getFirst would throw.
        while (!maps.equals(provider.getFetchedPredictions().peekFirst()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(maps, provider.getFetchedPredictions().getFirst());

        launcher.refreshPredictedApps();
        assertEquals(maps, launcher.allAppsContainer.getPredictedApps().get(0));
        // The first item is the predicted row's, view type 4, holding Maps.
        assertEquals(4, apps.items.get(0).viewType);
        assertEquals("Maps", apps.items.get(0).appInfo.getTitle());

        for (AppInfo app : apps.apps) {
            provider.recordRecentClick(app.getComponentKey());
        }
        // Four apps clicked, two kept in the recent apps.
        assertEquals(2, provider.getRecentApps().size());
    }
}
