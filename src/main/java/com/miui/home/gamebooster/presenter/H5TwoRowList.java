package com.miui.home.gamebooster.presenter;

import com.miui.home.R;

/**
 * An H5 game card of 5 to 16 games, in two rows.
 */
public final class H5TwoRowList extends GameRowsCard {
    public H5TwoRowList() {
        super(R.layout.gbg_card_h5_2row_list, 2);
    }
}
