/*
 * Abstract source for a navigator: supplies an item count, one title view per index and an
 * indicator, plus an observable for data-set change notifications.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.adapter;

import android.content.Context;
import android.database.DataSetObservable;

public abstract class NavigatorAdapter {
    public final DataSetObservable dataSetObservable = new DataSetObservable();

    /**
     * Returns null by default, so subclasses supply per-title weights only by overriding this.
     */
    public int[] getTitleWeights() {
        return null;
    }

    public abstract NavigatorCallback getIndicator(Context context);

    public abstract int getCount();

    public abstract TitleTransition getTitleView(Context context, int i);
}
