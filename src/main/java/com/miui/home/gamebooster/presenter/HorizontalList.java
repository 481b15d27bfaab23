package com.miui.home.gamebooster.presenter;

import com.miui.home.R;

/**
 * Games of a card in one sideways row.
 */
public final class HorizontalList extends GameRowsCard {
    public HorizontalList() {
        super(R.layout.gbg_card_horizontal_list, 1);
    }
}
