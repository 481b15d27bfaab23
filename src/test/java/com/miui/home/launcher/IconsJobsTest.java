/*
 * Drives a launcher started by IconsHost through what a user does: taps, the MENU and BACK keys,
 * held fingers and raw pointer events sent to the window. Results are read from started intents,
 * the view tree, the launcher's gadgets list and the favorites rows in LauncherProvider. Every
 * test gets its own launcher in setUp and ends it in tearDown. pick is the shared path into edit
 * mode's picker: addWidget, pickGadget and the toggle test build on it. The main looper's clock
 * only moves when idle, DrawerHost.settle or CommercialHost.idleUntil advance it, so each check
 * follows one of these.
 */
package com.miui.home.launcher;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserManager;
import android.provider.AlarmClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.CommonClockGadget;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.LockReceiver;
import com.miui.home.launcher.gadget.OffScreenButton;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.notification.NotificationItemView;
import com.miui.home.launcher.notification.NotificationListener;
import com.miui.home.launcher.popup.PopupContainerWithArrow;
import com.miui.home.launcher.shortcuts.DeepShortcutView;
import com.miui.home.launcher.widget.WidgetCell;
import com.miui.home.launcher.widget.WidgetThumbnailView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowUserManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The icons' jobs through the launcher as it starts: launch, folders, widgets and their picker,
 * gadgets, toggles, updates from outside, icon packs, the popup, a secondary click.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class IconsJobsTest {
    /**
     * Set anew by setUp for each test, so nothing carries over between tests.
     */
    private Launcher launcher;

    /**
     * IconsHost.start clears the core left in its static field, sets up the provider with one
     * empty screen and waits on the model before returning.
     */
    @Before
    public void setUp() {
        launcher = IconsHost.start();
    }

    /**
     * The activity is paused, stopped and destroyed, then settled, so the model's worker finishes
     * on this test's database before the next application starts.
     */
    @After
    public void tearDown() {
        IconsHost.stop();
    }

    /**
     * Runs every task on the main looper that falls due within the given span; for example
     * idle(61000) crosses at least one full minute of the clock.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Takes the next intent off the application's shadow, so each call consumes one started
     * activity, and returns null when none is queued.
     */
    private Intent nextStarted() {
        return shadowOf(launcher.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tapOnAnIconStartsItsApp() {
        // place installs an activity named packageName + ".Main", which the assertion below
        // expects as the started class.
        ShortcutIcon icon = IconsHost.place(launcher, "com.example.notes");
        DrawerHost.tap(launcher, icon);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.notes.Main", started.getComponent().getClassName());
    }

    /**
     * Grouping in edit mode must leave both items in one folder, and the folder must open, rename
     * and close by touch and keys alone.
     */
    @Test
    public void groupedIconsOpenInTheirFolderWhichRenamesAndCloses() {
        ShortcutIcon notes = IconsHost.place(launcher, "com.example.notes");
        ShortcutIcon mail = IconsHost.place(launcher, "com.example.mail");
        // edit mode by the MENU key, both icons tapped, then the group target; BACK leaves edit mode
        DrawerHost.menuKey(launcher);
        DrawerHost.tap(launcher, notes);
        DrawerHost.tap(launcher, mail);
        // The group target gathers the icons tapped in edit mode into one folder.
        DrawerHost.tap(launcher, launcher.dropTargetBar.getGroupDropTarget());
        DrawerHost.back(launcher);
        FolderInfo folder = launcher.getFolderForItem((ShortcutInfo2) notes.getTag());
        assertEquals(2, folder.items.size());
        // The moved item's container now holds the folder's id, not a screen's.
        assertEquals(folder.id, ((ShortcutInfo2) mail.getTag()).container);

        DrawerHost.tap(launcher, folder.folderIcon);
        assertTrue(launcher.isFolderShowing());
        // The open folder's adapter shows both grouped items.
        assertEquals(2, launcher.folderCling.getFolder().getContent().getAdapter().getCount());
        // the title typed, then the keyboard's Done
        EditText title = launcher.folderCling.getFolder().findViewById(R.id.folder_title);
        // The tap focuses the title field before its text is set.
        DrawerHost.tap(launcher, title);
        title.setText("Work");
        // IME_ACTION_DONE commits the typed title to the folder's icon.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Work", folder.folderIcon.getTitle().getText().toString());

        DrawerHost.back(launcher);
        assertFalse(launcher.isFolderShowing());
        // Closing by BACK hides the folder cling, not only the folder.
        assertEquals(View.GONE, launcher.folderCling.getVisibility());
    }

    /** Edit mode (the MENU key), its widgets entry, then a tap on the picker's cell of the item. */
    private void pick(Predicate<ItemInfo> item) {
        DrawerHost.menuKey(launcher);
        // Screen 1 of edit mode's entry thumbnail opens the widgets picker.
        DrawerHost.tap(launcher, launcher.editingEntryThumbnail.getScreen(1));
        WidgetThumbnailView picker = launcher.widgetThumbnailContainer.getWidgetThumbnailView();
        WidgetCell picked = null;
        // Every cell of every row is tested, and a later match replaces an earlier one, so picked
        // holds the last matching cell.
        for (ViewGroup row : picker.adapter.rowViews) {
            for (WidgetCell cell : DrawerHost.find(row, WidgetCell.class)) {
                picked = item.test((ItemInfo) cell.getTag()) ? cell : picked;
            }
        }
        // Lets the picker lay out before its position and size are read.
        idle(500);
        // the finger scrolls the list up until the item's row shows
        int[] at = new int[2];
        picker.getLocationInWindow(at);
        // At most five strokes; the loop ends as soon as the wanted cell is shown.
        for (int i = 0; i < 5 && !picked.isShown(); i++) {
            // One stroke of the finger: down 10 px above the picker's bottom, four moves of a
            // quarter of (height − 20) each, then up 10 px below its top. For a 1000 px picker:
            // down at 990, then moves to 745, 500, 255 and 10.
            finger(MotionEvent.ACTION_DOWN, at[0] + picker.getWidth() / 2f, at[1] + picker.getHeight() - 10);
            for (int step = 1; step <= 4; step++) {
                finger(MotionEvent.ACTION_MOVE, at[0] + picker.getWidth() / 2f, at[1] + picker.getHeight() - 10 - step * (picker.getHeight() - 20) / 4f);
            }
            finger(MotionEvent.ACTION_UP, at[0] + picker.getWidth() / 2f, at[1] + 10);
        }
        // Tapping the picked cell puts its item on the current screen; the idle that follows lets
        // it be added and bound.
        DrawerHost.tap(launcher, picked);
        idle(500);
    }

    /**
     * A provider whose widget class is packageName + ".Widget", at least 100 × 100, drawn with the
     * error layout; the uid of its application info is this process's uid.
     */
    private AppWidgetProviderInfo provider(String packageName) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(packageName, packageName + ".Widget");
        info.minWidth = 100;
        info.minHeight = 100;
        info.label = "Weather";
        info.initialLayout = R.layout.appwidget_error;
        info.providerInfo = new android.content.pm.ActivityInfo();
        info.providerInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.providerInfo.applicationInfo.uid = Process.myUid();
        return info;
    }

    /** A widget added to the screen and bound once the user allows it. */
    private LauncherAppWidgetHostView addWidget() {
        // The launcher's own package serves as the widget's provider.
        AppWidgetProviderInfo provider = provider(launcher.getPackageName());
        AppWidgetManager widgets = AppWidgetManager.getInstance(launcher);
        // The provider is listed both among the installed providers and under this process's user
        // profile.
        shadowOf(widgets).addInstalledProvider(provider);
        shadowOf(widgets).addInstalledProvidersForProfile(Process.myUserHandle(), provider);
        // the phone's user is unlocked, as after the first unlock since boot: the picker lists its widgets
        shadowOf(launcher.getSystemService(UserManager.class)).setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        // The picker offers the provider as a pending widget item, matched here by its provider
        // component.
        pick(item -> item instanceof PendingAppWidgetInfo && provider.provider.equals(((PendingAppWidgetInfo) item).providerInfo.provider));

        // the launcher asks the user to let it bind the widget; the user agrees
        Intent ask = nextStarted();
        // The launcher has not been allowed to bind yet, so it starts the system's bind request.
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, ask.getAction());
        // The id the launcher allocated travels in the request; −1 would mean the extra is
        // missing.
        int appWidgetId = ask.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // The id is bound in the shadow first, so that when the result arrives it already maps to
        // the provider.
        shadowOf(widgets).bindAppWidgetId(appWidgetId, provider.provider);
        // RESULT_OK is handed back as the answer to the same request intent.
        shadowOf(launcher).receiveResult(ask, android.app.Activity.RESULT_OK, new Intent());
        idle(500);

        LauncherAppWidgetHostView hostView = null;
        // Pending host views are skipped, such as the default layout's placeholder, and the last
        // real host view found is kept.
        for (LauncherAppWidgetHostView each : DrawerHost.find(launcher.workspace, LauncherAppWidgetHostView.class)) {
            hostView = each instanceof PendingAppWidgetHostView ? hostView : each;
        }
        // The bound view's tag carries the same id the bind request held.
        assertEquals(appWidgetId, ((LauncherAppWidgetInfo) hostView.getTag()).appWidgetId);
        return hostView;
    }

    @Test
    public void addedWidgetIsBoundOnceAllowedIntoItsHostView() {
        // Exactly one favorites row has the widget's id once it is bound.
        assertEquals(1, rowsOf((LauncherAppWidgetInfo) addWidget().getTag()));
    }

    @Test
    @Config(shadows = ShadowNullViewsWidgetHost.class)
    public void widgetOfAnAppNotInstalledYetWaitsAndOpensTheStore() {
        // the default layout's search widget on the first screen: its app is not installed yet
        PendingAppWidgetHostView placeholder = DrawerHost.find(launcher.workspace, PendingAppWidgetHostView.class).get(0);
        // The placeholder's first child is the view a user taps.
        DrawerHost.tap(launcher, placeholder.getChildAt(0));
        // The tap starts the store page for the missing app's package.
        assertEquals("market://details?id=com.google.android.googlequicksearchbox", nextStarted().getDataString());
    }

    @Test
    public void pickerOffersGadgetsAndATapPutsOneOnTheScreen() {
        // The gadget count before picking, so the new gadget's index is known.
        int before = launcher.gadgets.size();
        pick(item -> item instanceof GadgetInfo && ((GadgetInfo) item).gadgetId == 6);

        assertEquals(before + 1, launcher.gadgets.size());
        // The new gadget is appended, so it sits at the old count's index.
        Gadget added = launcher.gadgets.get(before);
        assertTrue(added instanceof CommonClockGadget);
        // It lands on the screen that was current when the picker was used.
        assertEquals(launcher.workspace.getCurrentScreenId(), ((GadgetInfo) added.getTag()).screenId);
    }

    /** The gadget picked from edit mode's picker, then the picker and edit mode left by BACK. */
    private Gadget pickGadget(int gadgetId) {
        pick(item -> item instanceof GadgetInfo && ((GadgetInfo) item).gadgetId == gadgetId);
        DrawerHost.back(launcher);
        DrawerHost.back(launcher);
        return launcher.gadgets.get(launcher.gadgets.size() - 1);
    }

    @Test
    public void clockGadgetTicksOnlyWhileResumedAndATapShowsTheAlarms() {
        CommonClockGadget clock = (CommonClockGadget) pickGadget(6);
        TextView time = clock.findViewById(R.id.clock_gadget_time);
        assertFalse(time.getText().toString().isEmpty());
        // The text is cleared so that only a fresh tick can fill it again.
        time.setText("");
        idle(61000);
        assertFalse(time.getText().toString().isEmpty());

        // While paused, a minute passes and the cleared text stays empty, so the clock stops
        // ticking.
        IconsHost.controller.pause();
        time.setText("");
        idle(61000);
        assertEquals("", time.getText().toString());

        // A tap on the clock itself starts the alarms screen.
        DrawerHost.tap(launcher, clock);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, nextStarted().getAction());
    }

    @Test
    public void lockButtonLocksTheScreenOnceItIsDeviceAdmin() {
        // Gadget id 12 is picked and cast to OffScreenButton.
        OffScreenButton button = (OffScreenButton) pickGadget(12);
        DevicePolicyManager policy = (DevicePolicyManager) launcher.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // LockReceiver is made an active device admin before the tap.
        shadowOf(policy).setActiveAdmin(new ComponentName(launcher, LockReceiver.class));
        idle(500);
        DrawerHost.tap(launcher, button.findViewById(R.id.icon_container));
        // The check reads the keyguard's state right after the tap on the button's icon container.
        assertTrue(((KeyguardManager) launcher.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void gadgetRowIsLoadedBackAsItsGadget() {
        pickGadget(12);
        // The in-memory list is emptied, so only the reload from the database can bring the gadget
        // back.
        launcher.gadgets.clear();
        // forceReload rebuilds the model from the stored rows; settle and idle let the worker load
        // it and the main thread bind it.
        LauncherCore.getInstance(launcher).launcherReceiver.forceReload();
        DrawerHost.settle();
        idle(1000);
        boolean found = false;
        for (Gadget gadget : launcher.gadgets) {
            // Any reloaded OffScreenButton counts; order and count are not checked.
            found |= gadget instanceof OffScreenButton;
        }
        assertTrue(found);
    }

    @Test
    @Config(shadows = ShadowRomToggles.class)
    public void chosenToggleBecomesAToggleShortcut() {
        // a MIUI phone: the picker's first row offers the ROM's toggles; the lock screen's is tapped
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        pick(item -> item instanceof ToggleShortcutInfo && ((ToggleShortcutInfo) item).getToggleId() == 10);

        // Takes the first shortcut icon in drawing order on the workspace.
        ShortcutIcon icon = DrawerHost.find(launcher.workspace, ShortcutIcon.class).get(0);
        ShortcutInfo2 toggle = (ShortcutInfo2) icon.getTag();
        assertTrue(toggle instanceof ToggleShortcutInfo);
        // The toggle shortcut's intent carries this action, spelled as the launcher writes it, and
        // the toggle's id in the ToggleId extra.
        assertEquals("com.miui.action.TOGGLE_SHURTCUT", toggle.intent.getAction());
        assertEquals(10, toggle.intent.getIntExtra("ToggleId", -1));
        assertEquals(1, rowsOf(toggle));
    }

    /**
     * Counts the favorites rows whose _id is the item's id: 1 while stored, 0 once deleted. The
     * cursor is closed by try-with-resources.
     */
    private int rowsOf(ItemInfo item) {
        try (android.database.Cursor cursor = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                null, "_id=?", new String[]{String.valueOf(item.id)}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void updateFromOutsideRenamesTheShortcut() {
        // A shortcut with a plain view intent and no app component, placed in the first free cell.
        ShortcutInfo2 info = new ShortcutInfo2();
        info.intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.com/news"));
        info.title = "News";
        ShortcutIcon icon = IconsHost.place(launcher, info);
        // The broadcast names the shortcut by its intent and brings the new title.
        Intent update = new Intent("com.android.launcher.action.UPDATE_SHORTCUT");
        update.putExtra(Intent.EXTRA_SHORTCUT_INTENT, info.intent);
        update.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Notebook");
        launcher.sendBroadcast(update);
        // Lets the broadcast's receiver run and the icon's title update.
        idle(500);
        assertEquals("Notebook", icon.getTitle().getText().toString());
    }

    @Test
    public void removedAppLeavesTheScreenAndTheHotseatWithItsRows() {
        ShortcutInfo2 onScreen = (ShortcutInfo2) IconsHost.place(launcher, "com.example.mail").getTag();
        // A second activity of the same package, in a second item.
        ShortcutInfo2 inHotseat = new ShortcutInfo2(ModelTestApps.install("com.example.mail", "com.example.mail.Inbox", "Inbox"),
                Process.myUserHandle());
        // Container −101 is set before the row is written, so the row and the added view both
        // carry it.
        inHotseat.container = -101;
        LauncherCore.getInstance(launcher).launcherReceiver.addItemToDatabase(launcher, inHotseat);
        launcher.addItem(inHotseat, true);
        // the system removes the package and tells the launcher
        shadowOf(launcher.getPackageManager()).removePackage("com.example.mail");
        // The LauncherApps callbacks are told of the removal, as the system would do.
        shadowOf((android.content.pm.LauncherApps) launcher.getSystemService(Context.LAUNCHER_APPS_SERVICE)).notifyPackageRemoved("com.example.mail");
        DrawerHost.settle();
        // Both items must lose their rows and have their views detached.
        for (ShortcutInfo2 item : new ShortcutInfo2[]{onScreen, inHotseat}) {
            assertEquals(0, rowsOf(item));
            assertNull(item.getIconView().getParent());
        }
    }

    @Test
    public void appDraggedFromTheDrawerToTheHotseatLeavesItWhenRemoved() {
        android.content.pm.LauncherApps apps = launcher.getSystemService(android.content.pm.LauncherApps.class);
        ModelTestApps.install("com.example.mail", "com.example.mail.Inbox", "Inbox");
        // The drawer only lists the app once LauncherApps reports it as added.
        shadowOf(apps).notifyPackageAdded("com.example.mail");
        DrawerHost.settle();
        // the drawer's second opening points its drag guide at its first app, which a long press drags
        DrawerHost.tap(launcher, launcher.findViewById(R.id.page_indicator));
        DrawerHost.back(launcher);
        DrawerHost.tap(launcher, launcher.findViewById(R.id.page_indicator));
        // The first child of the drawer's current page is the app to drag.
        View first = ((ViewGroup) launcher.allAppsContainer.getCurrentPage()).getChildAt(0);
        int[] at = new int[2];
        first.getLocationInWindow(at);
        finger(MotionEvent.ACTION_DOWN, at[0] + first.getWidth() / 2, at[1] + first.getHeight() / 2);
        // Holding past the long-press timeout starts the drag.
        idle(android.view.ViewConfiguration.getLongPressTimeout() + 100);
        // the finger moves onto the hotseat and lifts there
        launcher.hotSeats.getLocationInWindow(at);
        at[1] += launcher.hotSeats.getHeight() / 2;
        // Two moves inside the hotseat's left edge, at its vertical middle, so the drag sees
        // motion before the drop.
        finger(MotionEvent.ACTION_MOVE, at[0] + 8, at[1]);
        finger(MotionEvent.ACTION_MOVE, at[0] + 2, at[1]);
        // The pause before lifting gives the hotseat time to take the drop.
        idle(500);
        finger(MotionEvent.ACTION_UP, at[0] + 2, at[1]);
        DrawerHost.settle();
        // The dropped app is the hotseat's first child, with one favorites row.
        ShortcutInfo2 mail = (ShortcutInfo2) launcher.hotSeats.getChildAt(0).getTag();
        assertEquals("com.example.mail", mail.getPackageName());
        assertEquals(1, rowsOf(mail));

        shadowOf(launcher.getPackageManager()).removePackage("com.example.mail");
        shadowOf(apps).notifyPackageRemoved("com.example.mail");
        DrawerHost.settle();
        assertEquals(0, rowsOf(mail));
        // After removal the hotseat holds no children and the row is gone.
        assertEquals(0, launcher.hotSeats.getChildCount());
    }

    @Test
    public void longPressOpensThePopupWithTheAppsNotificationShortcutsAndInfo() throws Exception {
        ShortcutInfo2 info = (ShortcutInfo2) IconsHost.place(launcher, "com.example.notes").getTag();
        // the app publishes two shortcuts, flagged dynamic as the system does; the launcher loads again
        Context notes = launcher.createPackageContext("com.example.notes", 0);
        android.content.pm.LauncherApps launcherApps = (android.content.pm.LauncherApps) launcher.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        for (String label : new String[]{"Compose", "Search"}) {
            android.content.pm.ShortcutInfo shortcut = new android.content.pm.ShortcutInfo.Builder(notes, label)
                    .setShortLabel(label).setActivity(info.componentName).setIntent(new Intent(Intent.ACTION_VIEW)).build();
            ReflectionHelpers.callInstanceMethod(shortcut, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 1));
            shadowOf(launcherApps).addDynamicShortcut(shortcut);
        }
        // Without host permission the launcher may not query the app's shortcuts.
        shadowOf(launcherApps).setHasShortcutHostPermission(true);
        // The reload and settle make the launcher read the new shortcuts.
        LauncherCore.getInstance(launcher).launcherReceiver.forceReload();
        DrawerHost.settle();

        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        // The listener is created and connected before any notification is posted to it.
        listener.onListenerConnected();
        Notification notification = new Notification.Builder(launcher, "default")
                .setContentTitle("Meeting").setContentText("at ten").setSmallIcon(R.drawable.icon_folder).build();
        StatusBarNotification posted = new StatusBarNotification("com.example.notes", "com.example.notes", 1, null,
                0, 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis());
        ((ShadowNotificationListenerService) org.robolectric.shadow.api.Shadow.extract(listener)).addActiveNotification(posted);
        listener.onNotificationPosted(posted);
        idle(100);

        ShortcutIcon icon = null;
        for (ShortcutIcon each : DrawerHost.find(launcher.workspace, ShortcutIcon.class)) {
            // The last workspace icon whose component matches the placed app is kept.
            icon = info.componentName.equals(((ShortcutInfo2) each.getTag()).componentName) ? each : icon;
        }
        // One notification posted for the app shows as the icon's message "1".
        assertEquals("1", ((ShortcutInfo2) icon.getTag()).message);
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        float x = at[0] + icon.getWidth() / 2f;
        float y = at[1] + icon.getHeight() / 2f;
        finger(MotionEvent.ACTION_DOWN, x, y);
        // Held for a second, past the long-press timeout, the finger opens the popup.
        idle(1000);
        PopupContainerWithArrow popup = PopupContainerWithArrow.findOpenPopup(launcher);
        TextView title = DrawerHost.find(popup, NotificationItemView.class).get(0).findViewById(R.id.notification_title);
        List<DeepShortcutView> rows = DrawerHost.find(popup, DeepShortcutView.class);
        // the worker thread fills the rows: the notification, the shortcuts, then the app info item
        CommercialHost.idleUntil(() -> rows.get(1).getBubbleText().getText().length() > 0
                && popup.getChildAt(popup.getChildCount() - 1).getContentDescription() != null);
        assertEquals("Meeting", title.getText().toString());
        assertEquals("Compose", rows.get(0).getBubbleText().getText().toString());
        assertEquals("Search", rows.get(1).getBubbleText().getText().toString());
        assertEquals(launcher.getString(R.string.popup_app_info), popup.getChildAt(popup.getChildCount() - 1).getContentDescription());
        // each row's label shows in full, the popup within the screen
        idle(100);
        for (DeepShortcutView row : rows) {
            // A positive width and no ellipsis on the first line of each label.
            assertTrue(row.getBubbleText().getWidth() > 0);
            assertEquals(0, row.getBubbleText().getLayout().getEllipsisCount(0));
        }
        assertTrue(popup.getLeft() >= 0 && popup.getRight() <= launcher.dragLayer.getWidth());

        // a tremor of the held finger keeps it, and so does the lift; a tap on a row starts that shortcut
        finger(MotionEvent.ACTION_MOVE, x + 1, y);
        finger(MotionEvent.ACTION_UP, x + 1, y);
        assertSame(popup, PopupContainerWithArrow.findOpenPopup(launcher));
        DrawerHost.tap(launcher, rows.get(0));
        // The Compose row's shortcut was built with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        // held again, the finger moves on: the icon's drag begins and the popup goes
        touch(icon, MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_FINGER, 0);
        idle(1000);
        assertNotNull(PopupContainerWithArrow.findOpenPopup(launcher));
        // The moves go to the workspace's centre, away from the icon, which starts the icon's
        // drag.
        touch(launcher.workspace, MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_FINGER, 0);
        touch(launcher.workspace, MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_FINGER, 0);
        idle(500);
        assertNull(PopupContainerWithArrow.findOpenPopup(launcher));
    }

    @Test
    public void secondaryButtonOnAWidgetIsALongPressThatDragsIt() {
        // addWidget leaves the picker open with edit mode behind it.
        LauncherAppWidgetHostView widget = addWidget();
        // the picker closed: the screen shows again
        DrawerHost.back(launcher);
        // A stylus with its secondary button pressed, sent as a single down event.
        touch(widget, MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.BUTTON_SECONDARY);
        // The drag is checked right after the down event, without waiting for the long-press
        // timeout.
        assertTrue(launcher.dragController.isDragging());
    }

    /** A finger at the point of the launcher's window, which the finger puts in touch mode as the phone's input does. */
    private void finger(int action, float x, float y) {
        // Touch mode is set only on a down, through the window's view root, found by reflection.
        if (action == MotionEvent.ACTION_DOWN) {
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(launcher.getWindow().getDecorView(), "getViewRootImpl"),
                    "ensureTouchMode", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
        long now = SystemClock.uptimeMillis();
        // Each event's down and event time are both the current uptime.
        launcher.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Every event is followed by 100 ms of the main looper's clock.
        idle(100);
    }

    /** A pointer on the view's centre, as the window hands it to the launcher. */
    private void touch(View view, int action, int toolType, int buttonState) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // One pointer carries the tool type given.
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = at[0] + view.getWidth() / 2f;
        coords.y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // One pointer, meta state 0, the given button state, precision 1 on both axes, and device
        // id, edge flags, source and flags all 0. No idle follows, so each caller advances the
        // clock itself.
        launcher.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords}, 0, buttonState, 1, 1, 0, 0, 0, 0));
    }
}
