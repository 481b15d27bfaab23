/*
 * Draws a 3x3 dot grid and turns touch gestures into an ordered list of cells. Each touch event
 * goes to touchAt, which finds the cell with cellAt and appends it with addCell. The gesture state
 * lives in pattern, chosen and inProgress, and onDraw reads it to paint the line and the enlarged
 * dots. The listener hears onPatternStart at the first dot hit, onPatternDetected with a copy on
 * lift, and onPatternCleared on a cancel mid-gesture. clearPattern resets all of this on every
 * touch-down and every colour refresh.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.mi.android.globallaunches.commonlib.SystemUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots on which a pattern is drawn by touch. Each dot joins the pattern once; a dot
 * passed over on a straight line between two chosen dots joins it too. The listener hears the start,
 * the cancel and the finished pattern.
 */
public class LockPatternView extends View {

    /** One dot of the grid, at row and column 0 to 2. */
    public static final class Cell {
        /**
         * The static block below fills this array before any call to of.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    sCells[row][column] = new Cell(row, column);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            // Each position has exactly one instance, so cells from of can be compared with ==. A
            // row or column outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return sCells[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /** How the drawn pattern is shown: as entered, or marked wrong. */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternDetected(List<Cell> pattern);
    }

    /** While set, touches draw nothing. */
    public boolean inputDisabled = false;

    /**
     * Holds the cells in the order they joined. The capacity is 9 because a dot can join only
     * once.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    /**
     * Mirrors pattern by position so that a repeat is rejected without scanning the list. addCell
     * and clearPattern change both together.
     */
    private final boolean[][] chosen = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * This is true from the first dot hit until lift or cancel. While it is set, onDraw extends
     * the line to the finger.
     */
    private boolean inProgress = false;
    private boolean tactileFeedbackEnabled = true;
    private boolean lightMode = false;
    private boolean appPage = false;
    private int distanceX = 0;
    private int distanceY = 0;
    /**
     * The last touch point, which is the loose end of the line while drawing.
     */
    private float touchX;
    private float touchY;
    private final float dotRadius;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes scale with density: at density 3 the dot radius is 18 px and the line is 9 px
        // wide.
        dotRadius = 6 * density;
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(3 * density);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        // This sets the dot colour before the first draw. With lightMode false the dots are white.
        refresh(false);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    /** Gap in pixels between the centres of neighbouring dots; 0 spreads the grid over the view. */
    public void setDistancePoints(int horizontal, int vertical) {
        distanceX = horizontal;
        distanceY = vertical;
        invalidate();
    }

    /** Light mode draws dark dots on a light launcher theme; a dark theme keeps them white. */
    public void setLightMode(boolean lightMode) {
        this.lightMode = lightMode;
        refresh(false);
    }

    /** Over an app's own page the dots stay white whatever the launcher theme. */
    public void setAppPage(boolean appPage) {
        this.appPage = appPage;
        refresh(false);
    }

    /** Takes the launcher's current theme colours and clears the pattern. */
    public void refresh(Boolean securityCenter) {
        // Example: lightMode true, appPage false and a launcher that is not dark give the
        // translucent dark colour. Any one of the other conditions brings back white.
        boolean dark = !lightMode || appPage || SystemUtil.isLauncherInDarkMode();
        dotPaint.setColor(dark ? Color.WHITE : 0xcc000000);
        // Because refresh clears, any colour change throws away a pattern that is shown or still
        // being drawn.
        clearPattern();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public List<Cell> getPattern() {
        // Returns a copy, so a caller's changes cannot alter the view's state.
        return new ArrayList<>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : chosen) {
            Arrays.fill(row, false);
        }
        // A Wrong display also goes back to Correct here.
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    private float cellWidth() {
        // Example: width 300 with no padding and distanceX 0 gives 100 per cell. distanceX 80
        // gives 80 whatever the width.
        return distanceX > 0 ? distanceX : (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return distanceY > 0 ? distanceY : (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // Centres the grid in the padded area. Width 300, no padding and cell 80 give left = (300
        // - 240) / 2 = 30, so column 0 is centred at 70.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - 3 * cellWidth()) / 2;
        return left + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - 3 * cellHeight()) / 2;
        return top + cellHeight() * (row + 0.5f);
    }

    /** The dot within reach of the point (a third of a cell around its centre), or null. */
    private Cell cellAt(float x, float y) {
        // With a cell of 90 the reach is 30 on each side, so each hit area is 60 wide and touches
        // in the 30-pixel gaps between dots hit nothing.
        float reachX = cellWidth() / 3;
        float reachY = cellHeight() / 3;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (Math.abs(x - centerX(column)) <= reachX && Math.abs(y - centerY(row)) <= reachY) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // A jump over one dot in a straight or diagonal line takes the dot in between along.
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                if (!chosen[middle.row][middle.column]) {
                    chosen[middle.row][middle.column] = true;
                    // The middle dot joins without its own haptic tap; only the reached dot gives
                    // one.
                    pattern.add(middle);
                }
            }
        }
        chosen[cell.row][cell.column] = true;
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void touchAt(float x, float y) {
        touchX = x;
        touchY = y;
        Cell cell = cellAt(x, y);
        // The touch point is stored first so the line follows the finger between dots. A miss or
        // an already chosen dot changes nothing else.
        if (cell == null || chosen[cell.row][cell.column]) {
            return;
        }
        // The start event fires at the first dot hit, not when the finger goes down.
        if (!inProgress) {
            inProgress = true;
            displayMode = DisplayMode.Correct;
            if (listener != null) {
                listener.onPatternStart();
            }
        }
        addCell(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (inputDisabled || !isEnabled()) {
            // Returning false leaves the event for other views and starts no gesture.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch wipes the previous pattern, including a Wrong display.
                clearPattern();
                touchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Replays the batched samples so a fast swipe still catches the dots it crossed
                // between frames.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    touchAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                touchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // A lift with no dot hit reports nothing. A finished pattern stays drawn until the
                // next touch-down or clearPattern.
                if (!pattern.isEmpty()) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel only clears and notifies while a gesture is in progress.
                if (inProgress) {
                    clearPattern();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                break;
            default:
                // Other actions are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        // Consuming ACTION_DOWN is what keeps the MOVE and UP events of the gesture coming to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Wrong uses a fixed red for the line and the chosen dots; otherwise both use the theme
        // colour held in dotPaint.
        int color = displayMode == DisplayMode.Wrong ? 0xfff44336 : dotPaint.getColor();
        if (!pattern.isEmpty()) {
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (inProgress) {
                path.lineTo(touchX, touchY);
            }
            pathPaint.setColor(color);
            // setAlpha must come after setColor, because setColor replaces the alpha; the line is
            // drawn at about half opacity.
            pathPaint.setAlpha(128);
            canvas.drawPath(path, pathPaint);
        }
        // dotPaint holds the only copy of the theme colour. It is restored at the end so the next
        // frame reads the right colour.
        int normal = dotPaint.getColor();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean on = chosen[row][column];
                dotPaint.setColor(on ? color : normal);
                // Chosen dots are drawn at one and a half times the normal radius.
                canvas.drawCircle(centerX(column), centerY(row), on ? dotRadius * 1.5f : dotRadius, dotPaint);
            }
        }
        dotPaint.setColor(normal);
    }
}
