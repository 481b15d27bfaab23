package com.mi.android.pocolauncher.assistant.stock.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 搜索股票接口返回结果.
 * <p>
 * response for request search stock.
 */
@Keep
public class SearchStockResult {

    /**
     * Field names must match the response JSON keys, since Gson maps them by name.
     */
    public int clientOrder;
    public boolean hasMore;

    public List<StockInfo> list;
}
