/*
 * Maps a vertical scroll offset to an alpha value for settings screens that implement the custom
 * scroll view's listener.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseActivity;
import com.mi.android.pocolauncher.assistant.widget.CustomScrollView;

public class BaseSettingActivity extends BaseActivity implements CustomScrollView.ScrollListener {

    @Override
    public final float onScrolled(int scrollY) {
        int minScroll = (int) getResources().getDimension(R.dimen.ms_setting_express_brief_margin_top);
        int maxScroll = minScroll + 100;
        // The value is not clamped: with a 40px margin, scrollY 90 gives (90-40)/100 = 0.5,
        // scrollY 0 gives -0.4 and scrollY 240 gives 2.0.
        float alpha = (scrollY - minScroll) / (float) (maxScroll - minScroll);
        return alpha;
    }
}
