/*
 * Keeps the user's stock list in preferences as encrypted JSON, and the ticker ids as a
 * comma-separated list. The encryption key is the save time in milliseconds followed by a fixed
 * suffix. That time is stored beside the data so loading can rebuild the same key. Every public
 * method locks on lock, which StockRepository also takes when it writes recommended ids.
 */
package com.mi.android.pocolauncher.assistant.stock.api;

import android.content.Context;

import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.stock.helper.StockDataParser;
import com.mi.android.pocolauncher.assistant.util.CryptoUtils2;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

import java.util.List;

public final class LocalStockStore {
    private Context context;
    final Object lock = new Object();
    /**
     * Appended to the save time to form the key, so save and load must use the same suffix.
     */
    private String keySuffix = "stock.user".substring(7);

    public LocalStockStore(Context context) {
        this.context = context;
    }

    public final List<StockInfo> loadStocks() {
        synchronized (lock) {
            String encryptedString = PrefsUtil.getString("key_stock_data", "");
            long date = PrefsUtil.getLong("key_stock_save_time", 0);
            String decryptedString = "";
            try {
                // A decryption error is only logged, and the parser then receives the variable's
                // unchanged initial value.
                decryptedString = CryptoUtils2.decryptCtr(encryptedString, date + keySuffix);
            } catch (Exception e) {
                LogUtil.error("StockLocalRepository", "Exception", e);
            }
            return StockDataParser.parseStocks(decryptedString);
        }
    }

    public final void saveEncryptedData(String json) {
        synchronized (lock) {
            // One timestamp goes into both the key and the stored time, so the two match.
            long time = System.currentTimeMillis();
            PrefsUtil.putString("key_stock_data", CryptoUtils2.encryptCtr(json, time + keySuffix));
            PrefsUtil.putLong("key_stock_save_time", time);
        }
    }

    public final void saveDefaultTickers(List<StockInfo> stocks) {
        synchronized (lock) {
            StringBuilder tickerIds = new StringBuilder();

            if (stocks != null && !stocks.isEmpty()) {
                for (StockInfo stockInfo : stocks) {
                    tickerIds.append(stockInfo.getTickerIder());
                    tickerIds.append(",");
                }

                // Drops the trailing comma: ids 5 and 7 give "5,7," and then "5,7". A null or
                // empty list stores an empty value.
                tickerIds.replace(tickerIds.length() - 1, tickerIds.length(), "");
            }

            StockPreferences.putString("webull_defalut_ticker", tickerIds.toString());
        }
    }

    public final void saveStocks(List<StockInfo> stocks) {
        synchronized (lock) {
            String jsonString = StockDataParser.toJsonString(stocks);
            // Taking the same monitor again inside saveEncryptedData is allowed because Java locks
            // are reentrant.
            saveEncryptedData(jsonString);
        }
    }
}
