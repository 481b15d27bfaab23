/*
 * Title transition that also reports the top, left, right and bottom bounds of its content.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.adapter;

public interface PositionData extends TitleTransition {
    int getContentBottom();

    int getContentLeft();

    int getContentRight();

    int getContentTop();
}
