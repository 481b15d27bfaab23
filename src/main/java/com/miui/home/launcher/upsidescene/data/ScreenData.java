package com.miui.home.launcher.upsidescene.data;

import java.util.ArrayList;

/** One page of a free-style scene: its size and the sprites on it. */
public final class ScreenData {
    public int width;
    public int height;
    public final ArrayList<SpriteData> sprites = new ArrayList<>();

    public ScreenData(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
