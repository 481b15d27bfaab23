/*
 * Defines the fields shared by every feed entry and the integer classifiers used around the list.
 * getViewType hands the item's layout value to the adapter as its view type. The nested ViewType
 * and ErrorCodes classes answer yes/no questions about plain int codes through fixed equality
 * checks, and neither keeps any state.
 */
package com.mi.android.newsflow.bean;

import com.mi.android.newsflow.widgeet.viewtype.ItemTypeProvider;

public abstract class NewsFlowBase implements ItemTypeProvider {
    public String channel;
    public String channelId;
    public String traceId;
    public String title;
    public String url;
    public int layout;
    public long timestamp;
    public boolean exposed;
    public boolean visited;
    public String tag;
    public int cardType;
    public int position;

    /**
     * Package-private, so only subclasses in this package, such as NewsFlowItem, can be created.
     */
    NewsFlowBase() {
    }

    @Override
    public final int getViewType() {
        // Final, so the view type always equals whatever layout value was set on the item.
        return layout;
    }

    /**
     * Row kinds for the list's divider filter. Full-span rows are the adapter's own header (273),
     * load-more (546) and empty (1365) rows; cards and banners are the feed styles that are not
     * plain news rows.
     */
    public static final class ViewType {

        public static boolean isFullSpan(int viewType) {
            // 546 and 1365 are matched through the ErrorCodes predicates rather than as literals,
            // so editing those predicates also changes which rows span fully.
            return viewType == 273 || ErrorCodes.isAccountBlocked(viewType) || ErrorCodes.isQuotaExceeded(viewType);
        }

        public static boolean isCard(int viewType) {
            return viewType == 7 || viewType == 13;
        }

        public static boolean isBanner(int viewType) {
            return viewType == 5 || viewType == 15 || viewType == 16;
        }
    }

    public static final class ErrorCodes {

        /**
         * True when any of the five groups matches. For example, 401 passes through isNetworkError
         * and 12 through isTransientCode, while -100, 546 and 1365 match none of the five and
         * return false.
         */
        public static boolean isRetryable(final int code) {
            return isTransientCode(code)
                    || isNetworkError(code)
                    || isServerBusy(code)
                    || isClientError(code)
                    || isRejected(code);
        }

        public static boolean isNetworkError(final int code) {
            return code == 4 || code == 401 || code == 402 || code == 400;
        }

        public static boolean isAccountBlocked(final int code) {
            return code == 546;
        }

        public static boolean isQuotaExceeded(final int code) {
            return code == 1365;
        }

        public static boolean isAborted(final int code) {
            return code == -100;
        }

        private static boolean isTransientCode(final int code) {
            return code == 0
                    || code == 1
                    || code == 2
                    || code == 3
                    || code == 12;
        }

        private static boolean isServerBusy(final int code) {
            return code == 7 || code == 13;
        }

        private static boolean isClientError(final int code) {
            return code == 5
                    || code == 15;
        }

        private static boolean isRejected(final int code) {
            return code == 16;
        }
    }
}
