/*
 * Turns the scene's JSON description into a FreeStyle. load reads the whole file, then builds one
 * ScreenData for each entry of "screens" and one SpriteData for each of its sprites through
 * readSprite. readSprite is an instance method because each sprite's picture source resolves names
 * inside the style's folder, which is the directory of the description file. Any read or parse
 * failure drops the whole scene and load returns null, so a partly built style is never returned.
 */
package com.miui.home.launcher.upsidescene.data;

import android.content.ComponentName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * A free-style scene: its pages of sprites and the page it opens on, read from the description
 * file of FreeStyleConfig (JSON: defaultScreen, and screens of width, height and sprites with x, y,
 * width, height, component type, component, drawable name, function).
 */
public final class FreeStyle {
    public static final class SceneInfo {
        /**
         * Page the scene opens on, read from "defaultScreen" (0 when absent); load takes the value
         * as it is.
         */
        public int defaultScreenIndex;
    }

    private final SceneInfo sceneInfo = new SceneInfo();
    public final ArrayList<ScreenData> screens = new ArrayList<>();
    /**
     * Directory of the description file; the sprites' drawable names are looked up in it.
     */
    public final File folder;

    public FreeStyle(File folder) {
        this.folder = folder;
    }

    public SceneInfo getSceneInfo() {
        return sceneInfo;
    }

    /** The scene of the description file; null when it is missing or unreadable. */
    public static FreeStyle load(File file) {
        // A null file, a missing file or a directory gives null without any read.
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            // The whole file is read as UTF-8 before parsing, and an IOException or JSONException
            // anywhere below is caught and gives null.
            JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            FreeStyle style = new FreeStyle(file.getParentFile());
            style.sceneInfo.defaultScreenIndex = root.optInt("defaultScreen", 0);
            // getJSONArray throws when "screens" is missing, so a description without pages fails
            // as a whole; a page's "sprites" array is optional.
            JSONArray screens = root.getJSONArray("screens");
            for (int i = 0; i < screens.length(); i++) {
                JSONObject screen = screens.getJSONObject(i);
                // A page with no width or height reads them as 0.
                ScreenData data = new ScreenData(screen.optInt("width"), screen.optInt("height"));
                JSONArray sprites = screen.optJSONArray("sprites");
                for (int j = 0; sprites != null && j < sprites.length(); j++) {
                    data.sprites.add(style.readSprite(sprites.getJSONObject(j)));
                }
                style.screens.add(data);
            }
            return style;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private SpriteData readSprite(JSONObject sprite) {
        int type = sprite.optInt("type", FreeStyleAppComponentProvider.TYPE_IMAGE);
        FreeStyleAppComponentProvider.AppComponent component;
        // An empty or malformed component string unflattens to null, and that null is stored for
        // app sprites and app functions alike.
        ComponentName name = ComponentName.unflattenFromString(sprite.optString("component", ""));
        switch (type) {
            case FreeStyleAppComponentProvider.TYPE_APP:
                component = new FreeStyleAppComponentProvider.ActivityComponent(name);
                break;
            case FreeStyleAppComponentProvider.TYPE_GADGET:
                component = new FreeStyleAppComponentProvider.GadgetComponent(sprite.optInt("gadgetId"));
                break;
            case FreeStyleAppComponentProvider.TYPE_WIDGET:
                // A widget sprite without an id gets -1.
                component = new FreeStyleAppComponentProvider.WidgetComponent(sprite.optInt("appWidgetId", -1));
                break;
            default:
                // Picture sprites, the drawer and any unknown type number keep only their type.
                component = new FreeStyleAppComponentProvider.AppComponent(type);
                break;
        }
        String drawable = sprite.optString("drawable", null);
        // optString with a null fallback returns null only when "drawable" is absent, and then the
        // sprite has no pictures of its own.
        DrawableSource source = drawable == null ? new DrawableSource.NoDrawable()
                : new DrawableSource.FreeStyleDrawableProvider(folder, drawable);
        // An explicit "function" wins, otherwise the type decides. Example: type 3 without a
        // function gets FUNCTION_DRAWER (3), which is a plain FunctionData, and type 0 gets
        // FUNCTION_NONE.
        SpriteDataFactory.FunctionData function = SpriteDataFactory.create(sprite.optInt("function",
                type == FreeStyleAppComponentProvider.TYPE_APP ? SpriteDataFactory.FUNCTION_APP
                        : type == FreeStyleAppComponentProvider.TYPE_DRAWER ? SpriteDataFactory.FUNCTION_DRAWER
                        : SpriteDataFactory.FUNCTION_NONE));
        // App functions launch the sprite's own component; toggle functions take their "toggle"
        // string, which is null when absent.
        if (function instanceof SpriteDataFactory.AppFunctionData) {
            ((SpriteDataFactory.AppFunctionData) function).component = name;
        } else if (function instanceof SpriteDataFactory.ToggleSpriteData) {
            ((SpriteDataFactory.ToggleSpriteData) function).toggleInfo.toggleString = sprite.optString("toggle", null);
        }
        // A missing position or size reads as 0.
        return new SpriteData(sprite.optInt("x"), sprite.optInt("y"), sprite.optInt("width"), sprite.optInt("height"),
                component, source, function);
    }
}
