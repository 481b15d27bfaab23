/*
 * Runs the assistant's minus-one screen inside the launcher's application, with miui("IN") setting
 * up the device and AssistScreen doing the swipes and HOME presses. The tests check the card order
 * taken from the saved settings, that leaving by swipe or HOME hides the assistant and closes an
 * open note editor, the once-a-day cloud sync of card status and shortcuts, and the calls the
 * launcher makes into the assistant. Each test opens a new screen before it and destroys it and
 * restores the plain device after it, so no launcher or device state carries into the next test.
 */
package com.mi.android.pocolauncher.assistant.ui;

import static com.mi.android.pocolauncher.assistant.AssistDevice.miui;
import static com.mi.android.pocolauncher.assistant.AssistDevice.remoteConfig;
import static com.mi.android.pocolauncher.assistant.AssistDevice.settle;
import static com.mi.android.pocolauncher.assistant.AssistDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.mi.android.newsflow.env.NewsEnv;
import com.mi.android.newsflow.env.NewsEnvFactory;
import com.mi.android.newsflow.env.NewsPrefs;
import com.mi.android.pocolauncher.assistant.AssistDevice;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.data.MigrationManager;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ShortcutPrefs;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.CardStatusUtils;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShadowNullViewsWidgetHost;
import com.miui.home.launcher.DrawerHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowNullViewsWidgetHost.class)
public class AssistScreenTest {
    // view types are CardManager.Key ordinals: search 0, shortcuts 1, today's apps 2, security 3,
    // games 4, note 5, stocks 11, settings 14 (the cards the ROM offers in India)
    private static final List<Integer> SAVED_ORDER = Arrays.asList(0, 5, 3, 1, 4, 11, 2, 14);
    // the order as the card settings save it
    private static final String SAVED_SETTINGS = "[{\"prefKey\":\"key_note\"},{\"prefKey\":\"key_security_center\"},"
            + "{\"prefKey\":\"key_shortcuts\"},{\"prefKey\":\"key_game\"},{\"prefKey\":\"key_stock\"},"
            + "{\"prefKey\":\"key_app_recomment\"},{\"prefKey\":\"key_utilities\"},{\"prefKey\":\"key_newsflow\"}]";

    private Application app;
    private AssistScreen screen;

    @Before
    public void attach() throws Exception {
        // The device set up here is kept in app, which the cloud-sync and launcher-call tests pass
        // to CardStatusUtils and the news environment.
        app = miui("IN");
        screen = new AssistScreen();
    }

    @After
    public void detach() {
        screen.destroy();
        AssistDevice.plain();
    }

    @Test
    public void enteringShowsTheAvailableCardsInTheSavedOrder() throws Exception {
        // Stored before the first entry so the screen reads this order when it builds its cards.
        PrefsUtil.putString("settings_data", SAVED_SETTINGS);

        screen.enter();
        // Index 0 is the minus-one screen, so the swipe ended on the assistant.
        assertEquals(0, screen.pager.getCurrentScreenIndex());
        // Cards are loaded after the page settles, so the order is polled rather than read once.
        waitUntil(() -> SAVED_ORDER.equals(screen.cards()));
        assertTrue(AssistHolderController.getInstance().isAssistantShown());
    }

    @Test
    public void aSwipeToTheLeftOrHomeGoesHomeAndTheCardsHearIt() throws Exception {
        PrefsUtil.putString("settings_data", SAVED_SETTINGS);
        screen.enter();
        screen.leave();
        assertEquals(1, screen.pager.getCurrentScreenIndex());
        assertFalse(AssistHolderController.getInstance().isAssistantShown());

        screen.enter();
        // The note card's view is bound separately from its place in the list, so both are waited
        // for before its header is tapped.
        waitUntil(() -> screen.cards().contains(5) && screen.card(5) != null);
        // an empty note's header opens the editor
        DrawerHost.tap(screen.launcher, ((View) screen.card(5)).findViewById(R.id.card_header));
        settle();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.rich_editor)).setText("buy milk");

        // HOME closes the editor (the launcher pauses), then goes home
        screen.home();
        // The first HOME pauses the launcher, which closes the editor and saves its text under
        // card_data_note_str.
        assertFalse(editor.isShowing());
        assertEquals("buy milk", PrefsUtil.getString("card_data_note_str", ""));
        // With the editor gone, a second HOME moves the pager to home at index 1 and marks the
        // assistant hidden.
        screen.home();
        assertEquals(1, screen.pager.getCurrentScreenIndex());
        assertFalse(AssistHolderController.getInstance().isAssistantShown());
    }

    @Test
    public void theFirstEntryOfADaySyncsTheCloudsCardsAndShortcuts() throws Exception {
        String shortcuts = "{\"version\":2,\"defaultData\":[],\"data\":[]}";
        // The cloud turns the game card off, so the first entry of the day drops card 4 and shows
        // 8 - 1 = 7 cards.
        remoteConfig("ms_card_status", "{\"cards\":[{\"cardId\":\"key_game\",\"platform\":0,\"activated\":false}]}");
        remoteConfig("ms_shortcuts", shortcuts);

        screen.enter();
        waitUntil(() -> screen.cards().size() == SAVED_ORDER.size() - 1);
        assertFalse(screen.cards().contains(4));
        // The shortcut config is stored as the exact JSON the cloud sent.
        waitUntil(() -> shortcuts.equals(ShortcutPrefs.getConfigData()));

        // later the same day the cloud's change waits for tomorrow
        remoteConfig("ms_card_status", "{\"cards\":[{\"cardId\":\"key_game\",\"platform\":0,\"activated\":true}]}");
        screen.leave();
        screen.enter();
        // The second entry on the same day does not sync, so the game card stays off although the
        // cloud now turns it on.
        assertFalse(CardStatusUtils.isCardAvailable(app, "key_game"));
        // Clearing the sync time makes the next entry count as the first of a day, so it picks up
        // the cloud's change.
        AssistHolderController.resetSyncTime();
        screen.leave();
        screen.enter();
        assertTrue(CardStatusUtils.isCardAvailable(app, "key_game"));
        // the remote-config stand-in lives on in the sandbox: its defaults come back for later tests
        remoteConfig("ms_card_status", null);
        remoteConfig("ms_shortcuts", null);
    }

    @Test
    public void theLaunchersCalls() {
        // The migration's first emitted value is true once it has completed.
        assertTrue(MigrationManager.getInstance().observeMigration(app).blockingFirst());

        // what the launcher's application sets up for the news module
        NewsEnv.getInstance().envFactory = new NewsEnvFactory() {
            @Override
            public boolean isDebuggable() {
                return false;
            }

            @Override
            public Context getContext() {
                return app;
            }
        };

        AssistHolderController.getInstance().applyStatusBarStyle(false);
        // Each read's default is the opposite of the expected value, so a missing key fails the
        // check instead of passing by default.
        assertFalse(NewsPrefs.getPrefs().getBoolean("nf_news_enable", true));
        AssistHolderController.getInstance().applyStatusBarStyle(true);
        assertTrue(NewsPrefs.getPrefs().getBoolean("nf_news_enable", false));

        // The newsflow card is enabled by default; setCardEnabled turns it off for isCardEnabled
        // at once.
        assertTrue(CardStatusUtils.isCardEnabled("key_newsflow"));
        CardStatusUtils.setCardEnabled(app, "key_newsflow", false);
        assertFalse(CardStatusUtils.isCardEnabled("key_newsflow"));
    }
}
