/*
 * Builds one NewsFlowItem from a single docs element for BaseDataParser.parseList. Fields are
 * copied from top-level keys, from the first element of three arrays, and from the nested "extra"
 * JSON string. Items whose layout value fails the NewsFlowBase.ErrorCodes checks are returned as
 * null so the list skips them.
 */
package com.mi.android.newsflow.parser;

import android.text.TextUtils;

import com.mi.android.newsflow.bean.NewsFlowBase;
import com.mi.android.newsflow.bean.NewsFlowItem;

import org.json.JSONException;
import org.json.JSONObject;

public final class NewsFlowItemParser extends BaseDataParser<NewsFlowItem> {

    /**
     * Returns null for empty input, for unparseable JSON, or when the layout check rejects the
     * item. Otherwise it returns a filled item.
     */
    private static NewsFlowItem buildItem(String traceId, String jobJson) {
        if (TextUtils.isEmpty(jobJson)) {
            return null;
        }
        try {
            NewsFlowItem newsFlowItem = new NewsFlowItem();
            JSONObject data = new JSONObject(jobJson);

            // The same traceId from the response is stamped on every item in one list.
            newsFlowItem.traceId = traceId;
            newsFlowItem.category = data.optString("docId");
            newsFlowItem.title = data.optString("title");
            newsFlowItem.imagesJson = data.optString("imgs");
            newsFlowItem.url = data.optString("url");
            newsFlowItem.subtitle = data.optString("playUrl");
            newsFlowItem.author = data.optString("shareUrl");
            newsFlowItem.source = data.optString("source");
            newsFlowItem.summary = data.optString("sourceId");
            newsFlowItem.coverUrl = data.optString("sourceIcon");
            newsFlowItem.layout = data.optInt("style");
            newsFlowItem.detailUrl = data.optString("publishTime");
            newsFlowItem.duration = data.optLong("duration");
            newsFlowItem.commentCount = data.optInt("likes");
            newsFlowItem.shareCount = data.optInt("views");
            newsFlowItem.timestamp = data.optLong("timestamp");
            newsFlowItem.loadTime = data.optLong("trendId");
            // Both mode fields are read with defaults here but overwritten with -1 below on every
            // returned item.
            newsFlowItem.imageMode = data.optInt("playType", 0);
            newsFlowItem.displayMode = data.optInt("playModel", 1);
            newsFlowItem.showType = data.optInt("shares");


            // Only index 0 of widths, heights and tags is used. A missing or empty array leaves
            // the field at its default. A non-numeric first entry gives 0 through optInt.
            if (data.optJSONArray("widths") != null && data.optJSONArray("widths").length() > 0) {
                newsFlowItem.clickCount = data.optJSONArray("widths").optInt(0);
            }
            if (data.optJSONArray("heights") != null && data.optJSONArray("heights").length() > 0) {
                newsFlowItem.spanSize = data.optJSONArray("heights").optInt(0);
            }
            if (data.optJSONArray("tags") != null && data.optJSONArray("tags").length() > 0) {
                newsFlowItem.extraJson = data.optJSONArray("tags").optString(0);
            }

            newsFlowItem.extra = data.optString("extra");
            // extra is parsed a second time for each key. If it is empty or not valid JSON, the
            // string fields become "" and expireTime becomes 0. For example, extra
            // {"eid":"a1","recTime":42} gives contentId "a1", expireTime 42 and tagName "".
            newsFlowItem.contentId = getString(newsFlowItem.extra, "eid");

            newsFlowItem.tagName = getString(newsFlowItem.extra, "stockId");

            newsFlowItem.subCategory = getString(newsFlowItem.extra, "cpId");
            newsFlowItem.moreUrl = getString(newsFlowItem.extra, "recType");
            newsFlowItem.expireTime = getLong(newsFlowItem.extra, "recTime");

            // Keeps an item only if its layout, read from "style", passes isRetryable and fails
            // isNetworkError.
            if (!NewsFlowBase.ErrorCodes.isRetryable(newsFlowItem.layout)) {
                return null;
            }
            if (NewsFlowBase.ErrorCodes.isNetworkError(newsFlowItem.layout)) {
                return null;
            }
            newsFlowItem.imageMode = -1;
            newsFlowItem.displayMode = -1;
            return newsFlowItem;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    final NewsFlowItem parseItem(String traceId, String jobJson) {
        return buildItem(traceId, jobJson);
    }
}
