/*
 * Binds a NewsFlowItem to one of the news row layouts. The item's layout picks an aspect ratio
 * from the shared RatioConfig, and the title and source get colours from the visited and night
 * states. The holder's view type, with any placeholder bits removed, decides which image slots are
 * sized and loaded.
 */
package com.mi.android.newsflow.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.bean.NewsFlowBase;
import com.mi.android.newsflow.bean.NewsFlowItem;

public class NewsItemHolder extends BaseNewsHolder {

    public NewsItemHolder(View root) {
        super(root);
    }

    private void limitTitleLines(float ratio) {
        // Only narrow ratios shrink the title. For example, 0.5 sets two lines, while 1.2 leaves
        // the line count as the layout or an earlier bind set it.
        if (ratio < 0.8f) {
            TextView titleView = (TextView) getView(R.id.tv_title);
            titleView.setMaxLines(2);
        }
    }

    public int getViewType() {
        return getItemViewType();
    }

    @Override
    public final void bind(NewsFlowBase data, boolean nightMode) {
        super.bind(data, nightMode);

        NewsFlowItem item = (NewsFlowItem) data;

        if (NewsFlowItem.ratioConfig == null) {
            NewsFlowItem.ratioConfig = new NewsFlowItem.RatioConfig();
        }

        // Stays -1 for any layout not listed, such as 0.
        float ratio = -1.0f;
        switch (item.layout) {
            case 1:
            case 2:
                ratio = NewsFlowItem.ratioConfig.getRatio(0);
                break;
            case 3:
                ratio = NewsFlowItem.ratioConfig.getRatio(2);
                break;
            case 5:
            case 7:
            case 12:
            case 13:
            case 15:
                ratio = NewsFlowItem.ratioConfig.getRatio(1);
                break;
        }

        String title = item.title;
        // An empty or null title hides the view, and a non-empty one makes it visible again, which
        // a reused row needs.
        if (TextUtils.isEmpty(title)) {
            getView(R.id.tv_title).setVisibility(View.GONE);
        } else {
            getView(R.id.tv_title).setVisibility(View.VISIBLE);
            if (item.visited) {
                setTextWithColor(R.id.tv_title, title,
                        R.color.nf_home_news_item_title_color_visited,
                        R.color.nf_home_news_item_title_color_visited_night);
            } else {
                setTextWithColor(R.id.tv_title, title,
                        R.color.nf_home_news_item_title_color,
                        R.color.nf_home_news_item_title_color_night);
            }
        }

        String source = item.source;
        // Source is set even when null or empty, and its visibility is never changed.
        if (item.visited) {
            setTextWithColor(R.id.tv_source, source,
                    R.color.nf_source_text_visited,
                    R.color.nf_source_text_visited_night);
        } else {
            setTextWithColor(R.id.tv_source, source,
                    R.color.nf_source_text,
                    R.color.nf_source_text_night);
        }

        int type = getViewType();
        if (NewsItemViewFactory.isPlaceholderType(getItemViewType())) {
            // The XOR clears the 0xff marker: 0xff00001 ^ 0xff00000 gives 1, so that placeholder
            // row binds like a left-image row.
            type = getItemViewType() ^ 0xff00000;
        }

        // Keyed on the holder's view type, while the ratio above comes from item.layout. Type 0
        // and any unlisted type get only text.
        switch (type) {
            case 1:
                setRatio(R.id.img_left_layout, ratio);
                loadImage(R.id.img_left, item.getFirstImage());
                limitTitleLines(ratio);
                break;
            case 2:
                setRatio(R.id.img_right_layout, ratio);
                loadImage(R.id.img_right, item.getFirstImage());
                limitTitleLines(ratio);
                break;
            case 3:
                setRatio(R.id.img_left_layout, ratio);
                setRatio(R.id.img_middle_layout, ratio);
                setRatio(R.id.img_right_layout, ratio);

                loadImage(R.id.img_left, item.getFirstImage());
                // getFirstImage has already parsed imagesJson if the list was empty, so these
                // checks parse again only when that attempt found nothing.
                if (item.imageUrls.isEmpty()) {
                    item.imageUrls = NewsFlowItem.parseImageList(item.imagesJson);
                }
                // With fewer than two urls the middle slot gets "", and with fewer than three the
                // right slot does.
                loadImage(R.id.img_middle, item.imageUrls.size() >= 2 ? item.imageUrls.get(1) : "");
                if (item.imageUrls.isEmpty()) {
                    item.imageUrls = NewsFlowItem.parseImageList(item.imagesJson);
                }
                loadImage(R.id.img_right, item.imageUrls.size() >= 3 ? item.imageUrls.get(2) : "");
                break;
            case 12:
                setRatio(R.id.img_big_layout, ratio);
                loadImage(R.id.img_big, item.getFirstImage());
                break;
        }
    }
}
