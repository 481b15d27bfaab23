package com.miui.home.gamebooster.presenter;

import com.miui.home.R;

/**
 * A large image with its title and button.
 */
public final class BigPost extends ImageCard {
    public BigPost() {
        super(R.layout.gbg_card_post);
    }
}
