/*
 * Contract for a card presenter: supply the layout, bind a bean into a root view with a theme, and
 * name the view holder class.
 */
package com.miui.home.gamebooster.bean;

import android.content.Context;
import android.view.View;

import com.miui.home.gamebooster.adapter.GlobalCardVH;
import com.miui.home.gamebooster.presenter.CardTheme;

public interface CardUpdate {


    int getLayoutId();

    void bindCard(Context context, View rootView, BannerCardBean bannerCardBean, CardTheme styleProvider) ;

    Class<? extends GlobalCardVH> getViewHolderClass();
}
