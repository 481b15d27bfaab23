/*
 * Kinds of sprite content. The TYPE_ constants are the "type" numbers FreeStyle reads, and each
 * subclass fixes its own type in its constructor, so for apps, gadgets and widgets the type number
 * always matches the class.
 */
package com.miui.home.launcher.upsidescene.data;

import android.content.ComponentName;

/** What a sprite shows: a picture (0), an app (1), the drawer button (3), a gadget (4), a widget (5). */
public final class FreeStyleAppComponentProvider {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_APP = 1;
    public static final int TYPE_DRAWER = 3;
    public static final int TYPE_GADGET = 4;
    public static final int TYPE_WIDGET = 5;

    private FreeStyleAppComponentProvider() {
    }

    /**
     * Used as it is for pictures, the drawer and any type number that has no subclass here.
     */
    public static class AppComponent {
        public final int type;

        public AppComponent(int type) {
            this.type = type;
        }
    }

    public static final class ActivityComponent extends AppComponent {
        /**
         * Null when the description gives no parsable component.
         */
        public final ComponentName component;

        public ActivityComponent(ComponentName component) {
            super(TYPE_APP);
            this.component = component;
        }
    }

    public static final class GadgetComponent extends AppComponent {
        private final int gadgetId;

        public GadgetComponent(int gadgetId) {
            super(TYPE_GADGET);
            this.gadgetId = gadgetId;
        }

        public int getGadgetId() {
            return gadgetId;
        }
    }

    public static final class WidgetComponent extends AppComponent {
        /**
         * -1 when the description file gives no id, as FreeStyle reads it.
         */
        private final int appWidgetId;

        public WidgetComponent(int appWidgetId) {
            super(TYPE_WIDGET);
            this.appWidgetId = appWidgetId;
        }

        public int getAppWidgetId() {
            return appWidgetId;
        }
    }
}
