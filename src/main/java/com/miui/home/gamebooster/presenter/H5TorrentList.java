package com.miui.home.gamebooster.presenter;

import com.miui.home.R;

/**
 * An H5 game card of 17 games or more, in three rows.
 */
public final class H5TorrentList extends GameRowsCard {
    public H5TorrentList() {
        super(R.layout.gbg_card_h5_torrent_list, 3);
    }
}
