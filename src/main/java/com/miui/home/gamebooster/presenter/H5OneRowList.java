package com.miui.home.gamebooster.presenter;

import com.miui.home.R;

/**
 * An H5 game card of fewer than 5 games, in one row.
 */
public final class H5OneRowList extends GameRowsCard {
    public H5OneRowList() {
        super(R.layout.gbg_card_h5_1row_list, 1);
    }
}
