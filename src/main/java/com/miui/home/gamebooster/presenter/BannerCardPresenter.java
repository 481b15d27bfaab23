/*
 * Connects banner loading to a GameCenterView. It builds a BannerPresenter and registers itself as
 * both that presenter's data listener and its load callback. Each callback becomes one view call:
 * show loading on start, hide it when cards are ready, and show failure, an error or the banner
 * list.
 */
package com.miui.home.gamebooster.presenter;

import android.app.Application;
import android.content.Context;

import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.ui.GameCenterView;
import com.miui.home.launcher.allapps.category.BaseCategoryPresenter;

import java.util.List;

public final class BannerCardPresenter extends BaseCategoryPresenter<GameCenterView> implements BannerPresenter.LoadCallback, BannerDataListener {
    public BannerPresenter bannerPresenter;
    private GameCenterView view;

    public BannerCardPresenter(Context context, GameCenterView gameCenterView) {
        // Only the Application is handed on, so the loader is built from the app-wide context
        // rather than the caller's.
        Application application = (Application) context.getApplicationContext();
        this.bannerPresenter = new BannerPresenter(application, this, this);
        this.view = gameCenterView;
    }

    @Override
    public final void onCardsReady() {
        this.view.hideLoading();
    }

    @Override
    public final void onLoadFailed() {
        this.view.showLoadFailed();
    }

    @Override
    public final void onLoadStart() {
        this.view.showLoading();
    }

    @Override
    public final void onNoNetwork() {
        this.view.showError();
    }

    @Override
    public final void onCardsLoaded(List<BannerCardBean> list) {
        this.view.showBanners(list);
    }
}
