/*
 * Holds one search row: the stock, its ticker id and whether it is in the saved list.
 */
package com.mi.android.pocolauncher.assistant.stock.search;

import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;

public final class SearchItem {
    boolean selected;
    StockInfo stockInfo;
    int tickerId;
}
