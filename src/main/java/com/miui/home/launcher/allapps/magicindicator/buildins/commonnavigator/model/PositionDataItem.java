package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.model;

/**
 * Where one tab title lies in the strip: its bounds, and the bounds of its text.
 */
public final class PositionDataItem {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int contentLeft;
    public int contentTop;
    public int contentRight;
    public int contentBottom;

    public int width() {
        return right - left;
    }

    public int horizontalCenter() {
        return left + width() / 2;
    }
}
