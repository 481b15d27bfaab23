/*
 * Menu for the news-flow on/off choice, built from a string array resource. The row whose index
 * equals NewsPrefs.getNewsFlowSwitch() is marked selected, so the stored preference is an index
 * into this array. A click reports both the row index and the display string, and SwitchPresenter
 * acts on the index.
 */
package com.mi.android.newsflow.pop;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.env.NewsPrefs;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class OpenOptionPop extends BasePopup implements PopMenu<String> {

    String[] options;

    private final int itemHeight;
    private final int itemWidth;
    private final int offsetY;

    public OpenOptionPop(Context context) {
        super(context);
        options = context.getResources().getStringArray(R.array.nf_news_open_option);
        itemHeight = (int) context.getResources().getDimension(R.dimen.nf_option_item_height);
        itemWidth = (int) context.getResources().getDimension(R.dimen.nf_option_item_width);
        offsetY = (int) context.getResources().getDimension(R.dimen.nf_pop_offset_y);
    }

    @Override
    protected View createContentView(Context context) {
        final int itemSize = options.length;
        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundResource(R.drawable.nf_lan_pop);

        // Read once per show(), so the highlight reflects the preference at the moment the menu
        // opens.
        int nowOption = NewsPrefs.getNewsFlowSwitch();

        for (int i = 0; i < itemSize; i++) {
            PopItem item;
            item = new PopItem(context);
            item.setTitle(options[i]);

            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if ( listener != null) {
                        // The display text goes out as the item, but callers such as
                        // SwitchPresenter use index. As with LanguagePop, a missing listener means
                        // the click does not close the window.
                        listener.onItemSelected(OpenOptionPop.this, index, options[index]);
                        popupWindow.dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            if (i == itemSize -1) {
                item.hideDivider();
            } else {
                item.showDivider();
            }

            // Sets the state both ways on each row. A stored value outside 0..n-1 leaves no row
            // highlighted.
            if (nowOption == i) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            rootView.addView(item, new LinearLayout.LayoutParams(itemWidth, itemHeight));
        }
        return rootView;
    }

    @Override
    protected int getOffsetY() {
        return - offsetY;
    }

    @Override
    protected int getOffsetX() {
        return - itemWidth;
    }

    @Override
    protected int getHeight() {
        // For example, 2 options with a 56 px item height give 112, which is used by the
        // bottom-edge check in BasePopup.show.
        return itemHeight * options.length;
    }
}
