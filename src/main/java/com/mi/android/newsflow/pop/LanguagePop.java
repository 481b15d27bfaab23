package com.mi.android.newsflow.pop;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.env.NewsPrefs;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Language menu whose rows come from two parallel resource arrays: display names and language
 * codes. The row whose code equals the saved NewsPrefs language is marked selected. A click
 * reports the code, not the name. Offsets and height come from dimension resources.
 */
public final class LanguagePop extends BasePopup implements PopMenu<String> {

    private String[] languages;

    /**
     * Parallel to languages: entry i is the code for display name i. It must have at least as many
     * entries as languages, or building or clicking a row indexes past its end.
     */
    String[] languageCodes;

    private final int itemWidth;
    private final int itemHeight;
    private int offsetY;

    public LanguagePop(Context context) {
        super(context);
        languages = context.getResources().getStringArray(R.array.nf_news_lan);
        languageCodes = context.getResources().getStringArray(R.array.nf_news_lan_code);
        itemHeight = (int) context.getResources().getDimension(R.dimen.nf_lan_pop_item_height);
        itemWidth = (int) context.getResources().getDimension(R.dimen.nf_lan_pop_item_width);
        offsetY = (int) context.getResources().getDimension(R.dimen.nf_pop_offset_y);
    }

    @Override
    protected View createContentView(Context context) {
        final int itemSize = languages.length;
        // Compared against the code array, so the saved preference must hold a code.
        String nowLan = NewsPrefs.getLanguage();
        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundResource(R.drawable.nf_lan_pop);

        for (int i = 0; i < itemSize; i++) {
            PopItem item;
            item = new PopItem(context);
            item.setTitle(languages[i]);
            if (nowLan.equals(languageCodes[i])) {
                item.setSelected(true);
            }
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Without a listener, a click neither reports nor closes the popup. It is
                    // still tracked.
                    if (listener != null) {
                        listener.onItemSelected(LanguagePop.this, index, languageCodes[index]);
                        popupWindow.dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Only the last row hides its divider, so n rows show n-1 dividers.
            if (i == itemSize -1) {
                item.hideDivider();
            } else {
                item.showDivider();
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
        // For example, 4 languages with a 48 px item height give 192. BasePopup.show uses this to
        // decide how far to lift the popup.
        return itemHeight * languages.length;
    }
}
