package com.miui.home.launcher.compat;

import com.miui.home.launcher.widget.LockPatternView;

import java.util.List;

/**
 * Turns a drawn pattern into a string with one character per cell, '1' to '9' in row order, so a
 * pattern of four cells gives a string of length four.
 */
public final class PatternEncoder {
    private static final PatternEncoder sInstance = new PatternEncoder();

    private PatternEncoder() {
    }

    public static PatternEncoder getInstance() {
        return sInstance;
    }

    public String patternToString(List<LockPatternView.Cell> cells) {
        if (cells == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(cells.size());
        for (LockPatternView.Cell cell : cells) {
            sb.append((char) ('1' + cell.row * 3 + cell.column));
        }
        return sb.toString();
    }
}
