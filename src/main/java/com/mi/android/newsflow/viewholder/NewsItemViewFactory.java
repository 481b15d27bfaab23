/*
 * Maps a news view type to its inflated row layout, and recognises placeholder view types by their
 * high bits.
 */
package com.mi.android.newsflow.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.newsflow.R;

public final class NewsItemViewFactory {

    private static final int TYPE_THREE_IMG_NEWS = 0x00003;


    // Placeholder view types carry 0xff above bit 20
    public static boolean isPlaceholderType(int viewType) {
        // For example, 0xff00003 >> 20 is 0xff, while a plain type such as 3 shifts to 0.
        return (viewType >> 20 == 0xff);
    }


    public static View createItemView(ViewGroup root, int viewType, LayoutInflater inflater) {
        View view;
        // Only 0, 1, 2, 3 and 12 are accepted. A placeholder value such as 0xff00001 reaches the
        // default and throws.
        switch (viewType) {
            case 0:
                // attachToRoot is false, so the parent's layout params apply but adding the view
                // is left to the caller.
                view = inflater.inflate(R.layout.nf_layout_feed_item_text_only, root, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.nf_layout_feed_item_left_image, root, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.nf_layout_feed_item_right_image, root, false);
                break;
            case 12:
                view = inflater.inflate(R.layout.nf_layout_feed_item_single_image, root, false);
                break;
            case TYPE_THREE_IMG_NEWS:
                view = inflater.inflate(R.layout.nf_layout_feed_item_image_list, root, false);
                break;
            // Other layout will regard as unknown error
            default:
                throw new RuntimeException("Item not match");
        }
        return view;
    }
}
