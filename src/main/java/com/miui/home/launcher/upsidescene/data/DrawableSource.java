package com.miui.home.launcher.upsidescene.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/** Where a sprite's pictures come from: the theme's folder (type 0) or nowhere (type 1). */
public abstract class DrawableSource {
    public abstract int getType();

    /** Loads the picture of a state ("normal", "normal_pressed" ...); null when there is none. */
    public interface DrawableLoader {
        Drawable getDrawable(String state, Context context);
    }

    /** Pictures named "<name>_<state>.png" in the theme's folder. */
    public static final class FreeStyleDrawableProvider extends DrawableSource {
        private final DrawableLoader loader;

        public FreeStyleDrawableProvider(File folder, String name) {
            loader = (state, context) -> {
                File file = new File(folder, name + "_" + state + ".png");
                if (!file.isFile()) {
                    return null;
                }
                return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(file.getPath()));
            };
        }

        @Override
        public int getType() {
            return 0;
        }

        public DrawableLoader getDrawableLoader() {
            return loader;
        }
    }

    /** A sprite without pictures of its own. */
    public static final class NoDrawable extends DrawableSource {
        @Override
        public int getType() {
            return 1;
        }
    }
}
