/*
 * Robolectric tests that drive a Launcher activity, built fresh for each test, with touches and
 * key events, and check both its views and the favourites table. setUp registers the provider and
 * installs four apps, then lets the first query write the default layout. It adds a Notes row at
 * cell (1, 2) of the first screen, marks the first-run guide shown and answers the gesture service
 * binding, and only then builds the launcher and drains its work. Helpers turn cells and views
 * into drag-layer or screen points and advance the main looper after each touch, because long
 * presses, drops and animations run on its clock. The free-style path is set as a system property
 * when the class loads, so every launcher built here reads it.
 */
package com.miui.home.launcher;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.drag.TouchState;
import com.miui.home.settings.HomeSettingsActivity;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.FsGestureService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, through the launcher as it starts: bind, drag, edit mode, thumbnails, targets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class WorkspaceJobsTest {
    /**
     * The Notes app's package, which setUp installs and places.
     */
    private static final String NOTES = "com.example.notes";
    /** The free-style file the launcher reads at its start; none but the scene test writes it. */
    private static final File SCENE = new File("target/free_style/description.json").getAbsoluteFile();

    static {
        // Runs once when the class loads, before any setUp builds a launcher, so each launcher
        // reads this path. The file exists only while the scene test builds its own launcher.
        System.setProperty("launcher.freestyle.path", SCENE.getPath());
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced for each test; the scene and waiting-install tests build another launcher and point
     * these fields at it.
     */
    private Launcher launcher;
    private Workspace workspace;

    @Before
    public void setUp() throws Exception {
        // Uncaught errors on any thread are dropped, so a background failure shows only through
        // the assertions that follow.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherSettings.AUTHORITY);
        // These apps are installed before the first query, so the default layout's rows for them
        // can be bound as icons.
        ModelTestApps.install("com.android.settings", "com.android.settings.Settings", "Settings");
        ModelTestApps.install("com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone");
        ModelTestApps.install("com.android.mms", "com.android.mms.ui.MmsTabActivity", "Messages");
        ModelTestApps.install(NOTES, NOTES + ".Main", "Notes");
        // the default layout is written on the first query; the notes app then goes to cell (1, 2)
        context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null).close();
        // Fills the itemType, container, screen, cell and span columns of a 1x1 item; the screen
        // id is that of the first screen in the layout just written.
        ContentValues notes = new ContentValues();
        notes.put("itemType", 0);
        notes.put("container", -100);
        notes.put("screen", firstScreenId());
        notes.put("cellX", 1);
        notes.put("cellY", 2);
        notes.put("spanX", 1);
        notes.put("spanY", 1);
        // The intent column holds the HomeIntentFactory intent for Notes, serialised with
        // toUri(0).
        notes.put("intent", HomeIntentFactory.create().setClassName(NOTES, NOTES + ".Main").toUri(0));
        context.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, notes);
        // The guide is marked shown so that the launcher starts past it.
        DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
        // A bind to the system UI gesture service's intent is answered with FsGestureService's
        // binder in this process, so the launcher's callback lands where the gesture tests read
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.systemui.fsgesture.FsGestureService").setPackage("com.android.systemui"),
                new ComponentName("com.android.systemui", FsGestureService.class.getName()), new FsGestureService().onBind(null));
        // setup runs create, start and resume, and finishWork then drains the load.
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        workspace = launcher.workspace;
        finishWork();
    }

    private long firstScreenId() {
        try (Cursor cursor = context.getContentResolver().query(LauncherSettings.Screens.CONTENT_URI,
                new String[]{"_id"}, null, null, "screenOrder")) {
            // Rows are ordered by screenOrder, so the first row is the first screen; an empty
            // table makes getLong fail.
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private static void finishWork() throws InterruptedException {
        // A latch is counted down by a task on the launcher's worker thread, marking that the
        // worker has reached this point.
        CountDownLatch done = new CountDownLatch(1);
        LauncherModel.runOnWorkerThread(done::countDown);
        long end = System.currentTimeMillis() + 10000;
        // While waiting, the main looper is idled in 10 ms steps so that anything the worker hands
        // to the main thread can run. After 10 seconds the wait gives up without failing, and a
        // final second of looper time lets delayed main-thread work finish.
        while (!done.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void idle(int millis) {
        // Advances the main looper's clock by millis and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The view of the app's item on the screens, or null. */
    private View iconOf(String packageName) {
        // Only workspace screens are searched, so an item in the hotseat or inside a folder yields
        // null. The first child tagged with the package wins.
        for (int i = 0; i < workspace.getScreenCount(); i++) {
            CellLayout layout = workspace.getCellLayoutAt(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                Object tag = layout.getChildAt(j).getTag();
                if (tag instanceof ShortcutInfo2 && packageName.equals(((ShortcutInfo2) tag).getPackageName())) {
                    return layout.getChildAt(j);
                }
            }
        }
        return null;
    }

    private int rows(String selection, String... args) {
        // Counts the favourites rows that match the selection, fetching only their ids.
        try (Cursor cursor = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"_id"}, selection, args, null)) {
            return cursor.getCount();
        }
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time and event time are both now, with one pointer and no meta state.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A finger's touch at the point of the drag layer. */
    private void touch(int action, int[] point) {
        // Touches go to the drag layer itself, so points are in its coordinates.
        launcher.dragLayer.dispatchTouchEvent(event(action, point[0], point[1]));
    }

    /** Presses the screen point through the drag layer, as a finger does, and holds it till the long press. */
    private boolean longPressAt(int[] point) {
        touch(MotionEvent.ACTION_DOWN, point);
        // The long-press agent of the current screen's cell layout supplies both the delay to wait
        // and whether the press fired. The finger stays down for the caller to move or lift.
        // Example: a 500 ms delay is waited out as 550 ms.
        LongPressHelper longPress = workspace.getCurrentCellLayout().getOnLongClickAgent();
        idle(longPress.delay + 50);
        return longPress.triggered;
    }

    /** The held finger moves to the point and lifts there. */
    private void moveAndLift(int[] point) {
        touch(MotionEvent.ACTION_MOVE, point);
        touch(MotionEvent.ACTION_UP, point);
        // A second of looper time lets the drop's work finish before the checks.
        idle(1000);
    }

    private void tap(View view) {
        int[] point = centreOf(view);
        touch(MotionEvent.ACTION_DOWN, point);
        touch(MotionEvent.ACTION_UP, point);
        // Half a second lets the tap's handling run.
        idle(500);
    }

    /** The hotseat's left end, where a drop takes the first slot. */
    private int[] hotseatStart() {
        int[] centre = centreOf(launcher.hotSeats);
        // Two pixels inside the hotseat's left edge: a centre of 500 and a width of 1000 give x =
        // 2.
        return new int[]{centre[0] - launcher.hotSeats.getWidth() / 2 + 2, centre[1]};
    }

    /** The centre of the view in the drag layer, as it is drawn. */
    private int[] centreOf(View view) {
        int[] loc = new int[2];
        // getLocationInDragLayer fills in the view's corner and returns its scale, so a shrunken
        // view's centre is its corner plus half its scaled size. A width of 100 at scale 0.8 adds
        // 40.
        float scale = launcher.dragLayer.getLocationInDragLayer(view, loc, false);
        return new int[]{loc[0] + (int) (view.getWidth() * scale / 2), loc[1] + (int) (view.getHeight() * scale / 2)};
    }

    /** The centre of cell (x, y) of the current screen, on screen, as it is drawn. */
    private int[] cellCentre(int x, int y) {
        CellLayout layout = workspace.getCurrentCellLayout();
        int[] loc = new int[2];
        layout.getLocationOnScreen(loc);
        // Cell sizes come from the scaled layout, so they follow the screen while it is shrunk for
        // a drag. Example: width 1000, scale 1 and 4 columns give 250 px cells, and cell x = 2 is
        // centred at left + 625.
        int cellWidth = (int) (layout.getWidth() * layout.getScaleX() / layout.cellCountX);
        int cellHeight = (int) (layout.getHeight() * layout.getScaleY() / layout.cellCountY);
        return new int[]{loc[0] + cellWidth * x + cellWidth / 2, loc[1] + cellHeight * y + cellHeight / 2};
    }

    @Test
    public void bindPutsRowsOnTheirScreensAndTheHotseat() {
        // The bound rows fill two screens.
        assertEquals(2, workspace.getScreenCount());
        ShortcutInfo2 notes = (ShortcutInfo2) iconOf(NOTES).getTag();
        CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) iconOf(NOTES).getLayoutParams();
        assertEquals(1, lp.cellX);
        assertEquals(2, lp.cellY);
        // The icon's parent is the cell layout of the screen id that its item records.
        assertSame(iconOf(NOTES).getParent(), workspace.getCellLayout(notes.screenId));
        assertNotNull(iconOf("com.android.settings"));
        // dialer and messages are installed, the other hotseat apps are not
        assertEquals(2, launcher.hotSeats.getScreenCount());
    }

    @Test
    public void longPressDragsAnIconToAFreeCellAndItsRowFollows() {
        View icon = iconOf(NOTES);
        ShortcutInfo2 notes = (ShortcutInfo2) icon.getTag();
        int[] from = cellCentre(1, 2);
        // The press on Notes' cell starts a drag rather than edit mode.
        assertTrue(longPressAt(from));
        assertTrue(launcher.dragController.isDragging());
        moveAndLift(cellCentre(2, 2));

        assertFalse(launcher.dragController.isDragging());
        // Both the item in memory and its favourites row must show the new cell; the count of 1
        // also rules out a duplicate row.
        assertEquals(2, notes.cellX);
        assertEquals(2, notes.cellY);
        assertEquals(1, rows("_id=? AND cellX=2 AND cellY=2", String.valueOf(notes.id)));
    }

    @Test
    public void iconDraggedToTheHotseatTakesTheFirstSlotAndTheRowsFollow() {
        View icon = iconOf("com.android.settings");
        ShortcutInfo2 settings = (ShortcutInfo2) icon.getTag();
        assertTrue(longPressAt(centreOf(icon)));
        moveAndLift(hotseatStart());

        // Settings takes hotseat slot 0, and Dialer's row moves on to cellX 1.
        assertSame(settings, launcher.hotSeats.getChildAt(0).getTag());
        assertEquals(1, rows("_id=? AND container=-101 AND cellX=0", String.valueOf(settings.id)));
        assertEquals(1, rows("container=-101 AND cellX=1 AND intent LIKE ?", "%com.android.dialer%"));
    }

    @Test
    public void itemDraggedOutOfAnOpenFolderGoesToTheHotseat() {
        // The first folder that the launcher's folder map yields.
        FolderInfo tools = launcher.folderInfos.values().iterator().next();
        tap(tools.folderIcon);
        assertTrue(launcher.isFolderShowing());
        View item = launcher.folderCling.getFolder().getContent().getChildAt(0);
        ShortcutInfo2 settings = (ShortcutInfo2) item.getTag();
        // The folder item is held with a plain touch and a second of looper time, because
        // longPressAt reads the long-press agent of the workspace screen.
        touch(MotionEvent.ACTION_DOWN, centreOf(item));
        idle(1000);
        assertTrue(launcher.dragController.isDragging());
        moveAndLift(hotseatStart());

        // The item leaves the folder's list and lands in the first hotseat slot, along with its
        // row.
        assertFalse(tools.items.contains(settings));
        assertSame(settings, launcher.hotSeats.getChildAt(0).getTag());
        assertEquals(1, rows("_id=? AND container=-101 AND cellX=0", String.valueOf(settings.id)));
    }

    @Test
    public void iconDroppedOnAFolderGoesIntoItWithItsRowAndTheIndicatorStillOpensTheDrawer() {
        FolderInfo tools = launcher.folderInfos.values().iterator().next();
        ShortcutInfo2 notes = (ShortcutInfo2) iconOf(NOTES).getTag();
        assertTrue(longPressAt(centreOf(iconOf(NOTES))));
        // A first move to (1, 3) and 800 ms of looper time let the drag get under way before the
        // finger moves to the folder.
        touch(MotionEvent.ACTION_MOVE, cellCentre(1, 3));
        idle(800);
        // the screen has shrunk for the drag: the finger lifts where the folder is drawn now
        moveAndLift(centreOf(tools.folderIcon));

        assertTrue(tools.items.contains(notes));
        assertNull(iconOf(NOTES));
        // The container of the Notes row is now the folder's id.
        assertEquals(1, rows("_id=? AND container=?", String.valueOf(notes.id), String.valueOf(tools.id)));
        // After the drop, a tap on the page indicator still opens the apps drawer.
        DrawerHost.tap(launcher, launcher.findViewById(R.id.page_indicator));
        assertTrue(launcher.isAppsStateVisible());
    }

    @Test
    public void widgetDraggedToFreeCellsTakesThemWithItsRowAndASwipeUpStillOpensTheDrawer() {
        // The first widget host view on the current screen; its tag is the widget's item.
        View widget = DrawerHost.find(workspace.getCurrentCellLayout(), LauncherAppWidgetHostView.class).get(0);
        ItemInfo search = (ItemInfo) widget.getTag();
        int[] from = centreOf(widget);
        assertTrue(longPressAt(from));
        // A 20 px move and 300 ms of looper time start the drag before the finger goes to row 3.
        touch(MotionEvent.ACTION_MOVE, new int[]{from[0], from[1] + 20});
        idle(300);
        // the screen has shrunk for the drag: the finger lifts where row 3 is drawn now
        moveAndLift(new int[]{from[0], cellCentre(0, 3)[1]});

        // The widget's item and its row both record row 3 at column 0.
        assertEquals(3, search.cellY);
        assertEquals(1, rows("_id=? AND cellX=0 AND cellY=3", String.valueOf(search.id)));
        DrawerHost.swipe(launcher, 0.7f, 0.3f);
        assertTrue(launcher.isAppsStateVisible());
    }

    @Test
    public void lockedCellsOnlyShowTheHint() {
        // With locked cells on, the long press fires but no drag starts, and the hint is shown.
        // The switch is turned back off at the end because the preference singleton outlives the
        // test.
        DefaultPrefManager.sInstance.setLockScreenCellsSwitchOn(true);
        assertTrue(longPressAt(cellCentre(1, 2)));
        assertFalse(launcher.dragController.isDragging());
        assertTrue(workspace.lockedHintShown);
        DefaultPrefManager.sInstance.setLockScreenCellsSwitchOn(false);
    }

    @Test
    public void longPressOnEmptySpaceOpensEditModeAndBackClosesIt() {
        // A long press on the empty cell (2, 3) enters edit mode and shows the entry thumbnails.
        assertTrue(longPressAt(cellCentre(2, 3)));
        idle(500);
        assertTrue(launcher.isNotLoadingState());
        assertTrue(workspace.isInEditMode());
        assertEquals(View.VISIBLE, launcher.editingEntryThumbnail.getVisibility());

        // BACK leaves edit mode, and isNotLoadingState turns false with it.
        DrawerHost.back(launcher);
        assertFalse(launcher.isNotLoadingState());
        assertFalse(workspace.isInEditMode());
    }

    @Test
    public void editingEntriesOpenTheMenuWallpaperAndWidgets() {
        // openMenu also puts the workspace in edit mode; BACK then closes the menu but keeps edit
        // mode.
        DrawerHost.openMenu(launcher);
        assertTrue(workspace.isInEditMode());
        assertEquals(View.VISIBLE, launcher.launcherMenuContainer.getVisibility());
        DrawerHost.back(launcher);
        assertEquals(View.GONE, launcher.launcherMenuContainer.getVisibility());
        assertTrue(workspace.isInEditMode());
        EditingEntryThumbnailView entries = launcher.editingEntryThumbnail;
        // The first entry starts an activity, and the second shows the widget thumbnails.
        DrawerHost.tap(launcher, entries.getScreen(0));
        assertNotNull(shadowOf(launcher).getNextStartedActivity());
        DrawerHost.tap(launcher, entries.getScreen(1));
        assertEquals(View.VISIBLE, launcher.widgetThumbnailContainer.getVisibility());
    }

    @Test
    public void menuRowsSwitchAutoFillAndLockAndOpenThePickers() {
        DrawerHost.openMenu(launcher);
        // The auto-fill row flips whatever value the switch had.
        boolean autoFill = DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn();
        DrawerHost.tap(launcher, launcher.findViewById(R.id.menu_auto_fill));
        assertEquals(!autoFill, DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn());
        DrawerHost.tap(launcher, launcher.findViewById(R.id.menu_lock));
        assertTrue(DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn());
        // The second tap on lock turns the switch back off.
        DrawerHost.tap(launcher, launcher.findViewById(R.id.menu_lock));
        // More starts HomeSettingsActivity.
        DrawerHost.tap(launcher, launcher.findViewById(R.id.menu_more));
        assertEquals(HomeSettingsActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // The third entry, then the transition effect row, move the launcher to state 13.
        DrawerHost.tap(launcher, launcher.editingEntryThumbnail.getScreen(2));
        DrawerHost.tap(launcher, launcher.findViewById(R.id.menu_trans_effect));
        assertEquals(13, launcher.currentState);
    }

    @Test
    public void tappingADefaultScreenThumbnailMakesItTheDefault() {
        DrawerHost.openMenu(launcher);
        DrawerHost.tap(launcher, launcher.findViewById(R.id.menu_default_screen_preview));
        // The preview opens; tapping the thumbnail tagged with the second screen's id makes that
        // screen both the default and the current one.
        assertTrue(launcher.defaultScreenPreview.isShowing);
        long second = workspace.getScreenIdByIndex(1);
        DrawerHost.tap(launcher, launcher.defaultScreenPreview.findViewWithTag(second));
        assertEquals(second, workspace.defaultScreenId);
        assertEquals(1, workspace.getCurrentScreenIndex());
    }

    @Test
    public void dropOnAScreenThumbnailMovesTheItemToThatScreen() {
        // A long press on the empty cell, lifted in place, enters edit mode first.
        assertTrue(longPressAt(cellCentre(2, 3)));
        touch(MotionEvent.ACTION_UP, cellCentre(2, 3));
        idle(500);
        ShortcutInfo2 notes = (ShortcutInfo2) iconOf(NOTES).getTag();
        // a drag in edit mode shows the screens' thumbnails; the finger lifts on the second
        assertTrue(longPressAt(centreOf(iconOf(NOTES))));
        touch(MotionEvent.ACTION_MOVE, cellCentre(1, 3));
        idle(500);
        // While the drag is under way in edit mode, the launcher is in state 10.
        assertEquals(10, launcher.currentState);
        moveAndLift(centreOf(launcher.workspaceThumbnailView.getScreenThumbnail(1)));

        // The item, its view's parent and its row all move to the second screen.
        long secondId = workspace.getScreenIdByIndex(1);
        assertEquals(secondId, notes.screenId);
        assertSame(workspace.getCellLayoutAt(1), iconOf(NOTES).getParent());
        assertEquals(1, rows("_id=? AND screen=?", String.valueOf(notes.id), String.valueOf(secondId)));
    }

    @Test
    public void dropOnRemoveTakesTheItemOffAndAutoFillMovesTheLaterIconsWithTheirRows() {
        // Auto-fill is on for this drop, so the gap that Notes leaves gets filled.
        DefaultPrefManager.sInstance.setAutoFillEmptyCellsSwitchOn(true);
        ShortcutInfo2 notes = (ShortcutInfo2) iconOf(NOTES).getTag();
        ShortcutInfo2 settings = (ShortcutInfo2) iconOf("com.android.settings").getTag();
        assertTrue(longPressAt(cellCentre(1, 2)));
        // the finger moves on: the drag layer takes the touch over, then the targets come
        touch(MotionEvent.ACTION_MOVE, cellCentre(1, 3));
        touch(MotionEvent.ACTION_MOVE, cellCentre(2, 3));
        idle(500);
        // The drop lands on the delete target of the drop target bar, and the item's view and row
        // both go.
        moveAndLift(centreOf(launcher.dropTargetBar.getDeleteDropTarget()));
        assertNull(iconOf(NOTES));
        assertEquals(0, rows("_id=?", String.valueOf(notes.id)));
        // the folder at (0, 4) fills the gap at (1, 2), Settings at (3, 4) the folder's cell
        assertEquals(0, ((CellLayout.CellLayoutParams) iconOf("com.android.settings").getLayoutParams()).cellX);
        assertEquals(1, rows("_id=? AND cellX=0 AND cellY=4", String.valueOf(settings.id)));
    }

    @Test
    public void uninstallTargetAsksAndDeletesThePackage() {
        ShortcutInfo2 notes = (ShortcutInfo2) iconOf(NOTES).getTag();
        assertTrue(longPressAt(cellCentre(1, 2)));
        touch(MotionEvent.ACTION_MOVE, cellCentre(1, 3));
        idle(500);
        moveAndLift(centreOf(launcher.dropTargetBar.getUninstallDropTarget()));
        // The uninstall dialog lists one item, and OK asks the package manager to delete the
        // package.
        UninstallDialog dialog = launcher.dropTargetBar.findViewById(R.id.uninstall_dialog);
        assertEquals(1, dialog.getUninstallItemCount());
        tap(dialog.findViewById(R.id.btnOk));
        idle(500);
        // the package manager takes the package away and answers the launcher's observer
        shadowOf(context.getPackageManager()).doPendingUninstallCallbacks();
        idle(1000);
        // After the pending callbacks run, the package is in Robolectric's deleted list, and the
        // item's view and row are gone.
        assertTrue(shadowOf(context.getPackageManager()).getDeletedPackages().contains(NOTES));
        assertNull(iconOf(NOTES));
        assertEquals(0, rows("_id=?", String.valueOf(notes.id)));
    }

    @Test
    public void iconPutBackByTheUninstallDialogsCancelIsSelectedInEditMode() {
        assertTrue(longPressAt(cellCentre(1, 2)));
        touch(MotionEvent.ACTION_MOVE, cellCentre(1, 3));
        idle(500);
        moveAndLift(centreOf(launcher.dropTargetBar.getUninstallDropTarget()));
        UninstallDialog dialog = launcher.dropTargetBar.findViewById(R.id.uninstall_dialog);
        // Cancel puts the icon back in its place.
        tap(dialog.findViewById(R.id.btnCancel));
        idle(1000);
        assertNotNull(iconOf(NOTES));
        // The menu key enters edit mode, where a tap selects the icon and shows one check mark.
        DrawerHost.menuKey(launcher);
        tap(iconOf(NOTES));
        assertEquals(1, marks(launcher.getWindow().getDecorView()));
    }

    /** The check marks of selected icons that the view shows. */
    private static int marks(View view) {
        // Counts the icon_checkbox views that are both shown and checked, walking the tree depth
        // first. Other leaves count 0, so a hidden or unchecked box does not count.
        if (view.getId() == R.id.icon_checkbox) {
            return view.isShown() && ((CheckBox) view).isChecked() ? 1 : 0;
        }
        int marks = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            marks += marks(((ViewGroup) view).getChildAt(i));
        }
        return marks;
    }

    @Test
    public void iconWithTheGuidesBadgeIsSelectedInEditModeAndOutsideItOpensTheGuidesDialog() {
        // the notification guide's "1" sits on the hotseat's Phone, which is dragged to a free cell
        View phone = launcher.hotSeats.getChildAt(0);
        assertEquals("1", ((ShortcutInfo2) phone.getTag()).message);
        // Phone is held with a plain touch for a second, moved over the free cell (2, 2) and
        // lifted at (2, 3).
        touch(MotionEvent.ACTION_DOWN, centreOf(phone));
        idle(1000);
        touch(MotionEvent.ACTION_MOVE, cellCentre(2, 2));
        idle(500);
        moveAndLift(cellCentre(2, 3));
        phone = iconOf("com.android.dialer");
        DrawerHost.menuKey(launcher);
        tap(phone);
        assertEquals(1, marks(launcher.getWindow().getDecorView()));
        // In edit mode the tap only selects, and no dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
        // The first BACK drops the selection and the second leaves edit mode, so the next tap
        // opens the dialog.
        DrawerHost.back(launcher);
        DrawerHost.back(launcher);
        tap(phone);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void iconsTappedInEditModeAreGroupedIntoANewFolder() {
        assertTrue(longPressAt(cellCentre(2, 3)));
        touch(MotionEvent.ACTION_UP, cellCentre(2, 3));
        // A second of looper time lets edit mode settle before the icons are tapped.
        idle(1000);
        ShortcutInfo2 notes = (ShortcutInfo2) iconOf(NOTES).getTag();
        ShortcutInfo2 settings = (ShortcutInfo2) iconOf("com.android.settings").getTag();
        // Taps toggle the selection: one mark after the first tap, none after the second, one
        // again after the third.
        tap(iconOf(NOTES));
        assertEquals(1, marks(launcher.getWindow().getDecorView()));
        tap(iconOf(NOTES));
        assertEquals(0, marks(launcher.getWindow().getDecorView()));
        tap(iconOf(NOTES));
        // BACK drops the selection; edit mode stays
        launcher.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, marks(launcher.getWindow().getDecorView()));
        assertTrue(workspace.isInEditMode());
        tap(iconOf(NOTES));
        tap(iconOf("com.android.settings"));
        assertEquals(2, marks(launcher.getWindow().getDecorView()));
        // Taps in edit mode start no activity.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // The group target puts the selected items in a new folder and clears the marks.
        tap(launcher.dropTargetBar.getGroupDropTarget());
        idle(1000);
        assertEquals(0, marks(launcher.getWindow().getDecorView()));

        // Both items now share a positive container, the new folder's id; the launcher's folder
        // map holds that id, and two rows record it.
        assertTrue(notes.container > 0);
        assertEquals(notes.container, settings.container);
        assertTrue(launcher.folderInfos.containsKey(notes.container));
        assertEquals(2, rows("container=?", String.valueOf(notes.container)));
    }

    @Test
    @Config(shadows = ShadowColouredWallpaperManager.class)
    public void wallpaperColourChangeRecoloursTheBars() throws Exception {
        ErrorBar errorBar = launcher.findViewById(R.id.error);
        // A white wallpaper gives the error bar's dark text colour, and a black one gives the
        // other colour.
        setWallpaper(Color.WHITE);
        assertEquals(context.getColor(R.color.error_bar_text_dark), errorBar.getCurrentTextColor());
        setWallpaper(Color.BLACK);
        assertEquals(context.getColor(R.color.error_bar_text), errorBar.getCurrentTextColor());
    }

    /** A wallpaper of one colour is set, and the system says so. */
    private void setWallpaper(int colour) throws Exception {
        // An 8x8 bitmap of one colour, so its centre pixel, which the colour shadow reports, is
        // that colour.
        Bitmap wallpaper = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(colour);
        WallpaperManager.getInstance(context).setBitmap(wallpaper);
        // The broadcast tells the launcher about the change, and 100 ms of looper time let it
        // recolour.
        context.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle(100);
    }

    @Test
    public void errorBarShowsTheMessageThenHides() {
        ErrorBar errorBar = launcher.findViewById(R.id.error);
        launcher.setErrorBarVisibility(R.string.out_of_space);
        assertTrue(errorBar.isShowing());
        assertEquals(context.getString(R.string.out_of_space), errorBar.getText().toString());
        // The error bar's configured duration plus a second of looper time, by which point it has
        // hidden.
        idle(context.getResources().getInteger(R.integer.error_notification_duration) + 1000);
        assertFalse(errorBar.isShowing());
    }

    @Test
    public void appTransitionGetsTheIconOfTheTappedAppAndTheBackHomeGestureMovesIt() throws Exception {
        ShortcutIcon icon = (ShortcutIcon) iconOf(NOTES);
        // The tap starts the Notes activity.
        tap(icon);
        assertEquals(NOTES, shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        // the window manager asks the launcher's helper for the icon the app opens from, on screen
        MiuiAppTransitionAnimationSpec spec = launcher.transitionHelper
                .getSpec(new ComponentName(NOTES, NOTES + ".Main").flattenToString(), 0);
        // The spec, asked for by the flattened component string and 0, carries a bitmap, and its
        // rectangle is the icon's on-screen icon rectangle.
        assertNotNull(spec.mBitmap);
        int[] at = new int[2];
        icon.getLocationOnScreen(at);
        Rect onScreen = icon.getIconLocation();
        // The icon's own rectangle is relative to the view, so it is moved by the view's screen
        // position before the comparison.
        onScreen.offset(at[0], at[1]);
        assertEquals(onScreen, spec.mRect);
        idle(100);

        // the system UI's gesture names the app by its package; the icon follows the closing app
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds until the launcher has registered its callback with the
        // gesture service.
        while (FsGestureService.getCallback() == null && System.currentTimeMillis() < end) {
            idle(50);
        }
        IFsGestureCallback gesture = FsGestureService.getCallback();
        gesture.notifyMiuiAnimationStart();
        TransitionAnimationSpec back = gesture.getSpec(NOTES, 0);
        assertEquals(onScreen, back.mRect);
        assertNotNull(back.mBitmap);
        // The target centre is set 100 px right of and 50 px below the icon's own centre, so its
        // translation becomes (100, 50) within 1 px.
        gesture.changeAlphaScale(1f, 1f, 0, 0, onScreen.centerX() + 100, onScreen.centerY() + 50, true);
        idle(100);
        assertEquals(100, icon.getTranslationX(), 1);
        assertEquals(50, icon.getTranslationY(), 1);
        // at the end it stands at its place again
        gesture.notifyMiuiAnimationEnd();
        idle(100);
        // After the animation ends, the translation is back to zero.
        assertEquals(0, icon.getTranslationY(), 0);
    }

    @Test
    public void backHomeGestureFadesAndScalesTheHomeScreen() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Waits up to five seconds for the launcher's callback, then checks that it arrived.
        while (FsGestureService.getCallback() == null && System.currentTimeMillis() < end) {
            idle(50);
        }
        assertNotNull(FsGestureService.getCallback());
        // Alpha 0.5 and scale 0.9 are applied to the force-touch layer.
        FsGestureService.getCallback().changeAlphaScale(0.5f, 0.9f, 0, 0, 100, 200, true);
        idle(100);
        assertEquals(0.5f, launcher.forceTouchLayer.getAlpha(), 0.01f);
        assertEquals(0.9f, launcher.forceTouchLayer.getScaleX(), 0.01f);
        // Playing back home restores full alpha.
        FsGestureService.playBackHome(NOTES, 0, 100, 200);
        idle(100);
        assertEquals(1f, launcher.forceTouchLayer.getAlpha(), 0.01f);
    }

    @Test
    public void freeStyleFileShowsTheSceneAndTheExitTipOnTheNextStart() throws Exception {
        SCENE.getParentFile().mkdirs();
        // One 1080x1920 screen with two sprites: Notes' component as type 1 at (10, 20), and a
        // type 3 sprite at (30, 40).
        Files.write(SCENE.toPath(), ("{\"screens\":[{\"width\":1080,\"height\":1920,\"sprites\":["
                + "{\"x\":10,\"y\":20,\"type\":1,\"component\":\"" + NOTES + "/.Main\"},{\"x\":30,\"y\":40,\"type\":3}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        // The earlier launcher's drag-layer child count, compared below with the new launcher's.
        int layers = launcher.dragLayer.getChildCount();
        try {
            launcher = Robolectric.buildActivity(Launcher.class).setup().get();
            finishWork();
        } finally {
            // The file is deleted even if the start fails, so no other test's launcher reads it.
            SCENE.delete();
        }

        assertTrue(launcher.hasSceneScreen());
        // Both sprites become children of the scene screen's first free layout, and the normal
        // screens are hidden.
        assertEquals(2, launcher.getSceneScreen().screenView.getFreeLayout(0).getChildCount());
        assertEquals(View.INVISIBLE, launcher.screenContent.getVisibility());
        // the free-style file exists: the exit tip is shown once
        assertTrue(DefaultPrefManager.sInstance.getBoolean("pref_is_shown_upside_exit_tip", false));
        // The new launcher has one more drag-layer child than before: the exit tip.
        assertEquals(layers + 1, launcher.dragLayer.getChildCount());
    }

    /** A long press on the point through the launcher's window, released without moving. */
    private void longPressAndLift(int[] point) {
        View window = launcher.getWindow().getDecorView();
        // Down, a second held, up, then a second more, all sent through the decor view rather than
        // the drag layer.
        window.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, point[0], point[1]));
        idle(1000);
        window.dispatchTouchEvent(event(MotionEvent.ACTION_UP, point[0], point[1]));
        idle(1000);
    }

    @Test
    public void longPressReleasedInPlaceLeavesTheItemInItsCellAndTheNextTapOrSwipeOpensTheDrawer() {
        ShortcutInfo2 settings = (ShortcutInfo2) iconOf("com.android.settings").getTag();
        // Settings' id and cell are taken before the press, to check afterwards that its row is
        // unchanged.
        String[] settingsRow = {String.valueOf(settings.id), String.valueOf(settings.cellX), String.valueOf(settings.cellY)};
        longPressAndLift(centreOf(iconOf("com.android.settings")));
        assertFalse(launcher.dragController.isDragging());
        // A press released in place starts no drag, and the next tap still opens the drawer.
        DrawerHost.tap(launcher, launcher.findViewById(R.id.page_indicator));
        assertTrue(launcher.isAppsStateVisible());
        DrawerHost.back(launcher);

        View widget = DrawerHost.find(workspace.getCurrentCellLayout(), LauncherAppWidgetHostView.class).get(0);
        ItemInfo search = (ItemInfo) widget.getTag();
        longPressAndLift(centreOf(widget));
        DrawerHost.swipe(launcher, 0.7f, 0.3f);
        assertTrue(launcher.isAppsStateVisible());
        assertEquals(1, rows("_id=? AND cellX=? AND cellY=?", settingsRow));
        // Neither row moved: Settings keeps its cell and the widget stays at (0, 0), both on the
        // current screen.
        assertEquals(1, rows("_id=? AND cellX=0 AND cellY=0", String.valueOf(search.id)));
        assertSame(workspace.getCurrentCellLayout(), iconOf("com.android.settings").getParent());
        assertSame(workspace.getCurrentCellLayout(), widget.getParent());
    }

    /** The finger through the launcher's window at the point, and frames go by as a phone draws them. */
    private void windowTouch(int action, int[] point, int millis) {
        View window = launcher.getWindow().getDecorView();
        window.dispatchTouchEvent(event(action, point[0], point[1]));
        // Frames are drawn onto a window-sized bitmap, one per 16 ms of looper time: 640 ms gives
        // 40 frames, and 0 gives none.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < millis / 16; i++) {
            idle(16);
            window.draw(canvas);
        }
    }

    @Test
    public void waitingInstallLiftedInPlaceStaysAndDraggedToAFreeCellMovesThereAndTheIndicatorStillOpensTheDrawer() {
        // DrawerHost.start builds another launcher for this test, and the workspace field follows
        // it.
        launcher = DrawerHost.start();
        workspace = launcher.workspace;
        // a swipe to the left shows screen 2 and its File Manager, which waits for its install, at (0, 2)
        int width = launcher.getWindow().getDecorView().getWidth();
        int y = launcher.getWindow().getDecorView().getHeight() / 2;
        // A leftward swipe across the window's middle: down at 80% of the width, moves through 70%
        // to 30%, then a lift at 20% followed by 640 ms of frames.
        windowTouch(MotionEvent.ACTION_DOWN, new int[]{width * 8 / 10, y}, 0);
        for (int i = 7; i > 2; i--) {
            windowTouch(MotionEvent.ACTION_MOVE, new int[]{width * i / 10, y}, 0);
        }
        windowTouch(MotionEvent.ACTION_UP, new int[]{width * 2 / 10, y}, 640);
        assertEquals(1, workspace.getCurrentScreenIndex());
        View fileManager = iconOf("com.mi.android.globalFileexplorer");
        // The File Manager item is waiting for its install.
        assertTrue(((ShortcutInfo2) fileManager.getTag()).isPendingInstall());
        String id = String.valueOf(((ShortcutInfo2) fileManager.getTag()).id);
        // The child count shows that neither the in-place release nor the move adds or loses a
        // view.
        int children = workspace.getCurrentCellLayout().getChildCount();

        // A second of held frames starts the drag; lifting in place ends it, with the row still at
        // (0, 2).
        windowTouch(MotionEvent.ACTION_DOWN, centreOf(fileManager), 1000);
        assertTrue(launcher.dragController.isDragging());
        windowTouch(MotionEvent.ACTION_UP, centreOf(fileManager), 1000);
        assertFalse(launcher.dragController.isDragging());
        assertEquals(1, rows("_id=? AND cellX=0 AND cellY=2", id));
        assertEquals(children, workspace.getCurrentCellLayout().getChildCount());

        windowTouch(MotionEvent.ACTION_DOWN, centreOf(fileManager), 1000);
        windowTouch(MotionEvent.ACTION_MOVE, cellCentre(0, 3), 500);
        // the screen has shrunk for the drag: the finger lifts where cell (2, 3) is drawn now
        windowTouch(MotionEvent.ACTION_MOVE, cellCentre(2, 3), 0);
        windowTouch(MotionEvent.ACTION_UP, cellCentre(2, 3), 1000);
        assertFalse(launcher.dragController.isDragging());
        assertEquals(1, rows("_id=? AND cellX=2 AND cellY=3", id));
        assertEquals(children, workspace.getCurrentCellLayout().getChildCount());
        DrawerHost.tap(launcher, launcher.findViewById(R.id.page_indicator));
        assertTrue(launcher.isAppsStateVisible());
    }

    /** Both fingers at their points, the second one (id 1) the one that moves. */
    private void twoFingers(int action, int[] first, int[] second) {
        // Two finger pointers, ids 0 and 1, at the given points, sent as one event with a pointer
        // count of 2.
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = (i == 0 ? first : second)[0];
            coords[i].y = (i == 0 ? first : second)[1];
        }
        launcher.dragLayer.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    /** Frames go by as a phone draws them. */
    private void frames(Canvas canvas, int count) {
        for (int i = 0; i < count; i++) {
            idle(16);
            launcher.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void aSecondFingerSwipesThePagesWhileAnIconIsDragged() {
        int[] from = cellCentre(1, 2);
        assertTrue(longPressAt(from));
        int width = launcher.dragLayer.getWidth();
        int y = launcher.dragLayer.getHeight() / 2;
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, launcher.dragLayer.getHeight(), Bitmap.Config.ARGB_8888));
        // ACTION_POINTER_DOWN with pointer index 1 in the index bits: the second finger goes down
        // at 80% of the width while the first holds the drag.
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from, new int[]{width * 8 / 10, y});
        // The second finger moves from 70% to 20% of the width, with three frames after each step.
        for (int i = 7; i > 1; i--) {
            twoFingers(MotionEvent.ACTION_MOVE, from, new int[]{width * i / 10, y});
            frames(canvas, 3);
        }
        // the pages follow the second finger
        assertTrue(workspace.getScrollX() > width / 3);
        // The second finger lifts; 40 frames settle the pages on screen index 1, and the drag is
        // still going.
        twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from, new int[]{width * 2 / 10, y});
        frames(canvas, 40);
        assertEquals(1, workspace.getCurrentScreenIndex());
        assertTrue(launcher.dragController.isDragging());
    }

}
