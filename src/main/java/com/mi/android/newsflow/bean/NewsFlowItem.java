/*
 * Holds one news entry of the feed and moves it between components as a Parcelable. The Parcel
 * constructor and writeToParcel handle the same fields in the same order. Image urls arrive as a
 * JSON string that is parsed into imageUrls only when first needed. A static RatioConfig, filled
 * from resources, gives the image aspect ratios that view holders apply per layout.
 */
package com.mi.android.newsflow.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.env.NewsEnv;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsFlowItem extends NewsFlowBase implements Parcelable, Comparable {

    public String author;
    public long duration;
    public int commentCount;
    public String coverUrl;
    public String source;
    public String subtitle;
    public String imagesJson;

    /**
     * Image urls list.
     */
    public List<String> imageUrls = new ArrayList<>();

    public String summary;
    public String detailUrl;
    public int shareCount;
    public int clickCount;

    public String extra;
    public String extraJson;

    public String category;
    public String subCategory;

    public String tagName;

    public String contentId;
    public long expireTime;
    public String moreUrl;
    @Deprecated
    private String type;
    public boolean pinned;
    public int showType;
    public int imageMode;
    public int displayMode;
    public int spanSize;
    public long loadTime;
    /**
     * Shared by every item, created lazily by NewsItemHolder.bind and null until the first bind.
     */
    public static RatioConfig ratioConfig;



    public NewsFlowItem() {
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, because a Parcel is
     * positional; adding or moving a field on one side shifts every later value. Booleans come
     * back from single bytes, where any non-zero value means true.
     */
    protected NewsFlowItem(Parcel in) {
        traceId = in.readString();
        category = in.readString();
        type = in.readString();
        title = in.readString();
        imagesJson = in.readString();
        imageUrls = in.createStringArrayList();
        url = in.readString();
        subtitle = in.readString();
        author = in.readString();
        source = in.readString();
        summary = in.readString();
        coverUrl = in.readString();
        layout = in.readInt();
        detailUrl = in.readString();
        duration = in.readLong();
        commentCount = in.readInt();
        shareCount = in.readInt();
        timestamp = in.readLong();
        extra = in.readString();
        channel = in.readString();
        channelId = in.readString();
        contentId = in.readString();
        tagName = in.readString();
        subCategory = in.readString();
        moreUrl = in.readString();
        expireTime = in.readLong();
        exposed = in.readByte() != 0;
        visited = in.readByte() != 0;
        pinned = in.readByte() != 0;
        cardType = in.readInt();
        tag = in.readString();
        showType = in.readInt();
        imageMode = in.readInt();
        displayMode = in.readInt();
        position = in.readInt();
        clickCount = in.readInt();
        spanSize = in.readInt();
        extraJson = in.readString();
    }

    public static final Creator<NewsFlowItem> CREATOR = new Creator<NewsFlowItem>() {
        @Override
        public NewsFlowItem createFromParcel(Parcel in) {
            return new NewsFlowItem(in);
        }

        @Override
        public NewsFlowItem[] newArray(int size) {
            return new NewsFlowItem[size];
        }
    };

    /**
     * Never returns null. A null input gives an empty list, and malformed JSON is logged and also
     * gives an empty list, because the JSONArray constructor throws before any element is added.
     */
    public static List<String> parseImageList(String json) {
        List<String> imgs = new ArrayList<>();
        if (json == null) {
            return imgs;
        }
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                imgs.add(jsonArray.optString(i));
            }
        } catch (JSONException e) {
            Log.d("NewsFlowItem", "parse image list error");
            e.printStackTrace();
        }
        return imgs;
    }

    public final String getFirstImage() {
        // Parsing happens only while the list is empty, so a JSON string that yields no urls is
        // parsed again on every call.
        if (imageUrls.isEmpty()) {
            imageUrls = parseImageList(imagesJson);
        }

        // For example, imagesJson ["a","b"] gives "a"; with no urls the result is "" rather than
        // null.
        return !imageUrls.isEmpty() ? imageUrls.get(0) : "";
    }


    @Override
    public int compareTo(Object another) {
        // Orders by timestamp ascending. An argument that is not a NewsFlowItem throws
        // ClassCastException.
        NewsFlowItem item = (NewsFlowItem) another;
        return Long.compare(timestamp, item.timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{ traceId: ").append(traceId);
        builder.append(", type: ").append(type);
        builder.append(", channel: ").append(channel);
        builder.append(", channelId: ").append(channelId);
        builder.append(", title: ").append(title);
        builder.append(", url: ").append(url);
        builder.append(", source: ").append(source);
        builder.append(", layout: ").append(layout);
        builder.append(", duration: ").append(duration);
        builder.append(", timestamp: ").append(timestamp);
        builder.append(", imgs: ").append(imagesJson);
        builder.append(", isExposed: ").append(exposed);
        builder.append("extra: ").append(extra).append(",  }");
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(traceId);
        dest.writeString(category);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(imagesJson);
        dest.writeStringList(imageUrls);
        dest.writeString(url);
        dest.writeString(subtitle);
        dest.writeString(author);
        dest.writeString(source);
        dest.writeString(summary);
        dest.writeString(coverUrl);
        dest.writeInt(layout);
        dest.writeString(detailUrl);
        dest.writeLong(duration);
        dest.writeInt(commentCount);
        dest.writeInt(shareCount);
        dest.writeLong(timestamp);
        dest.writeString(extra);
        dest.writeString(channel);
        dest.writeString(channelId);
        dest.writeString(contentId);
        dest.writeString(tagName);
        dest.writeString(subCategory);
        dest.writeString(moreUrl);
        dest.writeLong(expireTime);
        dest.writeByte((byte) (exposed ? 1 : 0));
        dest.writeByte((byte) (visited ? 1 : 0));
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeInt(cardType);
        dest.writeString(tag);
        dest.writeInt(showType);
        dest.writeInt(imageMode);
        dest.writeInt(displayMode);
        dest.writeInt(position);
        dest.writeInt(clickCount);
        dest.writeInt(spanSize);
        dest.writeString(extraJson);
    }


    /**
     * Reads its three ratios once, when the instance is created. Creating it needs NewsEnv to have
     * a factory, since getContext throws otherwise.
     */
    public static final class RatioConfig {

        private float singleSmallRatio = loadRatio(R.integer.nf_news_single_small_ratio_default);

        private float singleBigRatio = loadRatio(R.integer.nf_news_single_big_ratio_default);

        private float threeSmallRatio = loadRatio(R.integer.nf_news_three_small_ratio_default);

        private static float loadRatio(int ratioId) {
            TypedValue outValue = new TypedValue();
            // The third argument resolves resource references, and getFloat then reads the value's
            // data as a float.
            NewsEnv.getInstance().getContext().getResources().getValue(ratioId, outValue, true);
            return outValue.getFloat();
        }

        /**
         * The indices match the callers in NewsItemHolder: 0 is single small, 1 single big and 2
         * three small. Any other index falls back to the single small ratio.
         */
        public final float getRatio(int position) {
            switch (position) {
                case 0:
                    return singleSmallRatio;
                case 1:
                    return singleBigRatio;
                case 2:
                    return threeSmallRatio;
                default:
                    return singleSmallRatio;
            }
        }
    }
}
