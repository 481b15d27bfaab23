package com.miui.home.launcher.upsidescene.data;

/**
 * A sprite of a scene page: where it is and how big (0 lets the content decide), what it shows
 * (its app component and pictures) and what a tap does (its function).
 */
public final class SpriteData {
    public int x;
    public int y;
    public int width;
    public int height;
    public SpriteDataFactory.FunctionData functionData;
    private final FreeStyleAppComponentProvider.AppComponent appComponent;
    private final DrawableSource drawableSource;

    public SpriteData(int x, int y, int width, int height, FreeStyleAppComponentProvider.AppComponent appComponent,
                      DrawableSource drawableSource, SpriteDataFactory.FunctionData functionData) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.appComponent = appComponent;
        this.drawableSource = drawableSource;
        this.functionData = functionData;
    }

    public FreeStyleAppComponentProvider.AppComponent getAppComponent() {
        return appComponent;
    }

    public DrawableSource getDrawableSource() {
        return drawableSource;
    }

    public SpriteDataFactory.FunctionData getFunctionData() {
        return functionData;
    }
}
