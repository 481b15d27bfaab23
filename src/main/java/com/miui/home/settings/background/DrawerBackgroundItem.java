/*
 * Holds one background choice: its swatch drawable, its title string and the UI mode it selects.
 */
package com.miui.home.settings.background;

public final class DrawerBackgroundItem {

    int backgroundResId;
    int titleResId;
    int uiMode;

}
