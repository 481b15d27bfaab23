package com.miui.home.launcher.layout;

import android.graphics.Point;

import com.miui.home.launcher.GridUtils;

/**
 * The desktop cell after a given one, for items appended to the home screen: {screen, x, y}.
 * When the screen is full the next screen id begins at its first cell.
 */
public final class CellPositionFinder {
    private CellPositionFinder() {
    }

    /** Row by row: left to right, then down. */
    public static long[] findNextCell(long screenId, Point lastCell) {
        int x = lastCell.x + 1;
        int y = lastCell.y;
        if (x >= GridUtils.getColumnCount()) {
            x = 0;
            y++;
        }
        if (y >= GridUtils.getRowCount()) {
            return new long[]{screenId + 1, 0, 0};
        }
        return new long[]{screenId, x, y};
    }

    /** Column by column: top to bottom, then right. */
    public static long[] findNextCellAlternate(long screenId, Point lastCell) {
        int x = lastCell.x < 0 ? 0 : lastCell.x;
        int y = lastCell.x < 0 ? 0 : lastCell.y + 1;
        if (y >= GridUtils.getRowCount()) {
            y = 0;
            x++;
        }
        if (x >= GridUtils.getColumnCount()) {
            return new long[]{screenId + 1, 0, 0};
        }
        return new long[]{screenId, x, y};
    }
}
