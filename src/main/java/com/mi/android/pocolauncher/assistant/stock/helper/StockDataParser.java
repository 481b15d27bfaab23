/*
 * Converts between lists of StockInfo and JSON array text. toJsonString serializes each item
 * through JsonUtils and collects the results in a JSONArray. parseStocks reads an array back,
 * filling each field by the key constants StockInfo defines. Both methods catch JSONException,
 * report it, and return whatever they built before the failure.
 */
package com.mi.android.pocolauncher.assistant.stock.helper;

import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.util.JsonUtils;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StockDataParser {

    /**
     * get stocks data json string.
     * @param stocks StockInfo list
     * @return json string contains stocks data
     */
    public static String toJsonString(List<StockInfo> stocks) {

        // Null and empty lists both yield "" rather than "[]", and parseStocks turns "" back into
        // an empty list.
        if (stocks == null || stocks.size() == 0) {
            return "";
        }

        JSONArray jsonArr = new JSONArray();

        try {
            for (int i = 0; i < stocks.size(); i ++) {
                StockInfo info = stocks.get(i);
                // Each item is serialized to text and re-parsed into a JSONObject so it can be
                // placed in the array. A failure stops the loop and leaves only the earlier items
                // in the result.
                String jsonStr = JsonUtils.toJson(info);
                jsonArr.put(new JSONObject(jsonStr));
            }
        } catch (JSONException e) {
            LogUtil.error("StockDataParser", "getStocksJsonString()", e);
        }

        return jsonArr.toString();
    }

    /**
     * parse stock data from json string.
     * @param jsonStr stocks data json string
     * @return  list contains stocks
     */
    public static ArrayList<StockInfo> parseStocks(String jsonStr) {

        // Null and empty input both give a new empty list, never null.
        if (jsonStr == null || TextUtils.isEmpty(jsonStr)) {
            return new ArrayList<>();
        }

        ArrayList<StockInfo> stocks = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i ++) {
                // getJSONObject throws if an element is not an object, which ends the loop with
                // only the earlier stocks kept.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                StockInfo stockInfo = new StockInfo();
                // The opt getters never throw on missing keys: an absent tickerId becomes 0 and an
                // absent string becomes "". For example, {"tickerId":5} gives a stock with id 5
                // and every text field empty.
                stockInfo.setTickerIder(jsonObject.optInt(StockInfo.TICKERIDER));
                stockInfo.setTickerSymbol(jsonObject.optString(StockInfo.TICKERSYMBOL));
                stockInfo.setTickerName(jsonObject.optString(StockInfo.TICKERNAME));
                stockInfo.setCurrency(jsonObject.optString(StockInfo.CURRENCY));
                stockInfo.setExchangeCode(jsonObject.optString(StockInfo.EXCHANGECODE));
                stockInfo.setExchangeName(jsonObject.optString(StockInfo.EXCHANGENAME));
                stockInfo.setChange(jsonObject.optString(StockInfo.CHANGE));
                stockInfo.setChangeRatio(jsonObject.optString(StockInfo.CHANGERATIO));
                stockInfo.setClose(jsonObject.optString(StockInfo.CLOSE));
                stockInfo.setpChRatio(jsonObject.optString(StockInfo.PCHRATIO));
                stockInfo.setpChange(jsonObject.optString(StockInfo.PCHANGE));
                stockInfo.setpPrice(jsonObject.optString(StockInfo.PPRICE));
                stocks.add(stockInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stocks;
    }
}
