package com.miui.zeus.columbus.ad;

import android.content.Context;
import android.widget.ImageView;

/**
 * The AdChoices icon of an ad; MyNetworkRunnable downloads its image.
 */
class AdChoicesView extends ImageView {
    AdChoicesView(Context context) {
        super(context);
    }
}
