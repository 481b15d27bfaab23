/*
 * Holds one stock's quote data in public fields, filled by Gson from API responses or by
 * StockDataParser from JSON text. Prices and changes are kept as strings exactly as received; only
 * tickerId is numeric. The key constants name the JSON keys StockDataParser reads. Equality
 * compares tickerId alone, so two quotes of the same ticker with different prices are equal.
 */
package com.mi.android.pocolauncher.assistant.stock.bean;

import android.support.annotation.Keep;

/**
 * 股票model.
 * <p>
 * information bean of stock.
 */
@Keep
public class StockInfo {

    /**
     * Each key constant spells the same name as its field below. StockDataParser reads JSON by
     * these names, so a field and its constant must change together.
     */
    public static final String TICKERIDER = "tickerId";
    public static final String TICKERSYMBOL = "tickerSymbol";
    public static final String TICKERNAME = "tickerName";
    public static final String CURRENCY = "currency";
    public static final String EXCHANGECODE = "exchangeCode";
    public static final String EXCHANGENAME = "exchangeName";
    public static final String CHANGE = "change";
    public static final String CHANGERATIO = "changeRatio";
    public static final String CLOSE = "close";
    public static final String PCHRATIO = "pChRatio";
    public static final String PCHANGE = "pChange";
    public static final String PPRICE = "pPrice";


    /**
     * This is 0 after parsing if the key is missing, because StockDataParser reads it with optInt.
     */
    public int tickerId;
    public String tickerSymbol;
    public String tickerName;
    public String currency;
    public String exchangeCode;
    public String exchangeName;
    public String change;
    public String changeRatio;
    public String close;
    public String pChRatio;
    public String pChange;
    public String pPrice;


    /**
     * Accessor pair for tickerId, whose names differ from the field; StockDataParser writes the
     * field through setTickerIder.
     */
    public int getTickerIder()
    {
        return this.tickerId;
    }

    public String getTickerSymbol()
    {
        return this.tickerSymbol;
    }

    public String getTickerName()
    {
        return this.tickerName;
    }

    public String getCurrency()
    {
        return this.currency;
    }

    public String getExchangeCode()
    {
        return this.exchangeCode;
    }

    public String getExchangeName()
    {
        return this.exchangeName;
    }

    public String getChange()
    {
        return this.change;
    }

    public String getChangeRatio()
    {
        return this.changeRatio;
    }

    public String getClose()
    {
        return this.close;
    }

    public String getpChRatio()
    {
        return this.pChRatio;
    }

    public String getpChange()
    {
        return this.pChange;
    }

    public String getpPrice()
    {
        return this.pPrice;
    }

    public void setTickerIder(int tickerId)
    {
        this.tickerId = tickerId;
    }

    public void setTickerSymbol(String tickerSymbol)
    {
        this.tickerSymbol = tickerSymbol;
    }

    public void setTickerName(String tickerName)
    {
        this.tickerName = tickerName;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public void setExchangeCode(String exchangeCode)
    {
        this.exchangeCode = exchangeCode;
    }

    public void setExchangeName(String exchangeName)
    {
        this.exchangeName = exchangeName;
    }

    public void setChange(String change)
    {
        this.change = change;
    }

    public void setChangeRatio(String changeRatio)
    {
        this.changeRatio = changeRatio;
    }

    public void setClose(String close)
    {
        this.close = close;
    }

    public void setpChRatio(String pChRatio)
    {
        this.pChRatio = pChRatio;
    }

    public void setpChange(String pChange)
    {
        this.pChange = pChange;
    }

    public void setpPrice(String pPrice)
    {
        this.pPrice = pPrice;
    }



    /**
     * Only tickerId is compared, so list operations such as contains or remove match any entry
     * with the same ticker, whatever its price fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StockInfo) {

            return this.getTickerIder() == ((StockInfo)obj).getTickerIder();
        }
        return false;
    }

    /**
     * Lists every field for logging; tickerId is quoted like the strings even though it is an int.
     */
    @Override
    public String toString() {
        return "StockInfo{" + "tickerId='" + tickerId + '\'' + ", tickerSymbol='" + tickerSymbol + '\'' + ", tickerName='" + tickerName +
                '\'' + ", currency='" + currency + '\'' + ", exchangeCode='" + exchangeCode + '\'' +  ", exchangeName='" + exchangeName +
                '\'' + ", change='" + change + '\'' + ", changeRatio='" + changeRatio + '\'' + ", close='" + close + '\'' +
                ", pChRatio='" + pChRatio + '\'' + ", pChange='" + pChange + '\'' + ", pPrice='" + pPrice + '\'' + '}';
    }


}
