/*
 * Declares what a view must support: showing banner cards, showing and hiding loading, and error
 * or load-failed states.
 */
package com.miui.home.gamebooster.ui;

import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.launcher.allapps.category.CategoryResettable;

import java.util.List;

public interface GameCenterView extends CategoryResettable {
    void showBanners(List<BannerCardBean> data);

    void showLoading();
    void hideLoading();
    void showError();

    void showLoadFailed();
}
