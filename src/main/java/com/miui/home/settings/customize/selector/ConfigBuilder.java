/*
 * Holds a snapshot of one SeekBarSelector's item and appearance settings, filled in and returned
 * by that selector's getConfigBuilder, together with the owning selector.
 */
package com.miui.home.settings.customize.selector;

public final class ConfigBuilder {
    SeekBarSelector selector;

    int itemCount;
    int selectedIndex;
    String[] itemContent;
    int selectedColor;
    int unselectedColor;
    int textSize;
    int textPadding;
    int mode;
    int thumbRadius;
    int thumbColor;
    boolean showShadow;
    int shadowColor;
    int trackColor;
    int trackWidth;
    int edgePadding;

    ConfigBuilder(SeekBarSelector selector) {
        this.selector = selector;
    }
}
