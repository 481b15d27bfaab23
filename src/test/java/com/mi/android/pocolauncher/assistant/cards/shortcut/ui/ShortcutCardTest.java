/*
 * Tests the shortcut card and the screens that edit it: the default grid and its taps, the
 * settings screen that adds, removes and reorders, a cloud list replacing the bundled one, and the
 * app picker. setUp waits for the assistant pool and empties ShortcutManager2's process-wide item
 * list. It also installs the scanner, calculator, camera and calendar activities, so those
 * defaults have something to start. The bound card and the settings screen share that manager
 * list, so edits reach the card, and the tests await this with CardHost.idleUntil. tearDown resets
 * RxJavaPlugins, because one test swaps the io scheduler.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.CardHost;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ShortcutPrefs;
import com.mi.android.pocolauncher.assistant.cards.shortcut.adapter.ShortcutAdapter;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.DataChangeListener;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.miui.home.launcher.DrawerHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** On a tall phone screen, where the settings page shows its app picker row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class ShortcutCardTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the manager keeps its list for the process: each test starts from the saved (empty) one,
        // once the cards of earlier tests have stopped loading into it
        CardHost.awaitAssistantPool();
        ShortcutManager2.InstanceHolder.getInstance().items = Collections.synchronizedList(new ArrayList<>());
        CardHost.install("com.xiaomi.scanner", "com.xiaomi.scanner.app.ScanActivity");
        CardHost.install("com.miui.calculator", "com.miui.calculator.cal.CalculatorActivity");
        // The camera is also registered for the still-image action, which the photo shortcut
        // starts.
        CardHost.install("com.android.camera", "com.android.camera.Camera", "android.media.action.STILL_IMAGE_CAMERA");
        CardHost.install("com.android.calendar", "com.android.calendar.EditEventActivity");
        // This filter lets ACTION_EDIT on a content URI of the calendar authority resolve to
        // EditEventActivity, the intent the new-event shortcut starts.
        IntentFilter edit = new IntentFilter(Intent.ACTION_EDIT);
        edit.addCategory(Intent.CATEGORY_DEFAULT);
        edit.addDataScheme("content");
        edit.addDataAuthority("com.android.calendar", null);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.android.calendar", "com.android.calendar.EditEventActivity"), edit);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Collects each visible cell's function_name text in child order; gadget cells have empty
     * names.
     */
    static List<String> labels(RecyclerView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.function_name)).getText().toString());
        }
        return labels;
    }

    /**
     * Binds the shortcut card and waits for seven cells: two gadgets, the four installed defaults
     * and "More".
     */
    private RecyclerView bindCard() throws Exception {
        ShortCutCardView card = CardHost.bind("key_shortcuts");
        RecyclerView grid = card.findViewById(R.id.shortcut_recyclerview);
        CardHost.idleUntil(() -> grid.getChildCount() == 7);
        return grid;
    }

    /**
     * First waits for layout to settle, so that child indexes match adapter positions. After the
     * tap it idles until a start is queued, because some starts happen off the main thread. The
     * one-element array lets the lambda hand the intent out.
     */
    private Intent tap(RecyclerView grid, int position) throws Exception {
        CardHost.idleUntil(() -> !grid.isLayoutRequested());
        DrawerHost.tap(CardHost.activity, grid.getChildAt(position).findViewById(R.id.item_icon));
        Intent[] started = new Intent[1];
        CardHost.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void theDefaultShortcutsShowAndEachTapStartsItsIntent() throws Exception {
        RecyclerView grid = bindCard();
        // the two gadgets, then the installed defaults in the raw list's order, then "more"
        assertEquals(Arrays.asList("", "", "New event", "Scan code", "Calculator", "Take a photo", "More"), labels(grid));

        // Indexes follow the label list above: 2 new event, 3 scan, 4 calculator, 5 photo, 6 More.
        Intent scan = tap(grid, 3);
        assertEquals("miui.intent.action.scanner", scan.getAction());
        assertEquals(new ComponentName("com.xiaomi.scanner", "com.xiaomi.scanner.app.ScanActivity"), scan.getComponent());
        assertEquals(0, scan.getIntExtra("extra_intent_module_index", -1));

        Intent calculator = tap(grid, 4);
        assertEquals("PersonalAssistant_QuickStart", calculator.getStringExtra("miref"));
        assertEquals("com.miui.calculator", calculator.getComponent().getPackageName());

        Intent photo = tap(grid, 5);
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", photo.getAction());
        assertEquals("com.android.camera", photo.getPackage());

        // the calendar is started from the io scheduler: here from the tap's own thread, so no other thread's pace decides
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Intent event = tap(grid, 2);
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("com.android.calendar", event.getPackage());

        assertEquals(ShortcutSettingActivity.class.getName(), tap(grid, 6).getComponent().getClassName());
    }

    @Test
    public void theSettingsAddRemoveAndReorderAndTheCardFollows() throws Exception {
        RecyclerView card = bindCard();
        Activity settings = Robolectric.buildActivity(ShortcutSettingActivity.class).setup().get();
        RecyclerView edit = settings.findViewById(R.id.edit_recyclerview);
        RecyclerView groups = settings.findViewById(R.id.all_recyclerview);
        ShortcutAdapter editAdapter = (ShortcutAdapter) edit.getAdapter();
        // groups of installed apps by level and title, then the app picker row
        CardHost.idleUntil(() -> editAdapter.getShortcutCount() == 6 && groups.getChildCount() == 5);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            titles.add(((TextView) groups.getChildAt(i).findViewById(R.id.header_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Calendar", "Scanner", "Calculator", "Camera"), titles);

        // the scanner's four other functions fill the grid's two rows; then no more fit
        RecyclerView scanner = groups.getChildAt(1).findViewById(R.id.children);
        // Each tap adds the first scanner function still in the group, so position 0 is tapped
        // four times. The wait lets the group lay out again between taps.
        for (int added = 0; added < 4; added++) {
            CardHost.idleUntil(() -> scanner.findViewHolderForAdapterPosition(0) != null);
            DrawerHost.tap(settings, scanner.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action_icon));
        }
        // Ten shortcuts fill the edit grid, so the calculator tap below is refused with the toast
        // and nothing is added.
        assertTrue(editAdapter.isFull());
        RecyclerView calculator = groups.getChildAt(2).findViewById(R.id.children);
        DrawerHost.tap(settings, calculator.getChildAt(0).findViewById(R.id.action_icon));
        assertEquals(app.getString(R.string.ms_can_not_add_more_item_tip), ShadowToast.getTextOfLatestToast());

        // removing the memory gadget, then moving the calendar event first
        DrawerHost.tap(settings, edit.getChildAt(0).findViewById(R.id.action_icon));
        // The reorder is made by calling onSizeChanged(1, 0) directly. Its effect is then read
        // from the manager list and the saved user data.
        editAdapter.onSizeChanged(1, 0);
        List<Integer> ids = new ArrayList<>();
        for (ShortcutItem item : ShortcutManager2.InstanceHolder.getInstance().items) {
            ids.add(item.getId());
        }
        // Nine ids remain after the removal; the four scanner functions come last, 12 to 15, and
        // the saved user data includes the newest one.
        assertEquals(Arrays.asList(40, 61, 10, 51, 70, 12, 13, 14, 15), ids);
        assertTrue(ShortcutPrefs.getUserData().contains("\"id\":15"));
        // The card follows: nine shortcuts and then More, with the remaining gadget in second
        // place.
        CardHost.idleUntil(() -> labels(card).equals(Arrays.asList("New event", "", "Scan code", "Calculator",
                "Take a photo", "Scan document", "Scan card", "Translate", "Identify", "More")));
    }

    @Test
    public void aNewerCloudListReplacesTheBundledOneAndTheCardReloads() throws Exception {
        RecyclerView grid = bindCard();
        // Version 2 holds one scanner group and defaultData [10] only, so the card shrinks to
        // "Scan code" and "More".
        String cloud = "{\"version\":2,\"defaultData\":[10],\"data\":[{\"level\":1,\"package\":\"com.xiaomi.scanner\","
                + "\"title\":\"ms_shortcut_group_scanner\",\"array\":[{\"id\":10,\"labelResName\":\"ms_shortcut_scan_code\","
                + "\"class\":\"com.xiaomi.scanner.app.ScanActivity\"}]}]}";
        ShortcutManager2.InstanceHolder.getInstance().persistAndReload(app, cloud);
        CardHost.idleUntil(() -> labels(grid).equals(Arrays.asList("Scan code", "More")));
        assertEquals(cloud, ShortcutPrefs.getConfigData());

        // a list of version 1 is older now: it is not taken, and the reload finds the same list
        ShortcutManager2 manager = ShortcutManager2.InstanceHolder.getInstance();
        boolean[] reloaded = new boolean[1];
        // The manager holds its listener through a WeakReference; reloaded turns true only once
        // code 4 arrives.
        DataChangeListener onReload = code -> reloaded[0] = code == 4;
        manager.listener = new WeakReference<>(onReload);
        // The same list marked version 1 and with no defaults is refused. The stored config stays
        // the version 2 string, and item 0 is still id 10.
        manager.persistAndReload(app, cloud.replace("\"version\":2", "\"version\":1").replace("[10]", "[]"));
        CardHost.idleUntil(() -> reloaded[0]);
        assertEquals(cloud, ShortcutPrefs.getConfigData());
        assertEquals(10, manager.items.get(0).getId());
    }

    @Test
    public void theAppPickerListsTheLauncherAppsAndHandsBackTheChosenOne() throws Exception {
        // The holder controller's shared context is set to the application before the settings
        // screen is built.
        AssistHolderController.getInstance().context = app;
        Activity settings = Robolectric.buildActivity(ShortcutSettingActivity.class).setup().get();
        RecyclerView groups = settings.findViewById(R.id.all_recyclerview);
        CardHost.idleUntil(() -> groups.getChildCount() == 5);
        // Child 4 is the picker row, after the four app groups. It starts the picker for a result,
        // which the test later feeds back by hand.
        DrawerHost.tap(settings, groups.getChildAt(4));
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PickAppActivity.class.getName(), pick.intent.getComponent().getClassName());

        Activity picker = Robolectric.buildActivity(PickAppActivity.class, pick.intent).setup().get();
        RecyclerView apps = picker.findViewById(R.id.all_app_recycle_view);
        // Four rows, matching the four activities installed in setUp.
        CardHost.idleUntil(() -> apps.getChildCount() == 4);
        View camera = null;
        // Row order is not assumed; the Camera row is found by its text.
        for (int i = 0; i < apps.getChildCount(); i++) {
            if ("Camera".contentEquals(((TextView) apps.getChildAt(i).findViewById(R.id.item_text)).getText())) {
                camera = apps.getChildAt(i);
            }
        }
        DrawerHost.tap(picker, camera);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        ShortcutItem chosen = result.getParcelableExtra("key_selected_app");
        assertEquals("com.android.camera.Camera", chosen.getClassName());

        // The two activities are built separately, so the result is handed to the settings screen
        // explicitly. The screen then saves the camera's class in the user data.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertTrue(ShortcutPrefs.getUserData().contains("\"class\":\"com.android.camera.Camera\""));
    }
}
