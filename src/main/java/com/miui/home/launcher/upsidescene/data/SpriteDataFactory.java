/*
 * Tap functions of sprites. create maps a function number to its data class, so AppFunctionData
 * and ToggleSpriteData are made only for 1 and 7, and every other number yields a plain
 * FunctionData that carries it.
 */
package com.miui.home.launcher.upsidescene.data;

import android.content.ComponentName;

/** What a tap on a sprite does: nothing (0), launch an app (1), open the drawer (3), a toggle (7). */
public final class SpriteDataFactory {
    public static final int FUNCTION_NONE = 0;
    public static final int FUNCTION_APP = 1;
    public static final int FUNCTION_DRAWER = 3;
    public static final int FUNCTION_TOGGLE = 7;

    private SpriteDataFactory() {
    }

    public static class FunctionData {
        public final int type;

        /**
         * The constructors are package-private, so outside this package only create builds
         * function data.
         */
        FunctionData(int type) {
            this.type = type;
        }
    }

    public static final class AppFunctionData extends FunctionData {
        /**
         * Filled in after create, by FreeStyle, from the sprite's component.
         */
        public ComponentName component;

        AppFunctionData() {
            super(FUNCTION_APP);
        }
    }

    public static final class ToggleInfo {
        public String toggleString;
    }

    public static final class ToggleSpriteData extends FunctionData {
        public final ToggleInfo toggleInfo = new ToggleInfo();

        ToggleSpriteData() {
            super(FUNCTION_TOGGLE);
        }
    }

    /**
     * Example: create(3) returns a FunctionData whose type is 3; create(7) returns a toggle whose
     * ToggleInfo string is still null.
     */
    public static FunctionData create(int type) {
        switch (type) {
            case FUNCTION_APP:
                return new AppFunctionData();
            case FUNCTION_TOGGLE:
                return new ToggleSpriteData();
            default:
                return new FunctionData(type);
        }
    }
}
