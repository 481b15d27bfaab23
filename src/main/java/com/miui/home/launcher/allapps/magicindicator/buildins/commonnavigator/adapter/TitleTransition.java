/*
 * Hooks a title gets when it is selected, deselected, or entered or left by a fraction.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.adapter;

public interface TitleTransition {
    void onDeselected();

    void onEnter(float f);

    void onLeave(float f);

    void onSelected();
}
