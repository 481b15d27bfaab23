/*
 * Carries a query type string, two on/off flags and a millisecond value across process boundaries
 * as an Android Parcelable. The Parcel constructor and writeToParcel form a pair that handles the
 * fields in one fixed order, so reordering or adding a field in one place without the other shifts
 * every later value.
 */
package com.miui.msa.internal.preinstall.v1;

import android.os.Parcel;
import android.os.Parcelable;

public class CNColudControlInfo implements Parcelable {
    /**
     * Rebuilds instances on the receiving side by handing the Parcel to the protected constructor;
     * newArray only allocates an array whose slots are null.
     */
    public final static Parcelable.Creator<CNColudControlInfo> CREATOR = new Creator<CNColudControlInfo>() {
        @Override
        public CNColudControlInfo createFromParcel(Parcel in) {
            return new CNColudControlInfo(in);
        }

        @Override
        public CNColudControlInfo[] newArray(int size) {
            return new CNColudControlInfo[size];
        }

    };
    private String queryType;
    private boolean isCloseAd;
    private boolean isOpenXout;
    private long xOutProtectionInMillis;

    protected CNColudControlInfo() {
    }

    protected CNColudControlInfo(Parcel in) {
        this.queryType = in.readString();
        // Booleans travel as single bytes, and any nonzero byte reads back as true.
        this.isCloseAd = in.readByte()!=0;
        this.isOpenXout = in.readByte()!=0;
        this.xOutProtectionInMillis = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getQueryType() {
        return queryType;
    }

    public long getxOutProtectionInMillis() {
        return xOutProtectionInMillis;
    }

    public boolean isCloseAd() {
        return isCloseAd;
    }

    public boolean isOpenXout() {
        return isOpenXout;
    }


    public void setCloseAd(boolean closeAd) {
        isCloseAd = closeAd;
    }

    public void setOpenXout(boolean openXout) {
        isOpenXout = openXout;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public void setxOutProtectionInMillis(long xOutProtectionInMillis) {
        this.xOutProtectionInMillis = xOutProtectionInMillis;
    }

    /**
     * Must stay in step with the Parcel constructor: string, byte, byte, long.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(queryType);
        dest.writeByte((byte) (isCloseAd ? 1 : 0));
        dest.writeByte((byte) (isOpenXout ? 1 : 0));
        dest.writeLong(xOutProtectionInMillis);
    }
}
