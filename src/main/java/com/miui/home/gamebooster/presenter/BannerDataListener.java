/*
 * Receives the final list of banner cards after a load succeeds.
 */
package com.miui.home.gamebooster.presenter;

import com.miui.home.gamebooster.bean.BannerCardBean;

import java.util.List;

public interface BannerDataListener {
    void onCardsLoaded(List<BannerCardBean> list);
}
