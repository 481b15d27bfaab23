/*
 * Checks that StockDataParser turns a list of StockInfo into JSON and back with its id, symbol,
 * close and change ratio intact, how an empty list is written and read, and that a malformed array
 * still yields the elements parsed before the bad one.
 */
package com.mi.android.pocolauncher.assistant.stock.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockDataParserTest {

    @Test
    public void savedStocksComeBackFromTheirJson() {
        StockInfo info = new StockInfo();
        info.setTickerIder(913256135);
        info.setTickerSymbol("INFY");
        info.setTickerName("Infosys");
        info.setClose("1490.50");
        info.setChangeRatio("-0.0123");
        List<StockInfo> stocks = new ArrayList<>();
        stocks.add(info);

        List<StockInfo> back = StockDataParser.parseStocks(StockDataParser.toJsonString(stocks));

        assertEquals(1, back.size());
        assertEquals(913256135, back.get(0).getTickerIder());
        assertEquals("INFY", back.get(0).getTickerSymbol());
        assertEquals("1490.50", back.get(0).getClose());
        assertEquals("-0.0123", back.get(0).getChangeRatio());
    }

    @Test
    public void emptyListIsSavedAsNothingAndMalformedJsonKeepsWhatParsed() {
        // An empty list is written as an empty string rather than as a JSON array, and reading
        // empty input gives an empty list.
        assertEquals("", StockDataParser.toJsonString(new ArrayList<>()));
        assertTrue(StockDataParser.parseStocks("").isEmpty());
        // The second array element is a number, not an object; the parser drops it and keeps the
        // one stock it could read.
        List<StockInfo> back = StockDataParser.parseStocks("[{\"tickerSymbol\":\"TCS\"}, 7]");
        assertEquals(1, back.size());
        assertEquals("TCS", back.get(0).getTickerSymbol());
    }
}
