package com.miui.home.gamebooster.presenter;

import com.miui.home.R;

/**
 * A small image beside its title and button.
 */
public final class SmallPost extends ImageCard {
    public SmallPost() {
        super(R.layout.gbg_card_post_small);
    }
}
