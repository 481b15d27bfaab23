/*
 * Lays out one home screen as a grid of equal cells, keeps a map from each cell to the child
 * covering it, and tracks presses and drags over it. onMeasure splits the padded size by the cell
 * counts, and each child's params turn its cell position and span into pixels that onLayout uses
 * as they are. The map is rebuilt from the children's params before most queries, so the params
 * are the lasting state; updateOccupancy writes the map back into params and items. Drag callbacks
 * store the drag point and the proposed drop cell, which onDraw outlines.
 */
package com.miui.home.launcher;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * One home screen's grid. Each child sits in the cells its CellLayoutParams name; cells[x][y] maps
 * every occupied cell to its view. A press is reported through the tag (a CellInfo naming the
 * pressed child, or none for empty space) and a long press goes to the long-click listener.
 */
public class CellLayout extends ViewGroup {
    public int cellCountX;
    public int cellCountY;
    /**
     * Product of the two counts; it and cells change only in setCellCount.
     */
    public int cellCount;
    /**
     * Indexed [x][y]; a spanned child fills every entry it covers, so one view can appear in
     * several cells.
     */
    public View[][] cells;
    /**
     * Scratch output of indexToPosition inside findFirstVacantCell, which copies it into a new
     * array before returning.
     */
    public final int[] tempPosition = new int[2];
    /**
     * The child under the last ACTION_DOWN, or null for empty space; cleared when that child is
     * removed, and the lock prompt acts only while it is null.
     */
    public View pressedView;
    public Launcher launcher;
    public final TimeInterpolator interpolator = new DecelerateInterpolator();

    private long screenId = -1;
    private int screenType;
    private int cellWidth;
    private int cellHeight;
    private boolean drawingInThumbnailView;
    private final CellInfo cellInfo = new CellInfo();
    private final LongPressHelper longPressHelper;
    private final SettingsPermissionPrompt lockPrompt;
    /**
     * Pixels a finger may move from the down point before the pending long press is cancelled.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /** The drag over this layout, its last local touch point and the cell it would drop into. */
    private DragGroup dragGroup;
    private boolean dragFromOutside;
    /**
     * -1 means no drag point yet, which makes findDropCell fall back to the first vacant cell.
     */
    private int dragX = -1;
    private int dragY = -1;
    /**
     * Top-left cell of the outlined drop target, or null when nothing is outlined.
     */
    private int[] dragCell;
    private final Paint dragPaint = new Paint();

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setCellCount also allocates cells, so it has to run before any child is added and
        // marked.
        setCellCount(GridUtils.getColumnCount(), GridUtils.getRowCount());
        if (context instanceof Launcher) {
            launcher = (Launcher) context;
        }
        // The long-click listener this reaches can read the CellInfo tag that findPressedCell
        // stored on ACTION_DOWN.
        longPressHelper = new LongPressHelper(this, v -> v.performLongClick());
        // a double tap on a screen's empty space locks the phone
        lockPrompt = new SettingsPermissionPrompt(context,
                event -> pressedView == null && launcher != null);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragPaint.setColor(0x33FFFFFF);
        setWillNotDraw(false);
        // The same CellInfo stays the tag and findPressedCell changes it in place, so anyone
        // holding the tag sees later presses.
        setTag(cellInfo);
    }

    public void setCellCount(int countX, int countY) {
        // Counts below 1 are raised to 1 so the divisions in onMeasure and indexToPosition never
        // divide by zero; e.g. (0, 5) gives a 1x5 grid.
        cellCountX = Math.max(countX, 1);
        cellCountY = Math.max(countY, 1);
        cellCount = cellCountX * cellCountY;
        // A fresh array drops the old map; updateOccupied refills it, and children now partly
        // outside the grid are clipped by markCells.
        cells = new View[cellCountX][cellCountY];
        updateOccupied();
    }

    public void setScreen(long screenId, int screenType) {
        this.screenId = screenId;
        this.screenType = screenType;
    }

    public long getScreenId() {
        return screenId;
    }

    public int getScreenType() {
        return screenType;
    }

    /** Screens of other types than the grid (0) get no thumbnail. */
    public boolean isExcludedFromPreview() {
        return screenType != 0;
    }

    public LongPressHelper getOnLongClickAgent() {
        return longPressHelper;
    }

    public static ItemInfo getItemInfo(View view) {
        // Null for a null view or one whose tag is not an ItemInfo.
        return view != null && view.getTag() instanceof ItemInfo ? (ItemInfo) view.getTag() : null;
    }

    // --- cells ---

    public int positionToIndex(int x, int y) {
        // Row-major reading order, e.g. on a 4-column grid (1, 2) is index 9.
        return y * cellCountX + x;
    }

    public void indexToPosition(int index, int[] position) {
        // Inverse of positionToIndex: index 9 on a 4-column grid gives (1, 2).
        position[0] = index % cellCountX;
        position[1] = index / cellCountX;
    }

    /** Builds cells[][] again from the children's positions. */
    public void resetOccupancy() {
        // Cleared first so cells of removed or moved children don't linger.
        for (int x = 0; x < cellCountX; x++) {
            for (int y = 0; y < cellCountY; y++) {
                cells[x][y] = null;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children with other params types are left out of the map.
            if (child.getLayoutParams() instanceof CellLayoutParams) {
                markCells(child, (CellLayoutParams) child.getLayoutParams());
            }
        }
    }

    public void updateOccupied() {
        resetOccupancy();
    }

    private void markCells(View child, CellLayoutParams lp) {
        // Clipped at the right and bottom edges and negative cells skipped, so a child partly off
        // the grid marks only cells inside it; where spans overlap, the later child wins.
        for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < cellCountX; x++) {
            for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < cellCountY; y++) {
                if (x >= 0 && y >= 0) {
                    cells[x][y] = child;
                }
            }
        }
    }

    /**
     * Puts every view where cells[][] says it is now: its params and its item follow the top-left
     * cell it holds, and a moved item is written to the database.
     */
    public void updateOccupancy() {
        // Scanned from bottom-right to top-left so the last cell seen for a spanned view is its
        // top-left one, which sets its final cellX and cellY; e.g. a 2x2 view at (1,1) is seen at
        // (2,2), (1,2), (2,1) and lastly (1,1).
        for (int y = cellCountY - 1; y >= 0; y--) {
            for (int x = cellCountX - 1; x >= 0; x--) {
                View view = cells[x][y];
                if (view == null || !(view.getLayoutParams() instanceof CellLayoutParams)) {
                    continue;
                }
                CellLayoutParams lp = (CellLayoutParams) view.getLayoutParams();
                lp.cellX = x;
                lp.cellY = y;
                ItemInfo info = getItemInfo(view);
                // The database write happens only when the cell or screen differs from what the
                // item holds.
                if (info != null && (info.cellX != x || info.cellY != y || info.screenId != screenId)) {
                    info.cellX = x;
                    info.cellY = y;
                    info.screenId = screenId;
                    LauncherModel.updateItemInDatabase(getContext(), info);
                }
            }
        }
        // Rebuilt from the updated params, which now agree with the map.
        resetOccupancy();
    }

    public int getEmptyCellsNum() {
        // Rebuilt first so the count reflects the current children rather than an old map.
        resetOccupancy();
        int empty = 0;
        for (int x = 0; x < cellCountX; x++) {
            for (int y = 0; y < cellCountY; y++) {
                if (cells[x][y] == null) {
                    empty++;
                }
            }
        }
        return empty;
    }

    private boolean isRegionVacant(int cellX, int cellY, int spanX, int spanY) {
        // A region reaching past the grid is never vacant, so callers need no bounds checks; e.g.
        // span 2 at x 3 on a 4-column grid fails.
        if (cellX < 0 || cellY < 0 || cellX + spanX > cellCountX || cellY + spanY > cellCountY) {
            return false;
        }
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (cells[x][y] != null) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isVacant(int cellX, int cellY, int spanX, int spanY) {
        resetOccupancy();
        return isRegionVacant(cellX, cellY, spanX, spanY);
    }

    /** The vacant cells nearest to (cellX, cellY) that hold the span; null when none do. */
    public int[] findVacantCell(int cellX, int cellY, int spanX, int spanY) {
        resetOccupancy();
        int[] best = null;
        int bestDistance = Integer.MAX_VALUE;
        // Only top-left cells where the span fits are tried; a span wider or taller than the grid
        // runs no iterations and null is returned.
        for (int y = 0; y <= cellCountY - spanY; y++) {
            for (int x = 0; x <= cellCountX - spanX; x++) {
                if (isRegionVacant(x, y, spanX, spanY)) {
                    // Squared distance is enough to compare; a tie keeps the earlier cell in
                    // reading order because only a strictly smaller distance replaces best.
                    int distance = (x - cellX) * (x - cellX) + (y - cellY) * (y - cellY);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = new int[]{x, y};
                    }
                }
            }
        }
        return best;
    }

    /** The first vacant cells in reading order that hold the span; null when none do. */
    public int[] findFirstVacantCell(int spanX, int spanY) {
        resetOccupancy();
        // Positions whose span runs past an edge are rejected by isRegionVacant, so the walk
        // covers every index safely up to cellCount - 1.
        for (int index = 0; index < cellCount; index++) {
            indexToPosition(index, tempPosition);
            if (isRegionVacant(tempPosition[0], tempPosition[1], spanX, spanY)) {
                return new int[]{tempPosition[0], tempPosition[1]};
            }
        }
        return null;
    }

    // --- children ---

    /** Params that put the item at (cellX, cellY) with its span; x and y are its pixel offset. */
    public void setupLayoutParam(int cellX, int cellY, BaseItemInfo info, boolean dragging, CellLayoutParams lp) {
        lp.cellX = cellX;
        lp.cellY = cellY;
        // Spans below 1 are raised to 1 so every child covers at least one cell.
        lp.cellHSpan = Math.max(info.spanX, 1);
        lp.cellVSpan = Math.max(info.spanY, 1);
        lp.isDragging = dragging;
        // Pixel size and offset come from the current cell size, so they stay 0 until the first
        // onMeasure, which runs setup again.
        lp.setup(this);
    }

    public void addItemView(View view, ItemInfo info) {
        CellLayoutParams lp = view.getLayoutParams() instanceof CellLayoutParams
                ? (CellLayoutParams) view.getLayoutParams() : new CellLayoutParams();
        setupLayoutParam(info.cellX, info.cellY, info, false, lp);
        // addView throws for a view that still has a parent, so it is detached from its old one
        // first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Appended last; onViewAdded then places it from its item and marks its cells.
        addView(view, -1, lp);
    }

    /** A child takes its place from its item: the item's cells are where it goes. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child.getLayoutParams() instanceof CellLayoutParams) {
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            ItemInfo info = getItemInfo(child);
            // An item with no cell yet (negative cellX or cellY) keeps the params it came with;
            // the dragging flag is carried over either way.
            if (info != null && info.cellX >= 0 && info.cellY >= 0) {
                setupLayoutParam(info.cellX, info.cellY, info, lp.isDragging, lp);
            }
            // Marks cells directly rather than rebuilding, so the new child overwrites whatever
            // child held those cells.
            markCells(child, lp);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // A removed child can't stay the pressed one; the null also lets the lock prompt treat the
        // next touch as empty space until a new press.
        if (pressedView == child) {
            pressedView = null;
        }
        resetOccupancy();
    }

    public void removeChildView(View view, boolean animate) {
        if (animate && view.getParent() == this) {
            // A running animation is cancelled only for a child of this layout; the view is
            // removed either way.
            view.animate().cancel();
        }
        removeView(view);
    }

    public void removeItemById(long id) {
        // Backwards so removeViewAt doesn't shift children not yet checked; every child with the
        // id is removed, duplicates included.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            ItemInfo info = getItemInfo(getChildAt(i));
            if (info != null && info.id == id) {
                removeViewAt(i);
            }
        }
    }

    public void updateChildLayout(View child, boolean animate) {
        if (child.getLayoutParams() instanceof CellLayoutParams) {
            ((CellLayoutParams) child.getLayoutParams()).setup(this);
        }
        resetOccupancy();
        requestLayout();
    }

    public void refreshLayout() {
        resetOccupancy();
        requestLayout();
        invalidate();
    }

    /** The size of a span of cells in dp, as min (left, top) and max (right, bottom) of a widget. */
    public Rect getCellRect(int spanX, int spanY, Rect rect) {
        if (rect == null) {
            rect = new Rect();
        }
        float density = getResources().getDisplayMetrics().density;
        // Cell pixels to dp, truncated; e.g. span 2 of 270 px cells at density 3 gives 180.
        int width = (int) (spanX * cellWidth / density);
        int height = (int) (spanY * cellHeight / density);
        rect.set(width, height, width, height);
        return rect;
    }

    // --- drag ---

    /** A long-pressed child of this layout is now dragged away: its cells are free. */
    public void onDragStart(View child) {
        resetOccupancy();
        invalidate();
    }

    public boolean hasDragInfo(DragGroup group) {
        for (int i = 0; i < group.dragViews.length; i++) {
            ItemInfo info = group.getDragInfoAt(i);
            // Only desktop items with this screen's id count, so hotseat and folder items never
            // match.
            if (info != null && info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP && info.screenId == screenId) {
                return true;
            }
        }
        return false;
    }

    public void setDragOver(DragGroup group, boolean fromOutside) {
        dragGroup = group;
        dragFromOutside = fromOutside;
        invalidate();
    }

    /** The drag moves over this layout at the local point (x, y). */
    public void onDragOver(DragGroup group, int x, int y) {
        dragGroup = group;
        dragX = x;
        dragY = y;
        // With no current item the drop cell becomes null and the outline goes.
        ItemInfo info = group.getCurrentDragInfo();
        int[] cell = info == null ? null : findDropCell(group);
        // Redraws only when the proposed cell changes: null to a cell, a cell to null, or one cell
        // to another, so moving within a cell doesn't redraw.
        if (cell == null ? dragCell != null : dragCell == null || cell[0] != dragCell[0] || cell[1] != dragCell[1]) {
            dragCell = cell;
            invalidate();
        }
    }

    /**
     * The cells the group's current item would drop into: nearest to the last drag point, or with
     * drop mode 0 (an item placed without a finger) the first vacant ones.
     */
    public int[] findDropCell(DragGroup group) {
        ItemInfo info = group.getCurrentDragInfo();
        // Spans are raised to at least 1, as setupLayoutParam gives the dropped view.
        int spanX = info == null ? 1 : Math.max(info.spanX, 1);
        int spanY = info == null ? 1 : Math.max(info.spanY, 1);
        // Falls back to reading order when placed without a finger, before any drag point, or
        // before the first measure, when cell size is still 0 and the divisions below would divide
        // by zero.
        if (group.dropMode == 0 || dragX < 0 || cellWidth <= 0 || cellHeight <= 0) {
            return findFirstVacantCell(spanX, spanY);
        }
        // The touched column is moved left by half the extra span so the item centres under the
        // finger, then clamped into the grid; e.g. x 500, padding 20, cell 240, span 3: 480/240 =
        // 2, minus 1 gives column 1.
        int cellX = Math.max(0, Math.min((dragX - getPaddingLeft()) / cellWidth - (spanX - 1) / 2, cellCountX - 1));
        int cellY = Math.max(0, Math.min((dragY - getPaddingTop()) / cellHeight - (spanY - 1) / 2, cellCountY - 1));
        // The nearest vacant place to that start is returned, not always the start itself; null
        // when the span fits nowhere.
        return findVacantCell(cellX, cellY, spanX, spanY);
    }

    public void clearDragState() {
        dragGroup = null;
        dragFromOutside = false;
        dragCell = null;
        // -1 marks no drag point, so a later findDropCell uses the first vacant cell.
        dragX = dragY = -1;
        invalidate();
    }

    public void resetDragState() {
        clearDragState();
        resetOccupancy();
    }

    /** The drop is over: the outline goes and the grid is read again. */
    public void finishDrop() {
        dragCell = null;
        // Rebuilt from the children as they stand after the drop.
        resetOccupancy();
        requestLayout();
        invalidate();
    }

    public void setIsDrawingInThumbnailView(boolean drawing) {
        drawingInThumbnailView = drawing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No outline while drawn into a thumbnail, so previews show only the items.
        if (dragCell != null && dragGroup != null && !drawingInThumbnailView) {
            ItemInfo info = dragGroup.getCurrentDragInfo();
            int spanX = info == null ? 1 : Math.max(info.spanX, 1);
            int spanY = info == null ? 1 : Math.max(info.spanY, 1);
            // Same pixel formula as CellLayoutParams.setup, so the outline covers where the
            // dropped view would be laid out.
            int left = getPaddingLeft() + dragCell[0] * cellWidth;
            int top = getPaddingTop() + dragCell[1] * cellHeight;
            canvas.drawRect(left, top, left + spanX * cellWidth, top + spanY * cellHeight, dragPaint);
        }
    }

    // --- touch ---

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Presses are tracked here as well, so the tag and long press work even when a child
        // handles the touch; returning false never takes the gesture from the child.
        trackPress(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackPress(ev);
        // The lock prompt gets first claim on each event; consuming ACTION_DOWN keeps the rest of
        // the gesture coming here when no child took it.
        return lockPrompt.onTouch(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(ev);
    }

    private void trackPress(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                findPressedCell((int) downX, (int) downY);
                // A long press is armed only when the layout is long-clickable.
                if (isLongClickable()) {
                    longPressHelper.start();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement past the slop on either axis means a scroll or drag, not a long press.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    longPressHelper.cancel();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Once the long press has fired it is left alone; otherwise lifting or cancelling
                // stops the pending one.
                if (!longPressHelper.triggered) {
                    longPressHelper.cancel();
                }
                break;
            default:
                break;
        }
    }

    /** The tag becomes the pressed cell: the child there, or none for empty space. */
    private void findPressedCell(int x, int y) {
        // Reset before the search so a press on empty space keeps no child from the previous
        // press.
        cellInfo.cell = null;
        cellInfo.screenId = screenId;
        cellInfo.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        // Searched from the top-most child down so the child drawn on top wins where views
        // overlap.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
                cellInfo.cell = child;
                cellInfo.cellX = lp.cellX;
                cellInfo.cellY = lp.cellY;
                cellInfo.spanX = lp.cellHSpan;
                cellInfo.spanY = lp.cellVSpan;
                pressedView = child;
                setTag(cellInfo);
                return;
            }
        }
        // Empty space maps to the cell under the point, clamped to the last column or row, and to
        // 0 before the first measure; e.g. y 1000, top padding 40, cell 240 gives row 4.
        cellInfo.cellX = cellWidth > 0 ? Math.min((x - getPaddingLeft()) / cellWidth, cellCountX - 1) : 0;
        cellInfo.cellY = cellHeight > 0 ? Math.min((y - getPaddingTop()) / cellHeight, cellCountY - 1) : 0;
        cellInfo.spanX = 1;
        cellInfo.spanY = 1;
        pressedView = null;
        setTag(cellInfo);
    }

    // --- measuring ---

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The padded size is split evenly and rounded down, leaving spare pixels at the right and
        // bottom; e.g. 1080 wide, 30 padding each side, 4 columns gives 1020/4 = 255.
        cellWidth = Math.max(width - getPaddingLeft() - getPaddingRight(), 0) / cellCountX;
        cellHeight = Math.max(height - getPaddingTop() - getPaddingBottom(), 0) / cellCountY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            // Params are recomputed from the new cell size, and each child is measured to exactly
            // its span.
            lp.setup(this);
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            // Uses the offsets setup stored during the measure pass, so positions match the
            // current cell size.
            child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only CellLayoutParams pass, so params of any other type are replaced through
        // generateLayoutParams.
        return p instanceof CellLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The given params are dropped; the child starts at cell (0, 0) with a 1x1 span until its
        // item or setupLayoutParam places it.
        return new CellLayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new CellLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CellLayoutParams();
    }

    /** A pressed cell: the view in it (none for empty space) and where it is. */
    public static final class CellInfo {
        public View cell;
        /**
         * -1 until a press is recorded.
         */
        public int cellX = -1;
        public int cellY = -1;
        public int spanX = 1;
        public int spanY = 1;
        public long container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        public long screenId = -1;

        @Override
        public String toString() {
            return "Cell[view=" + cell + ", x=" + cellX + ", y=" + cellY + ", screen=" + screenId + "]";
        }
    }

    /** Where a child sits, in cells, and (x, y) the pixel offset that works out to. */
    public static class CellLayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan = 1;
        public int cellVSpan = 1;
        public int x;
        public int y;
        public boolean isDragging;
        public boolean isDropped;

        public CellLayoutParams() {
            // MATCH_PARENT is only a starting value; setup replaces width and height with pixel
            // sizes.
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public CellLayoutParams(int cellX, int cellY, int spanX, int spanY) {
            this();
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = spanX;
            this.cellVSpan = spanY;
        }

        /**
         * Needs the cell size from onMeasure; e.g. cell (1, 2), span 2x1, 255x300 cells and
         * padding 30 left, 40 top give x 285, y 640 and 510x300.
         */
        void setup(CellLayout layout) {
            width = cellHSpan * layout.cellWidth;
            height = cellVSpan * layout.cellHeight;
            x = layout.getPaddingLeft() + cellX * layout.cellWidth;
            y = layout.getPaddingTop() + cellY * layout.cellHeight;
        }
    }
}
