/*
 * Base result model that carries a card type, either SCAN or GUIDE, set through the protected
 * field or the setter and read back by getBaseCardType.
 */
package com.miui.home.gamebooster.adapter;

public class AbsResultModel {
    protected ResultCardType mCardType;

    public ResultCardType getBaseCardType() {
        return this.mCardType;
    }

    public enum ResultCardType {
        SCAN,
        GUIDE
    }

    public void setBaseCardType(ResultCardType resultCardType){
        mCardType = resultCardType;
    }
}
