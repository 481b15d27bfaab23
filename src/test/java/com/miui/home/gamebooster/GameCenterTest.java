/*
 * Tests the game center screens. GameCenterActivity loads the banner feed answered by
 * GameCenterHandler, uses the dark card theme, reports its visit events to Analytics and finishes
 * when back is tapped. GameCardShortcutActivity answers a create-shortcut request with a shortcut
 * to GameCenterActivity, and GameCardShortcutReceiver records the shortcut as created and clears
 * the running icon task.
 */
package com.miui.home.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.presenter.CardTheme;
import com.miui.home.gamebooster.ui.GameCardShortcutActivity;
import com.miui.home.gamebooster.ui.GameCenterActivity;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.GameFlowViewContainer;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.xiaomi.analytics.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.GameCenterHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class GameCenterTest {

    @Test
    public void gameCenterShowsTheFeedDarkAndReportsTheVisit() throws Exception {
        // The tracker is set up and the shared event list cleared, so the string check later sees
        // only this test's events.
        com.mi.launcher.analytics.AnalyticsTracker.init(RuntimeEnvironment.getApplication(), "IN", "model", "1", "uuid");
        Analytics.events.clear();
        StandInServer.start().register(GameCenterHandler.HOST, GameCenterHandler.BANNERS,
                new GameCenterHandler(RuntimeEnvironment.getApplication().getString(R.string.secret_key)));
        // an ordinary device opens the game center by its intent, with the manifest's theme
        ActivityController<GameCenterActivity> controller = Robolectric.buildActivity(GameCenterActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), GameCenterActivity.class.getName())).setup();
        // setup() has taken the activity through create, start and resume, so its views exist and
        // loading has begun.
        GameCenterActivity activity = controller.get();
        GameFlowViewContainer page = activity.findViewById(R.id.game_flow_view_container);
        // Blocks until the loading view is hidden or the polling gives up.
        GameFeedTest.await(page);

        assertEquals(activity.getString(R.string.game_center), ((TextView) activity.findViewById(R.id.title)).getText());
        assertTrue(page.adapter.styleProvider instanceof CardTheme.DarkTheme);
        // Six items, the same count GameFeedTest finds for this feed.
        assertEquals(6, page.adapter.getCount());
        // The events are read after pause and stop, by which point Imp_game_duration is expected
        // to be among them.
        controller.pause().stop();
        String events = Analytics.events.toString();
        assertTrue(events.contains("Click_GC") && events.contains("Enter_game_page") && events.contains("Imp_game_duration"));

        // Tapping back finishes the activity.
        DrawerHost.tap(activity, activity.findViewById(R.id.back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortcutRequestGetsAGameCenterShortcutAndTheReceiverMarksIt() {
        ActivityController<GameCardShortcutActivity> controller = Robolectric.buildActivity(GameCardShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT));
        Activity activity = controller.get();
        // The theme is set after get() and before setup(), so it is in place when onCreate runs.
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_NoActionBar);
        controller.setup();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The activity sets its result while being set up, without any user step.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(GameCenterActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(activity.getString(R.string.game_center), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon is compared by resource name, which is what ShortcutIconResource carries.
        assertEquals(activity.getResources().getResourceName(R.drawable.icon_game_center), icon.resourceName);

        // Marked running first, so the final check shows the receiver turned the flag off.
        DefaultPrefManager.sInstance.setGameCenterIconTaskRunning(true);
        // the pin request's callback: the system sends it to the receiver by its name
        activity.sendBroadcast(new Intent(activity, GameCardShortcutReceiver.class));
        // Running the main looper delivers the broadcast to the receiver.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DefaultPrefManager.sInstance.hasCreatedGameCenterShortcut());
        assertTrue(!DefaultPrefManager.sInstance.isGameCenterIconTaskRunning());
    }
}
