/*
 * Tests the two gadget cells of the shortcut card: the memory gadget and the clear-cache button.
 * setUp writes a meminfo file and points HardwareInfo.MEMINFO at it, so the memory figures are
 * fixed; tearDown restores "/proc/meminfo". With the manager list emptied and no apps installed,
 * the bound card shows only the two gadgets and "More".
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.CardHost;
import com.mi.android.pocolauncher.assistant.cards.shortcut.view.ClearCacheButton;
import com.mi.android.pocolauncher.assistant.widget.GadgetClearView;
import com.miui.home.launcher.DrawerHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import miui.util.HardwareInfo;

@RunWith(RobolectricTestRunner.class)
public class ShortcutGadgetTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        // a phone with 4 GB, 1 GB of it free
        File meminfo = folder.newFile("meminfo");
        // 4194304 kB is 4096 MB in total and 1048576 kB is 1024 MB available, so 3072 of 4096 MB
        // are used, which is 75%.
        Files.write(meminfo.toPath(), "MemTotal: 4194304 kB\nMemAvailable: 1048576 kB\n".getBytes());
        HardwareInfo.MEMINFO = meminfo.getPath();
        // the manager keeps its list for the process: each test starts from the saved (empty) one,
        // once the cards of earlier tests have stopped loading into it
        CardHost.awaitAssistantPool();
        ShortcutManager2.InstanceHolder.getInstance().items = Collections.synchronizedList(new ArrayList<>());
        ShortCutCardView card = CardHost.bind("key_shortcuts");
        grid = card.findViewById(R.id.shortcut_recyclerview);
        // the two gadgets are the defaults that need no app, then "more"
        CardHost.idleUntil(() -> grid.getChildCount() == 3);
    }

    @After
    public void tearDown() {
        HardwareInfo.MEMINFO = "/proc/meminfo";
    }

    /**
     * Returns the gadget view, the first child of the cell's icon container, cast unchecked to
     * whatever type the caller assigns.
     */
    private <T> T gadget(int position) {
        return (T) ((ViewGroup) grid.getChildAt(position).findViewById(R.id.icon_container)).getChildAt(0);
    }

    @Test
    public void theMemoryGadgetShowsUsedMemoryAndATapFreesIt() throws Exception {
        // a game in the background
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(
                "com.example.game", 4242, new String[]{"com.example.game"});
        // A cached importance marks the process as background, so freeing memory is expected to
        // kill its package, which the shadow records as the background package.
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(game));

        GadgetClearView gadget = gadget(0);
        assertEquals(4096, gadget.progressBar.getMax());
        assertEquals(3072, gadget.progressBar.getProgress());
        assertEquals("75%", gadget.getLabel().getText().toString());

        // The toast is awaited because the freeing finishes after the tap returns; the tap does
        // not change the meminfo file.
        DrawerHost.tap(CardHost.activity, gadget.progressBar);
        CardHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
        assertEquals("Freed 1G, 1G available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theClearCacheButtonShowsItsLabelAndATapOpensTheCleaner() throws Exception {
        ClearCacheButton button = gadget(1);
        assertEquals("Clean", button.getLabel().getText().toString());

        // The cleaner is started through the application, so its shadow holds the intent.
        DrawerHost.tap(CardHost.activity, button);
        Intent cleaner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("miui.intent.action.GARBAGE_CLEANUP", cleaner.getAction());
        assertEquals("com.miui.cleanmaster", cleaner.getPackage());
    }
}
