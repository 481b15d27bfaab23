/*
 * Covers card management: the settings card at the end of the assistant list, CardSettingsActivity
 * with its added and not-added lists, and the per-card CommonSettingActivity. enter() prepares the
 * device and waits for card 4, the game card, so both tests start with it on screen; leave()
 * destroys the screen. Each change made in a settings screen is checked twice. Once in the
 * "settings_data" JSON saved through PrefsUtil, and once in the card id list of the live
 * AssistScreen, which follows that change asynchronously.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import static com.mi.android.pocolauncher.assistant.AssistDevice.miui;
import static com.mi.android.pocolauncher.assistant.AssistDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.AssistDevice;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutSettingActivity;
import com.mi.android.pocolauncher.assistant.stock.home.HomeActivity;
import com.mi.android.pocolauncher.assistant.ui.AssistScreen;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShadowNullViewsWidgetHost;
import com.miui.home.launcher.DrawerHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowNullViewsWidgetHost.class)
public class CardSettingsTest {
    private AssistScreen screen;

    @Before
    public void enter() throws Exception {
        miui("IN");
        screen = new AssistScreen();
        screen.enter();
        // Both tests remove card 4 (games) and then expect it gone or back.
        waitUntil(() -> screen.cards().contains(4));
    }

    @After
    public void leave() {
        screen.destroy();
        AssistDevice.plain();
    }

    /** A finger put on the view's centre in the activity's window, moved down by dy and lifted. */
    private static void drag(Activity activity, View view, float dy) {
        // The window location plus half the width and height gives the view's centre. The events
        // go to the decor view, so they pass through the activity's normal touch dispatch.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // All three events share one down time and are 16 ms apart. The DOWN is at y, while the
        // MOVE and the UP are both at y + dy, so the finger lifts where it moved to.
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, actions[i], x, y + (i == 0 ? 0 : dy), 0));
        }
    }

    @Test
    public void theSettingsCardOpensTheListWhereDragsAndTogglesAreSavedAndShown() throws Exception {
        RecyclerView list = screen.holder.findViewById(R.id.card_list);
        // swiped up to the list's end, where the settings card is
        for (int i = 0; i < 10 && list.canScrollVertically(1); i++) {
            DrawerHost.swipe(screen.launcher, 0.8f, 0.2f);
        }
        // The loop stops after ten swipes, so a list that never reaches its end fails here instead
        // of swiping forever.
        assertFalse(list.canScrollVertically(1));
        // Card 14 is the settings card at the list's end; the intent it starts is then used to
        // build CardSettingsActivity.
        DrawerHost.tap(screen.launcher, screen.card(14));
        Intent open = shadowOf(screen.launcher).getNextStartedActivity();
        assertEquals(CardSettingsActivity.class.getName(), open.getComponent().getClassName());

        CardSettingsActivity settings = Robolectric.buildActivity(CardSettingsActivity.class, open).setup().get();
        ListView added = settings.findViewById(R.id.list_added);
        ListView more = settings.findViewById(R.id.list_added_not);
        // shortcuts, today's apps, security, games, note, stocks
        waitUntil(() -> added.getChildCount() == 6);
        // Index 3 is games, in the order given above.
        assertEquals(settings.getString(R.string.ms_game), ((TextView) added.getChildAt(3).findViewById(R.id.name)).getText().toString());

        // shortcuts dragged below today's apps
        View first = added.getChildAt(0);
        // Moving by the row height plus 5 px drops the shortcuts row just past the second row,
        // swapping it with today's apps.
        drag(settings, first.findViewById(R.id.drag), first.getHeight() + 5);
        // The saved JSON now starts with key_app_recomment, then key_shortcuts. On screen the
        // first three ids become 0, 2, 1, so card 2 now comes before card 1.
        assertTrue(PrefsUtil.getString("settings_data", "").startsWith("[{\"prefKey\":\"key_app_recomment\"}, {\"prefKey\":\"key_shortcuts\"}"));
        waitUntil(() -> screen.cards().subList(0, 3).equals(Arrays.asList(0, 2, 1)));

        // The operate button on the games row removes it. The row moves to the not-added list, the
        // added count drops from 6 to 5, key_game is saved last and card 4 leaves the screen.
        DrawerHost.tap(settings, added.getChildAt(3).findViewById(R.id.btn_operate));
        waitUntil(() -> more.getChildCount() == 1);
        assertEquals(5, added.getAdapter().getCount());
        assertTrue(PrefsUtil.getString("settings_data", "").endsWith("{\"prefKey\":\"key_game\"}]"));
        waitUntil(() -> !screen.cards().contains(4));

        // rows open the shortcut editor, or the card's own page
        DrawerHost.tap(settings, added.getChildAt(1));
        assertEquals(ShortcutSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        DrawerHost.tap(settings, more.getChildAt(0));
        assertEquals("key_game", shadowOf(settings).getNextStartedActivity().getStringExtra("setting_type"));
    }

    @Test
    public void aCardsPageAddsAndRemovesItAndOpensItsSettings() throws Exception {
        // CommonSettingActivity picks its card from the setting_type extra.
        CommonSettingActivity game = Robolectric.buildActivity(CommonSettingActivity.class,
                new Intent().putExtra("setting_type", "key_game")).setup().get();
        assertEquals(game.getString(R.string.ms_game_brief), ((TextView) game.findViewById(R.id.tv_setting_desc)).getText().toString());
        Button manage = game.findViewById(R.id.btn_setting_manage);
        // While the card is added, the manage button is disabled. Removing it through
        // tv_setting_rm shows the add text on that button, and tapping the button adds card 4
        // back.
        assertFalse(manage.isEnabled());

        DrawerHost.tap(game, game.findViewById(R.id.tv_setting_rm));
        assertEquals(game.getString(R.string.ms_setting_btn_add), manage.getText().toString());
        waitUntil(() -> !screen.cards().contains(4));
        DrawerHost.tap(game, manage);
        assertEquals(game.getString(R.string.ms_setting_btn_added), manage.getText().toString());
        waitUntil(() -> screen.cards().contains(4));

        // For key_stock, a tap on the manage button starts HomeActivity.
        CommonSettingActivity stock = Robolectric.buildActivity(CommonSettingActivity.class,
                new Intent().putExtra("setting_type", "key_stock")).setup().get();
        DrawerHost.tap(stock, stock.findViewById(R.id.btn_setting_manage));
        assertEquals(HomeActivity.class.getName(), shadowOf(stock).getNextStartedActivity().getComponent().getClassName());
    }
}
