/*
 * Holds the home screens as a pager of CellScreens addressed by screen id, and places, moves and
 * removes item views on them. screenIdList and screenTypeMap give the order and type of each
 * screen; addScreens creates the missing ones, and onScreensChanged saves the order and refreshes
 * the thumbnail strip and page indicator. Screen inserts and removals go through AppLabelUtils
 * with callbacks, while pendingScreens and pendingAddScreenRunnables track inserts still under
 * way, which isLoadingSomething reports. As a drop target, drag points are mapped into the current
 * CellLayout and canDrop places the item and writes its database row; as a drag source, canceled
 * items are put back and rows of items dropped on thumbnails are written.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.launcher.compat.LauncherAppInfo;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.overlay.OverlayScrollHost;
import com.miui.home.launcher.pageindicators.PageIndicator;
import com.miui.home.launcher.transition.TransitionManager;
import com.miui.home.launcher.util.CallbackHost;
import com.miui.home.launcher.util.DefaultCallbackHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The home screens: a pager of CellScreens, one per row of the screens table, in screen order.
 * Items are placed in the CellLayout of their screen; the workspace is the drop target and drag
 * source of those items, keeps the default screen, the edit and preview modes and the screen
 * transition effect.
 */
public class Workspace extends DragableScreenView implements DropTarget, DropTarget.DropAnnouncer, DragSource,
        DragController.DragListener, DragController.Callback, ThemeUtils.DarkModeListener {
    /**
     * Mirrors the editState codes of setEditMode: 7 is NORMAL, 8 is EDITING, 9 is PREVIEW.
     */
    public enum State {NORMAL, EDITING, PREVIEW}

    /** A free place for an item; screenId Long.MAX_VALUE means one will be made and the caller retried. */
    public static final class VacantPosition {
        public final long screenId;
        public final int cellX;
        public final int cellY;

        VacantPosition(long screenId, int cellX, int cellY) {
            this.screenId = screenId;
            this.cellX = cellX;
            this.cellY = cellY;
        }
    }

    public Launcher launcher;
    public DragController dragController;
    DragLayer dragLayer;
    private WorkspaceThumbnailView thumbnailView;
    /**
     * Cleared in onDropCompleted after every finished drop.
     */
    public CellLayout.CellInfo dragInfo;
    /**
     * Raw Y of the last ACTION_DOWN, recorded in onInterceptTouchEvent.
     */
    public float lastTouchY;
    /**
     * Reset to false on each ACTION_DOWN.
     */
    public boolean lockedHintShown;
    /**
     * When true, isDropEnabled returns false, so the workspace takes no drops.
     */
    public boolean isLocked;
    /**
     * Stays -1 until set; getDefaultScreenIndex then falls back to index 0.
     */
    public long defaultScreenId = -1;
    /** The id of the screen at rest now. */
    public long currentScreenId = -1;
    /**
     * Only setState writes it, together with state; setEditMode changes state alone.
     */
    public State targetState = State.NORMAL;
    private State state = State.NORMAL;
    /**
     * Screen ids in screen order: addScreens walks it, setDefaultScreenId() takes its first entry
     * and onScreensChanged saves a snapshot of it.
     */
    final ArrayList<Long> screenIdList = new ArrayList<>();
    /**
     * Screen type per id, recorded by generateScreen; addScreens treats an id missing here as type
     * 0, the grid.
     */
    final HashMap<Long, Integer> screenTypeMap = new HashMap<>();
    long lastDefaultScreenId = -1;
    long lastAddedScreenId = -1;
    /**
     * Every access holds this list's own lock: insertScreen adds, reset clears and
     * isLoadingSomething reads it.
     */
    final ArrayList<Runnable> pendingAddScreenRunnables = new ArrayList<>();
    /** Indexes of screens asked for and not yet added. */
    public final ArrayList<Integer> pendingScreens = new ArrayList<>();
    /**
     * 7 normal, 8 edit, 9 preview; other values are refused by setEditMode.
     */
    private int editState = 7;
    /**
     * True only during an animated switch; the delayed runnable of setEditMode clears it.
     */
    private boolean switchingState;
    /**
     * Run once at the end of the next mode switch, then cleared.
     */
    private Runnable editingStateChangeFinishRunnable;
    /**
     * Held as a raw transition code, not a settings index; getPreviousScreenTransitionType
     * converts it when read.
     */
    private int previousTransitionType;
    private PageIndicator pageIndicator;
    private OverlayScrollHost overlayHost;
    /**
     * True from startScroll until the matching endScroll, so each overlay scroll is started and
     * ended once.
     */
    private boolean overlayScrolling;
    private final DefaultCallbackHost groupFunctionStateObserver = new DefaultCallbackHost();
    /** Some item did not fit where its row put it and went elsewhere since the last check. */
    private boolean misplacedIcons;
    /**
     * Shared buffer returned by toLayoutPoint; each call overwrites the last result.
     */
    private final int[] tempXY = new int[2];

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The stored preference is a settings index, turned into the effect value by
        // fromSettingsIndex before it is set.
        setScreenTransitionType(TransitionManager.fromSettingsIndex(DefaultPrefManager.sInstance.getTransformationType()));
        // The picker's starting effect begins as the stored one.
        previousTransitionType = getTransitionTypeCode();
        // Page snaps take 300 ms.
        setScreenSnapDuration(300);
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setDragLayer(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    public void setThumbnailView(WorkspaceThumbnailView thumbnailView) {
        this.thumbnailView = thumbnailView;
    }

    public void setLauncherOverlay(OverlayScrollHost host) {
        // An overlay scroll still open on the old host is ended first, so that host is not left
        // mid-scroll.
        if (overlayHost != null && overlayScrolling) {
            overlayHost.endScroll();
        }
        overlayHost = host;
        overlayScrolling = false;
        // A prefix linked screen is present only while an overlay host is set.
        setHasPrefixLinkedScreen(host != null);
    }

    // --- screens ---

    /** Adds a screen for each id of screenIdList (screen order) that has none yet. */
    public void addScreens(List<Integer> screenOrders) {
        for (int i = 0; i < screenIdList.size(); i++) {
            long id = screenIdList.get(i);
            // An id whose layout is not found has no screen yet, so only missing screens are
            // created.
            if (getCellLayout(id) == null) {
                Integer type = screenTypeMap.get(id);
                CellScreen screen = generateScreen(id, type == null ? 0 : type);
                // Math.min keeps the insert index within the child count: for ids [10, 20, 30]
                // where only 10 has a screen, 20 goes in at index 1 and 30 at index 2.
                addView(screen, Math.min(i, getChildCount()));
                setupScreen(screen);
            }
        }
        onScreensChanged();
        // Retires one pending insert, so each addScreens call completes at most one insertScreen
        // request.
        finishAddingScreen();
    }

    CellScreen generateScreen(long screenId, int screenType) {
        CellScreen screen = new CellScreen(getContext());
        screen.getCellLayout().setScreen(screenId, screenType);
        // Recording the type lets a later addScreens rebuild the screen with the same type.
        screenTypeMap.put(screenId, screenType);
        return screen;
    }

    void setupScreen(CellScreen screen) {
        CellLayout layout = screen.getCellLayout();
        layout.launcher = launcher;
        if (launcher != null) {
            layout.setOnLongClickListener(launcher);
        }
        layout.setHapticFeedbackEnabled(false);
        // Integer.MIN_VALUE is the duration setEditMode uses when not animating, so a new screen
        // takes the current mode at once.
        screen.setEditMode(isInEditMode(), Integer.MIN_VALUE);
    }

    /** Adds an empty screen at the index; the runnable runs once it is there. */
    public void insertScreen(int index, Runnable onAdded) {
        if (onAdded != null) {
            // Queued under the list's lock because isLoadingSomething and reset lock the same
            // list.
            synchronized (pendingAddScreenRunnables) {
                pendingAddScreenRunnables.add(onAdded);
            }
        }
        pendingScreens.add(index);
        // The actual addition is handed to AppLabelUtils.addScreen with a callback object bound to
        // this workspace and index.
        AppLabelUtils.addScreen(getContext(), index, 0, new Workspace$8(this, index));
    }

    /** Removes the screen with this id, when it holds no item. */
    public boolean removeScreen(long screenId) {
        CellLayout layout = getCellLayout(screenId);
        // Refuses an unknown id, a screen that still holds any view, or the last remaining screen,
        // so at least one screen always stays.
        if (layout == null || layout.getChildCount() > 0 || getScreenCount() <= 1) {
            return false;
        }
        // The CellLayout sits inside its CellScreen, so the parent is what leaves the pager.
        removeView((View) layout.getParent());
        // Keeps the current index in range: on index 2 of 3 screens, removing one leaves 2 screens
        // and the current index becomes 1.
        if (currentScreen >= getScreenCount()) {
            setCurrentScreen(getScreenCount() - 1);
        }
        // The stored removal is handed to AppLabelUtils.removeScreen with a callback bound to this
        // id.
        AppLabelUtils.removeScreen(getContext(), screenId, new Workspace$7(this, screenId));
        return true;
    }

    void finishAddingScreen() {
        if (!pendingScreens.isEmpty()) {
            pendingScreens.remove(0);
        }
    }

    void onScreensChanged() {
        // A snapshot of the list is saved, so later edits of screenIdList do not change what was
        // passed.
        AppLabelUtils.saveScreenOrder(getContext(), new ArrayList<>(screenIdList));
        if (thumbnailView != null) {
            thumbnailView.refresh();
        }
        if (pageIndicator != null) {
            pageIndicator.refresh(false);
        }
        requestLayout();
    }

    void onScreenTypeRemoved(Integer screenType) {
        requestLayout();
    }

    void setScreenScrollRangeByCurrentScreenType() {
        requestLayout();
    }

    public long getScreenIdByIndex(int index) {
        CellLayout layout = getCellLayoutAt(index);
        // -1 when the index holds no CellScreen.
        return layout == null ? -1 : layout.getScreenId();
    }

    public int getScreenIndexById(long screenId) {
        for (int i = 0; i < getScreenCount(); i++) {
            if (getScreenIdByIndex(i) == screenId) {
                return i;
            }
        }
        // -1 when no screen has this id; callers such as getDefaultScreenIndex check for it.
        return -1;
    }

    public int getScreenIndex(long screenId) {
        return getScreenIndexById(screenId);
    }

    public CellScreen getCellScreen(int index) {
        View screen = getScreen(index);
        return screen instanceof CellScreen ? (CellScreen) screen : null;
    }

    public CellLayout getCellLayoutAt(int index) {
        CellScreen screen = getCellScreen(index);
        return screen == null ? null : screen.getCellLayout();
    }

    public CellLayout getScreenAt(int index) {
        return getCellLayoutAt(index);
    }

    public CellLayout getScreenLayout(int index) {
        return getCellLayoutAt(index);
    }

    public CellLayout getCellLayoutById(long screenId) {
        return getCellLayoutAt(getScreenIndexById(screenId));
    }

    public CellLayout getCellLayout(long screenId) {
        return getCellLayoutById(screenId);
    }

    public CellLayout getCurrentCellLayout() {
        return getCellLayoutAt(currentScreen);
    }

    public long getCurrentScreenId() {
        return getScreenIdByIndex(currentScreen);
    }

    public int getCurrentScreenType() {
        CellLayout layout = getCurrentCellLayout();
        return layout == null ? 0 : layout.getScreenType();
    }

    /** The first screen after the current one whose type differs from it; the current one when none does. */
    public int getNextTypeScreenIndex() {
        // Types [0, 0, 1, 0] with current 0 give index 2; with current 2 none follows with another
        // type, so 2 comes back.
        int type = getCurrentScreenType();
        for (int i = currentScreen + 1; i < getScreenCount(); i++) {
            if (getCellLayoutAt(i).getScreenType() != type) {
                return i;
            }
        }
        return currentScreen;
    }

    public void setCurrentScreenById(long screenId) {
        int index = getScreenIndexById(screenId);
        if (index >= 0) {
            setCurrentScreen(index);
        }
    }

    public void scrollToScreen(CellScreen screen) {
        int index = indexOfScreen(screen);
        if (index >= 0 && index != currentScreen) {
            snapToScreen(index);
        }
    }

    public boolean isScreenHidden(long screenId) {
        CellLayout layout = getCellLayout(screenId);
        // && binds before ||: an unknown id is hidden, and a known screen is hidden only when it
        // is not VISIBLE and has no content, so an empty invisible type-1 screen is hidden while
        // an invisible grid screen is not.
        return layout == null || layout.getVisibility() != VISIBLE && !hasScreenContent(screenId);
    }

    /** A screen of the grid holds items; a screen of another type only shows when it has any. */
    public boolean hasScreenContent(long screenId) {
        CellLayout layout = getCellLayout(screenId);
        return layout != null && (layout.getScreenType() == 0 || layout.getChildCount() > 0);
    }

    public boolean canSwipeDown(long screenId) {
        // Only in normal mode, with the pager at rest and the screen known.
        return state == State.NORMAL && !isScrolling() && getCellLayout(screenId) != null;
    }

    @Override
    protected void onCurrentScreenChanged(int index) {
        super.onCurrentScreenChanged(index);
        // Keeps currentScreenId in step with every change of the current page.
        currentScreenId = getScreenIdByIndex(index);
        if (pageIndicator != null) {
            pageIndicator.refresh(false);
        }
        if (thumbnailView != null) {
            thumbnailView.refresh();
        }
    }

    // --- default screen ---

    public int getDefaultScreenIndex() {
        int index = getScreenIndexById(defaultScreenId);
        // Falls back to the first screen, for instance while defaultScreenId is still -1.
        return index < 0 ? 0 : index;
    }

    public boolean isDefaultScreenShowing() {
        return currentScreen == getDefaultScreenIndex();
    }

    public void moveToDefaultScreen() {
        snapToScreen(getDefaultScreenIndex());
    }

    /** The default screen is gone: the first screen takes its place. */
    void setDefaultScreenId() {
        setDefaultScreenId(screenIdList.isEmpty() ? -1 : screenIdList.get(0));
    }

    /** Keeps the default screen in the launcher's and the default preferences. */
    public void setDefaultScreenId(long screenId) {
        lastDefaultScreenId = defaultScreenId;
        defaultScreenId = screenId;
        // Both editors use apply, which commits to memory at once and writes to disk in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong("pref_default_screen", screenId).apply();
        if (launcher != null) {
            // The launcher's world-readable copy is written only once a launcher is set.
            launcher.getWorldReadablePreferences().edit().putLong("pref_default_screen", screenId).apply();
        }
        // Ends equal to the new id, so the earlier assignment from defaultScreenId does not
        // survive the call.
        lastDefaultScreenId = screenId;
    }

    // --- indicator ---

    public PageIndicator getPageIndicator() {
        // Looked up lazily and retried while still null; other methods read the field directly, so
        // they refresh the indicator only after this has run once.
        if (pageIndicator == null && launcher != null) {
            pageIndicator = launcher.findViewById(R.id.page_indicator);
            if (pageIndicator != null) {
                pageIndicator.setWorkspace(this);
            }
        }
        return pageIndicator;
    }

    public PageIndicator getScreenIndicator() {
        return getPageIndicator();
    }

    // --- states ---

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        // Unlike setEditMode, this also moves targetState.
        this.targetState = state;
    }

    public boolean isSwitchingState() {
        return switchingState;
    }

    /** Busy switching modes: no state change is taken until it is over. */
    public boolean canAcceptDrop() {
        // Returns switchingState, true only inside the animated switch window opened by
        // setEditMode.
        return switchingState;
    }

    public boolean isInEditMode() {
        return editState == 8;
    }

    public boolean isInPreviewMode() {
        return editState == 9;
    }

    /**
     * Launcher states: 8 edit mode (the screens shrink and take drops from the thumbnails), 9 a drag
     * from normal mode (the screens shrink a little), 7 back to normal.
     */
    public void setEditMode(int newState, boolean animate) {
        if (newState != 7 && newState != 8 && newState != 9) {
            // Unknown codes leave every field untouched.
            return;
        }
        editState = newState;
        state = newState == 8 ? State.EDITING : newState == 9 ? State.PREVIEW : State.NORMAL;
        // Integer.MIN_VALUE tells CellScreen.setEditMode not to animate; 200 ms otherwise.
        int duration = animate ? 200 : Integer.MIN_VALUE;
        for (int i = 0; i < getScreenCount(); i++) {
            CellScreen screen = getCellScreen(i);
            if (screen != null) {
                screen.setEditMode(newState == 8, duration);
                screen.setPreviewMode(newState == 9, animate);
            }
        }
        // Only an animated switch is flagged busy, and the flag falls 200 ms later, matching the
        // animation.
        switchingState = animate;
        // Posted even without animation (0 delay), so the finish runnable always runs after this
        // call returns, never inside it.
        postDelayed(() -> {
            switchingState = false;
            Runnable runnable = editingStateChangeFinishRunnable;
            // Cleared before running, so a runnable set while it runs is kept for the next switch.
            editingStateChangeFinishRunnable = null;
            if (runnable != null) {
                runnable.run();
            }
        }, animate ? 200 : 0);
    }

    public void setEditingStateChangeFinishRunnable(Runnable runnable) {
        // Replaces any earlier runnable; only the latest one runs.
        editingStateChangeFinishRunnable = runnable;
    }

    public void updateEditingViews() {
        if (thumbnailView != null) {
            thumbnailView.refresh();
        }
        for (int i = 0; i < getScreenCount(); i++) {
            getCellLayoutAt(i).invalidate();
        }
    }

    public void onShowWidgetThumbnails() {
        // Sets the current page again to itself.
        setCurrentScreen(currentScreen);
    }

    /** The settings index of the effect shown now. */
    public int getScreenTransitionType() {
        // The effect is held as a transition code and converted to the settings index on read.
        return TransitionManager.toSettingsIndex(getTransitionTypeCode());
    }

    /** The settings index of the effect the picker started from. */
    public int getPreviousScreenTransitionType() {
        return TransitionManager.toSettingsIndex(previousTransitionType);
    }

    /** The picked effect is kept: the next pick starts from it. */
    public void setTransitionEffectEditingMode() {
        // Taking the shown effect as the new start means a later getPreviousScreenTransitionType
        // returns it.
        previousTransitionType = getTransitionTypeCode();
    }

    // --- items ---

    /** Adds the item view at the cells its tag names on the screen with this id. */
    public void addInScreen(View view, long screenId, boolean animate) {
        // The info comes from the view's tag; a view without info or an unknown screen id is
        // ignored without error.
        ItemInfo info = CellLayout.getItemInfo(view);
        CellLayout layout = getCellLayout(screenId);
        if (info == null || layout == null) {
            return;
        }
        info.screenId = screenId;
        // The item is moved onto this screen in the desktop container; its cells are taken from
        // the info as they are.
        info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        layout.addItemView(view, info);
        if (animate) {
            view.setAlpha(0f);
            // New views fade in over 300 ms with the layout's interpolator.
            view.animate().alpha(1f).setDuration(300).setInterpolator(layout.interpolator);
        }
    }

    public void addItemInScreen(View view, long screenId, boolean animate) {
        addInScreen(view, screenId, animate);
    }

    public void addWidgetView(AppWidgetHostView view, boolean animate) {
        ItemInfo info = CellLayout.getItemInfo(view);
        // A widget with no screen (-1) is put on the current screen.
        addInScreen(view, info != null && info.screenId != -1 ? info.screenId : getCurrentScreenId(), animate);
    }

    public void addGadget(Gadget gadget, long screenId, boolean animate) {
        addInScreen(gadget, screenId, animate);
    }

    public void onGadgetShown(GadgetInfo gadgetInfo) {
        CellLayout layout = getCellLayout(gadgetInfo.screenId);
        if (layout != null) {
            layout.refreshLayout();
        }
    }

    /** Removes the view of the item from the screen it is on. */
    public void removeItemView(ItemInfo item) {
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout layout = getCellLayoutAt(i);
            for (int j = layout.getChildCount() - 1; j >= 0; j--) {
                // Compared by identity with the tag; the search stops at the first match, so only
                // one view is removed.
                if (layout.getChildAt(j).getTag() == item) {
                    layout.removeChildView(layout.getChildAt(j), false);
                    return;
                }
            }
        }
    }

    public void removeWidgetView(LauncherAppWidgetInfo info) {
        removeItemView(info);
    }

    public void removeWidget(LauncherAppWidgetInfo info) {
        removeItemView(info);
        // The app widget id is freed only when a host exists and the id was ever allocated (not
        // -1).
        if (launcher != null && launcher.appWidgetHost != null && info.appWidgetId != -1) {
            launcher.appWidgetHost.deleteAppWidgetId(info.appWidgetId);
        }
    }

    public void removeIcon(View icon) {
        if (icon != null && icon.getParent() instanceof CellLayout) {
            ((CellLayout) icon.getParent()).removeChildView(icon, false);
        }
    }

    /** Takes the icons checked in edit mode off their screens, before they are grouped. */
    public void removeSelectedIcons() {
        if (launcher == null) {
            return;
        }
        // Every desktop item in the launcher's items array loses its view; items of other
        // containers are left alone.
        for (ShortcutInfo2 shortcut : launcher.getItemsArray()) {
            if (shortcut.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                removeItemView(shortcut);
            }
        }
    }

    /** A free cell of the current screen for a new folder; null when it is full. */
    public int[] getVacantCellForFolder() {
        CellLayout layout = getCurrentCellLayout();
        // Looks for a 1x1 space on the current screen.
        return layout == null ? null : layout.findFirstVacantCell(1, 1);
    }

    public void showFolderIcon(View folderIcon) {
        ItemInfo info = CellLayout.getItemInfo(folderIcon);
        // Added only when it has no parent, so a shown folder is never added twice; it is made
        // visible either way.
        if (info != null && folderIcon.getParent() == null) {
            addInScreen(folderIcon, info.screenId, true);
        }
        folderIcon.setVisibility(VISIBLE);
    }

    /** The item fits where its fields put it: its screen exists and those cells are free. */
    public boolean canPlaceItem(ItemInfo item) {
        if (item.container != LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            // Outside the desktop, only the hotseat or a container id above zero counts as
            // placeable; the screen cells are not checked.
            return item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT || item.container > 0;
        }
        CellLayout layout = getCellLayout(item.screenId);
        // Spans of 0 count as 1, so an item without spans is tested as 1x1.
        return layout != null && layout.isVacant(item.cellX, item.cellY, Math.max(item.spanX, 1), Math.max(item.spanY, 1));
    }

    /**
     * The free cells nearest to the item's place: on its screen, then the screens after the current
     * one, then the others. With no room a screen is added at the end and retry runs once it is there;
     * the answer is then screen Long.MAX_VALUE. Null without a retry.
     */
    public VacantPosition findVacantPosition(ItemInfo item, Runnable retry) {
        int spanX = Math.max(item.spanX, 1);
        int spanY = Math.max(item.spanY, 1);
        ArrayList<Integer> order = new ArrayList<>();
        // With the item on index 2, current index 1 and 4 screens, the search order is [2, 1, 3,
        // 0].
        int own = getScreenIndexById(item.screenId);
        if (own >= 0) {
            order.add(own);
        }
        for (int i = currentScreen; i < getScreenCount(); i++) {
            if (!order.contains(i)) {
                order.add(i);
            }
        }
        for (int i = 0; i < getScreenCount(); i++) {
            if (!order.contains(i)) {
                order.add(i);
            }
        }
        for (int index : order) {
            CellLayout layout = getCellLayoutAt(index);
            // Only grid screens (type 0) take items.
            if (layout.getScreenType() != 0) {
                continue;
            }
            // On the item's own screen the nearest space to its cell is sought; on other screens
            // the first free space.
            int[] cell = index == own ? layout.findVacantCell(item.cellX, item.cellY, spanX, spanY)
                    : layout.findFirstVacantCell(spanX, spanY);
            if (cell != null) {
                // Set whenever this search finds a place, including on the item's own screen.
                misplacedIcons = true;
                return new VacantPosition(layout.getScreenId(), cell[0], cell[1]);
            }
        }
        if (retry == null) {
            return null;
        }
        misplacedIcons = true;
        // The new screen goes at the end; the caller has to treat Long.MAX_VALUE as not placed yet
        // and wait for retry.
        insertScreen(getScreenCount(), retry);
        return new VacantPosition(Long.MAX_VALUE, 0, 0);
    }

    /** Whether items were moved since the last call because their cells were taken. */
    public boolean hasMisplacedIcons() {
        // Read and clear, so each change is reported once.
        boolean misplaced = misplacedIcons;
        misplacedIcons = false;
        return misplaced;
    }

    /** Icons of the changed components and packages load their info again. */
    public void updateItems(Set componentNames, Map modelPackages) {
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout layout = getCellLayoutAt(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                View child = layout.getChildAt(j);
                if (child instanceof ShortcutIcon && child.getTag() instanceof ShortcutInfo2) {
                    ShortcutInfo2 info = (ShortcutInfo2) child.getTag();
                    // An icon is refreshed when its component is in the set or its package is a
                    // key of the map; either argument may be null.
                    if ((componentNames != null && componentNames.contains(info.getComponentName()))
                            || (modelPackages != null && modelPackages.containsKey(info.getPackageName()))) {
                        ((ShortcutIcon) child).updateInfo(launcher, info);
                    }
                }
            }
        }
    }

    public static void updateShortcutIcon(ShortcutInfo2 shortcut, Drawable icon) {
        shortcut.setIcon(icon);
        ShortcutIcon view = shortcut.getIconView();
        if (view != null) {
            // Static, so the view is refreshed with the launcher from MainApplication rather than
            // a field.
            view.updateInfo(MainApplication.getLauncher(), shortcut);
        }
    }

    // --- launcher events ---

    public void onOverlayScrollChanged(float progress) {
        // Slides the workspace by the overlay's progress: 0.5 on a 1080 px wide view moves it 540
        // px; the indicator fades by the same amount.
        setTranslationX(progress * getWidth());
        if (pageIndicator != null) {
            pageIndicator.setAlpha(1f - progress);
        }
    }

    public void onAlphaChanged() {
        // Fully transparent means INVISIBLE, so it stops drawing and takes no touches.
        setVisibility(getAlpha() > 0f ? VISIBLE : INVISIBLE);
    }

    public void onLauncherStart() {
        setCurrentScreen(currentScreen);
    }

    public void onLauncherStop() {
        if (dragController != null && dragController.isDragging()) {
            // A drag left open while the launcher stops is canceled.
            dragController.cancelDrag();
        }
    }

    /** Forgets every screen; the loader binds them again. */
    public void reset() {
        // Views and maps are emptied together, so addScreens afterwards rebuilds nothing until the
        // list is filled again.
        removeAllScreens();
        screenIdList.clear();
        screenTypeMap.clear();
        synchronized (pendingAddScreenRunnables) {
            pendingAddScreenRunnables.clear();
        }
    }

    public void relayout() {
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout layout = getCellLayoutAt(i);
            // Applies the current grid size to every screen before its layout is refreshed.
            layout.setCellCount(GridUtils.getColumnCount(), GridUtils.getRowCount());
            layout.refreshLayout();
        }
        requestLayout();
    }

    public void refreshLayoutState() {
        for (int i = 0; i < getScreenCount(); i++) {
            getCellLayoutAt(i).refreshLayout();
        }
    }

    public void refreshDisplay() {
        if (pageIndicator != null) {
            pageIndicator.refresh(false);
        }
        invalidate();
    }

    public boolean isLoadingSomething() {
        synchronized (pendingAddScreenRunnables) {
            // Busy while either an insert callback or an asked-for screen is still outstanding.
            return !pendingAddScreenRunnables.isEmpty() || !pendingScreens.isEmpty();
        }
    }

    public CallbackHost getGroupFuncionStateChangeObserverable() {
        return groupFunctionStateObserver;
    }

    @Override
    public void applyTheme() {
        if (pageIndicator != null) {
            pageIndicator.invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded before any early return, so every gesture starts from a fresh touch Y.
            lastTouchY = ev.getRawY();
            lockedHintShown = false;
        }
        if (dragController != null && dragController.isDragging()) {
            // While dragging, the pager does not take the gesture as a page scroll.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (overlayHost != null && getWidth() > 0) {
            // A negative scroll means the pager was pulled left of the first screen; progress is
            // -l / width capped at 1, so l = -270 on a width of 1080 gives 0.25.
            if (l < 0) {
                if (!overlayScrolling) {
                    overlayScrolling = true;
                    overlayHost.startScroll();
                }
                overlayHost.onScroll(Math.min(1f, -l / (float) getWidth()));
            } else if (overlayScrolling) {
                overlayScrolling = false;
                overlayHost.onScroll(0f);
                overlayHost.endScroll();
            }
        }
    }

    // --- drop target ---

    @Override
    public boolean isDropEnabled() {
        // No drops while hidden or locked.
        return isShown() && !isLocked;
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public DropTarget.DropAnnouncer getOnDropAnnounce() {
        return this;
    }

    @Override
    public String getDropAnnouncement(DragGroup dragGroup) {
        ItemInfo info = dragGroup.getCurrentDragInfo();
        // The screen index falls back to 0 when the item's screen is unknown; every announced
        // value is 1-based: screen index 1, cellX 2, cellY 0 reads as screen 2, row 1, column 3.
        int screen = info == null ? currentScreen : Math.max(getScreenIndexById(info.screenId), 0);
        int x = info == null ? 0 : info.cellX;
        int y = info == null ? 0 : info.cellY;
        return getResources().getString(R.string.workspace_drop_position, screen + 1, y + 1, x + 1);
    }

    @Override
    public boolean acceptDrop(DragGroup dragGroup) {
        return getCurrentCellLayout() != null && dragGroup.getCurrentDragInfo() != null;
    }

    /** The drag point of the group mapped into the current CellLayout. */
    private int[] toLayoutPoint(DragGroup dragGroup, CellLayout layout) {
        View screen = (View) layout.getParent();
        // Touch point in workspace coordinates minus the screen's visible offset (left edge less
        // scroll) and the layout's offset gives a point in the layout before its scale.
        float x = dragGroup.touchX - (screen.getLeft() - getScrollX()) - layout.getLeft();
        float y = dragGroup.touchY - screen.getTop() - layout.getTop();
        // A scale of 0 counts as 1, so the division below never divides by zero.
        float sx = layout.getScaleX() == 0f ? 1f : layout.getScaleX();
        float sy = layout.getScaleY() == 0f ? 1f : layout.getScaleY();
        // Undoes the layout's scale around its pivot: pivot 500, scale 0.8 and x 900 give (400 /
        // 0.8) + 500 = 1000.
        tempXY[0] = (int) ((x - layout.getPivotX()) / sx + layout.getPivotX());
        tempXY[1] = (int) ((y - layout.getPivotY()) / sy + layout.getPivotY());
        return tempXY;
    }

    @Override
    public void onDragStart(DragGroup dragGroup) {
        CellLayout layout = getCurrentCellLayout();
        if (layout != null) {
            // Whether the layout already holds this group's info decides the second argument.
            layout.setDragOver(dragGroup, !layout.hasDragInfo(dragGroup));
        }
    }

    @Override
    public void onDragLeave(DragGroup dragGroup) {
        CellLayout layout = getCurrentCellLayout();
        if (layout != null) {
            int[] point = toLayoutPoint(dragGroup, layout);
            // The layout's onDragOver is fed the group's point, mapped into that layout.
            layout.onDragOver(dragGroup, point[0], point[1]);
        }
    }

    @Override
    public void onDragEnter(DragGroup dragGroup) {
        // Clears the drag state of every screen; onDragEnd reuses this with a null group.
        for (int i = 0; i < getScreenCount(); i++) {
            getCellLayoutAt(i).clearDragState();
        }
    }

    @Override
    public void onDragEnd() {
        onDragEnter(null);
    }

    @Override
    public void onDrop(DragGroup dragGroup) {
    }

    /** A drop target inside a screen (a folder icon) under the drag point takes the drop. */
    @Override
    public DropTarget findDropTarget(DragGroup dragGroup) {
        CellLayout layout = getCurrentCellLayout();
        if (layout == null) {
            return null;
        }
        int[] point = toLayoutPoint(dragGroup, layout);
        // Topmost child first, skipping the dragged item's own view; the first child hit decides,
        // so if it refuses, null comes back without trying those below.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            View child = layout.getChildAt(i);
            if (child instanceof DropTarget && child.getTag() != dragGroup.getCurrentDragInfo()
                    && point[0] >= child.getLeft() && point[0] < child.getRight()
                    && point[1] >= child.getTop() && point[1] < child.getBottom()) {
                DropTarget target = (DropTarget) child;
                return target.isDropEnabled() && target.acceptDrop(dragGroup) ? target : null;
            }
        }
        return null;
    }

    /**
     * Puts the group's current item into the cells it was dragged over on the current screen, and its
     * row follows; false when no cells are free there.
     */
    @Override
    public boolean canDrop(DragGroup dragGroup) {
        CellLayout layout = getCurrentCellLayout();
        ItemInfo info = dragGroup.getCurrentDragInfo();
        // Only grid screens take drops.
        if (layout == null || info == null || layout.getScreenType() != 0) {
            return false;
        }
        // With a non-zero dropMode, the drag-over state is updated at the final point before the
        // cell is chosen.
        if (dragGroup.dropMode != 0) {
            int[] point = toLayoutPoint(dragGroup, layout);
            layout.onDragOver(dragGroup, point[0], point[1]);
        }
        View view = dragGroup.getCurrentView().getContent();
        // a waiting install dragged by its folder stays hidden in its cell, which is its own to drop into
        if (view.getParent() == layout) {
            layout.removeView(view);
        }
        // Null means no free cells: an out-of-space bar is shown and the drop fails.
        int[] cell = layout.findDropCell(dragGroup);
        if (cell == null) {
            if (launcher != null) {
                launcher.setErrorBarVisibility(R.string.out_of_space);
            }
            return false;
        }
        // A shortcut gets a fresh icon unless the dragged view is an ItemIcon already tagged with
        // this info.
        if (info instanceof ShortcutInfo2 && (!(view instanceof ItemIcon) || view.getTag() != info)) {
            view = launcher.createItemIcon(layout, info);
        } else if (info instanceof LauncherAppWidgetInfo || info instanceof PendingAppWidgetInfo) {
            // A new pending widget only gets its position here; launcher.addWidget places it, so
            // the code below is skipped.
            if (info.id == -1 && info instanceof PendingAppWidgetInfo) {
                info.cellX = cell[0];
                info.cellY = cell[1];
                info.screenId = layout.getScreenId();
                info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                launcher.addWidget((PendingAppWidgetInfo) info);
                return true;
            }
        } else if (info.id == -1 && (info instanceof GadgetInfo || info instanceof LauncherAppInfo)) {
            // From the widget picker: a gadget is made there, an app's shortcut maker is asked for
            // its shortcut, which then comes to this cell.
            info.cellX = cell[0];
            info.cellY = cell[1];
            info.screenId = layout.getScreenId();
            info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
            if (info instanceof GadgetInfo) {
                // A gadget drop succeeds only when the launcher returns a gadget.
                return launcher.addGadget((GadgetInfo) info, true) != null;
            }
            launcher.startItemActivity(dragGroup, null);
            return true;
        }
        if (view == null) {
            return false;
        }
        // Taken before the fields change: a new item (id -1) gets a new row, an existing one has
        // its row moved.
        boolean isNew = info.id == -1;
        info.cellX = cell[0];
        info.cellY = cell[1];
        info.screenId = layout.getScreenId();
        info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        layout.addItemView(view, info);
        // Undoes any hiding or fading the view kept from the drag.
        view.setVisibility(VISIBLE);
        view.setAlpha(1f);
        if (isNew) {
            LauncherCore.getInstance(getContext()).launcherReceiver.addItemToDatabase(getContext(), info);
        } else {
            LauncherModel.moveItemInDatabase(getContext(), info, LauncherSettings.Favorites.CONTAINER_DESKTOP, info.screenId, info.cellX, info.cellY);
        }
        if (info instanceof ShortcutInfo2 && launcher != null) {
            launcher.trackDeepShortcut((ShortcutInfo2) info);
        }
        return true;
    }

    @Override
    public void onDropFinished() {
        CellLayout layout = getCurrentCellLayout();
        if (layout != null) {
            layout.finishDrop();
        }
    }

    // --- drag source ---

    @Override
    public void onDropCompleted(DropTarget dropTarget, DragGroup dragGroup) {
        dragInfo = null;
        // A screen thumbnail places the items it takes but keeps no rows: their rows follow here.
        if (dropTarget instanceof ThumbnailContainer) {
            // Each drag view that landed has its row written with the container, screen and cells
            // the thumbnail set on its info.
            for (int i = 0; i < dragGroup.dragViews.length; i++) {
                ItemInfo info = dragGroup.getDragInfoAt(i);
                if (dragGroup.dragViews[i].dropSucceeded && info != null) {
                    LauncherModel.moveItemInDatabase(getContext(), info, info.container, info.screenId, info.cellX, info.cellY);
                }
            }
        }
        for (int i = 0; i < getScreenCount(); i++) {
            // Drag state is reset on every screen, whichever target took the drop.
            getCellLayoutAt(i).resetDragState();
        }
    }

    /** The dragged item was not taken: it goes back to where it was. */
    @Override
    public void onDragCanceled(DragGroup dragGroup) {
        ItemInfo info = dragGroup.getCurrentDragInfo();
        View view = dragGroup.getCurrentView().getContent();
        // Restores only when the drag view still carries this info; other cases are left as they
        // are.
        if (info == null || view == null || view.getTag() != info) {
            return;
        }
        CellLayout layout = getCellLayout(info.screenId);
        if (layout == null) {
            // When the item's screen is gone, it returns to the current screen.
            layout = getCurrentCellLayout();
        }
        // Added back only when not already in that layout, so it is never added twice.
        if (layout != null && view.getParent() != layout) {
            layout.addItemView(view, info);
        }
        view.setVisibility(VISIBLE);
        view.setAlpha(1f);
    }

    @Override
    public void onDragStart2(DragGroup dragGroup) {
        if (pageIndicator != null) {
            // true here while a drag starts; the other callers refresh with false.
            pageIndicator.refresh(true);
        }
    }

    @Override
    public void onDragEnd(DragGroup dragGroup) {
        for (int i = 0; i < getScreenCount(); i++) {
            getCellLayoutAt(i).resetDragState();
        }
    }

    @Override
    public void onFinished() {
        refreshLayoutState();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Every added CellScreen refreshes the indicator, once one has been fetched.
        if (child instanceof CellScreen && pageIndicator != null) {
            pageIndicator.refresh(false);
        }
    }
}
