/*
 * Shows an image-only card through ImageCard's gbg_pure_image layout.
 */
package com.miui.home.gamebooster.presenter;

import com.miui.home.R;

/**
 * An image alone.
 */
public final class PureImage extends ImageCard {
    public PureImage() {
        super(R.layout.gbg_pure_image);
    }
}
