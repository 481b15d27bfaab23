package com.miui.home.gamebooster.bean;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Card types of the banner feed; each is the index of its presenter in BannerPresenter.getPresenter.
 * 10 and 11 are never sent: they stand for H5 lists with 5 and 17 or more games.
 */
public final class CardType {
    public static final int USER_GUIDE = 0;
    public static final int HORIZONTAL_LIST = 1;
    public static final int VERTICAL_LIST = 2;
    public static final int BIG_POST = 3;
    public static final int SMALL_POST = 4;
    public static final int PURE_IMAGE = 5;
    public static final int H5_LIST = 8;
    public static final int PURE_TITLE = 9;
    public static final int H5_TWO_ROW_LIST = 10;
    public static final int H5_TORRENT_LIST = 11;

    @IntDef({USER_GUIDE, HORIZONTAL_LIST, VERTICAL_LIST, BIG_POST, SMALL_POST, PURE_IMAGE, H5_LIST, PURE_TITLE,
            H5_TWO_ROW_LIST, H5_TORRENT_LIST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
