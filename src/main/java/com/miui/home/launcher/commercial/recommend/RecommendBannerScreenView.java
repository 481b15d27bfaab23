/*
 * Lays out a looping strip of banner screens. A click on a view tagged with a Uri opens that Uri
 * in the market app, and every click is passed to the analytics tracker.
 */
package com.miui.home.launcher.commercial.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.launcher.LinkedScreenView;
import com.miui.home.launcher.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RecommendBannerScreenView extends LinkedScreenView implements View.OnClickListener {
    public RecommendBannerScreenView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RecommendBannerScreenView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setOnClickListener(this);
        setPushGestureEnabled(false);
        setScreenTransitionType(10);
        setScreenLayoutMode(1);
        loopScroll = true;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // A null view, or one without a Uri tag, starts nothing.
        if (!(view == null || !(view.getTag() instanceof Uri))) {
            Uri uri = (Uri) view.getTag();
            Intent intent = new Intent();
            intent.setData(uri);
            // Setting the market package keeps the VIEW intent from going to any other app that
            // could handle the Uri.
            intent.setPackage(CommonUtils.getMarketPackageName(this.mContext));
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            this.mContext.startActivity(intent);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
