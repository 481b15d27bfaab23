package com.miui.zeus.columbus.ad.nativead;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.miui.zeus.columbus.ad.enity.ClickAreaInfo;

/**
 * Notes where a touch goes down on the view, so the following click is tracked with its area.
 * The touch itself is not consumed.
 */
class AreaTouchListener implements View.OnTouchListener {
    final NativeAd ad;
    final ClickAreaInfo clickAreaInfo;

    AreaTouchListener(NativeAd nativeAd, ClickAreaInfo areaInfo, Context context) {
        ad = nativeAd;
        clickAreaInfo = areaInfo;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickAreaInfo.x = (int) event.getX();
            clickAreaInfo.y = (int) event.getY();
            clickAreaInfo.width = view.getWidth();
            clickAreaInfo.height = view.getHeight();
        }
        return false;
    }
}
