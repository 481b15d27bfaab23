/*
 * View holder attached to each card row that fixes the row's vertical padding, adding one extra
 * base margin above the first card and below the last.
 */
package com.miui.home.gamebooster.adapter;

import android.support.annotation.Keep;
import android.view.View;

import com.miui.home.R;

@Keep
public class GlobalCardVH {
    private int alter;
    public View rootView;
    private int[] verticalPadding = new int[2];

    /**
     * Both padding slots start at the baseVerticalMarin dimension, but padding is only applied for
     * first or last rows. A middle row keeps whatever padding its layout declares.
     */
    public void custom(View view, boolean isFirst, boolean isLast) {
        this.rootView = view;
        this.alter = view.getContext().getResources().getDimensionPixelOffset(R.dimen.baseVerticalMarin);
        this.verticalPadding[0] = this.alter;
        this.verticalPadding[1] = this.alter;
        if (isFirst || isLast) {
            refreshPadding(isFirst, isLast);
        }
    }

    /**
     * With a base margin of 8px, the first row gets top padding 16 and bottom padding 8, and a row
     * that is both first and last gets 16 on both sides; left and right padding are kept.
     */
    public void refreshPadding(boolean isFirst, boolean isLast) {
        this.rootView.setPadding(this.rootView.getPaddingLeft(), this.verticalPadding[0] + (isFirst ? this.alter : 0), this.rootView.getPaddingRight(), this.verticalPadding[1] + (isLast ? this.alter : 0));
    }
}
