/*
 * Contract for the indicator an adapter returns: it receives scroll positions with a fractional
 * offset and the list of per-item position data.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.adapter;

import java.util.List;

import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.model.PositionDataItem;

public interface NavigatorCallback {
    void onPageScrolled(int i, float f);

    void setPositionDataList(List<PositionDataItem> list);
}
