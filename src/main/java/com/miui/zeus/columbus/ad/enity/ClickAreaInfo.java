package com.miui.zeus.columbus.ad.enity;

/**
 * Where the last touch on an ad view went down, in view pixels, and the view size.
 */
public class ClickAreaInfo {
    public int x;
    public int y;
    public int width;
    public int height;

    public ClickAreaInfo() {
    }

    @Override
    public String toString() {
        return "{\"x\":" + x + ",\"y\":" + y + ",\"w\":" + width + ",\"h\":" + height + "}";
    }
}
