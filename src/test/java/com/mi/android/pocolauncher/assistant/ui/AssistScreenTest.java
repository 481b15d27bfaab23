package com.mi.android.pocolauncher.assistant.ui;

import static com.mi.android.pocolauncher.assistant.AssistDevice.miui;
import static com.mi.android.pocolauncher.assistant.AssistDevice.remoteConfig;
import static com.mi.android.pocolauncher.assistant.AssistDevice.settle;
import static com.mi.android.pocolauncher.assistant.AssistDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.mi.android.newsflow.env.NewsPrefs;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.data.MigrationManager;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ShortcutPrefs;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.CardStatusUtils;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssistScreenTest {
    // view types are CardManager.Key ordinals: search 0, shortcuts 1, today's apps 2, security 3,
    // games 4, note 5, stocks 11, settings 14 (the cards a MIUI phone in India offers)
    private static final List<Integer> SAVED_ORDER = Arrays.asList(0, 5, 3, 1, 4, 11, 2, 14);

    private Application app;
    private PocoAssistHolderView holder;
    private LifecycleRegistry lifecycle;

    @Before
    public void attach() {
        app = miui("IN");
        // as the launcher attaches the screen: the holder in its minus container, the controller
        // observing its lifecycle
        Activity launcher = Robolectric.setupActivity(Activity.class);
        holder = new PocoAssistHolderView(launcher, null);
        launcher.setContentView(holder);
        lifecycle = new LifecycleRegistry(() -> lifecycle);
        lifecycle.addObserver(AssistHolderController.getInstance());
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @After
    public void detach() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    private void send(boolean leave) throws InterruptedException {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("miui.intent.action.MINUS_SCREEN_UPDATE_pocolauncher")
                .putExtra(leave ? "leavePersonalAssistant" : "from", true));
        settle();
    }

    private List<Integer> shownCards() {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < holder.cardAdapter.getItemCount(); i++) {
            types.add(holder.cardAdapter.getItemViewType(i));
        }
        return types;
    }

    @Test
    public void enteringShowsTheAvailableCardsInTheSavedOrder() throws Exception {
        PrefsUtil.putString("settings_data", "[{\"prefKey\":\"key_note\"},{\"prefKey\":\"key_security_center\"},"
                + "{\"prefKey\":\"key_shortcuts\"},{\"prefKey\":\"key_game\"},{\"prefKey\":\"key_stock\"},"
                + "{\"prefKey\":\"key_app_recomment\"},{\"prefKey\":\"key_utilities\"},{\"prefKey\":\"key_newsflow\"}]");

        send(false);
        waitUntil(() -> SAVED_ORDER.equals(shownCards()));
        assertTrue(AssistHolderController.getInstance().isAssistantShown());
    }

    @Test
    public void leavingAndTheLaunchersPauseReachTheCards() throws Exception {
        send(false);
        waitUntil(() -> shownCards().contains(5));
        // an empty note's header opens the editor
        holder.cardAdapter.itemViews.get(shownCards().indexOf(5)).findViewById(R.id.card_header).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.rich_editor)).setText("buy milk");

        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        assertFalse(editor.isShowing());
        assertEquals("buy milk", PrefsUtil.getString("card_data_note_str", ""));

        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        send(true);
        assertFalse(AssistHolderController.getInstance().isAssistantShown());
    }

    @Test
    public void theFirstEntryOfADaySyncsTheCloudsCardsAndShortcuts() throws Exception {
        String shortcuts = "{\"version\":2,\"defaultData\":[],\"data\":[]}";
        remoteConfig("ms_card_status", "{\"cards\":[{\"cardId\":\"key_game\",\"platform\":0,\"activated\":false}]}");
        remoteConfig("ms_shortcuts", shortcuts);

        send(false);
        waitUntil(() -> shownCards().size() == SAVED_ORDER.size() - 1);
        assertFalse(shownCards().contains(4));
        waitUntil(() -> shortcuts.equals(ShortcutPrefs.getConfigData()));

        // later the same day the cloud's change waits for tomorrow
        remoteConfig("ms_card_status", "{\"cards\":[{\"cardId\":\"key_game\",\"platform\":0,\"activated\":true}]}");
        send(true);
        send(false);
        assertFalse(CardStatusUtils.isCardAvailable(app, "key_game"));
        AssistHolderController.resetSyncTime();
        send(true);
        send(false);
        assertTrue(CardStatusUtils.isCardAvailable(app, "key_game"));
    }

    @Test
    public void theLaunchersCalls() {
        assertTrue(MigrationManager.getInstance().observeMigration(app).blockingFirst());

        AssistHolderController.getInstance().applyStatusBarStyle(false);
        assertFalse(NewsPrefs.getPrefs().getBoolean("nf_news_enable", true));
        AssistHolderController.getInstance().applyStatusBarStyle(true);
        assertTrue(NewsPrefs.getPrefs().getBoolean("nf_news_enable", false));

        assertTrue(CardStatusUtils.isCardEnabled("key_newsflow"));
        CardStatusUtils.setCardEnabled(app, "key_newsflow", false);
        assertFalse(CardStatusUtils.isCardEnabled("key_newsflow"));
    }
}
