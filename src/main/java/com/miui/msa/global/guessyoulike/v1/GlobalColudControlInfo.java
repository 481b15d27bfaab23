/*
 * Bundles a query type, a close flag, a refresh string and a list of GlobalCloudAdConfig entries
 * into one Parcelable. writeToParcel and the parcel constructor handle the same four fields in the
 * same order. The list is written with writeTypedList and rebuilt through
 * GlobalCloudAdConfig.CREATOR, so each entry is parceled by its own writeToParcel.
 */
package com.miui.msa.global.guessyoulike.v1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GlobalColudControlInfo implements Parcelable {

    private String queryType;
    private boolean isCloseAd;
    private String refresh;
    /**
     * May be null; getConfigs and setConfigs pass the same list reference without copying it.
     */
    private List<GlobalCloudAdConfig> configs;

    protected GlobalColudControlInfo(Parcel in) {
        queryType = in.readString();
        isCloseAd = in.readByte() != 0;
        refresh = in.readString();
        // Reads must stay in write order, since adding a field on one side only shifts every later
        // read.
        configs = in.createTypedArrayList(GlobalCloudAdConfig.CREATOR);
    }

    public static final Creator<GlobalColudControlInfo> CREATOR = new Creator<GlobalColudControlInfo>() {
        @Override
        public GlobalColudControlInfo createFromParcel(Parcel in) {
            return new GlobalColudControlInfo(in);
        }

        @Override
        public GlobalColudControlInfo[] newArray(int size) {
            return new GlobalColudControlInfo[size];
        }
    };

    public String getQueryType() {
        return queryType;
    }

    public boolean isCloseAd() {
        return isCloseAd;
    }

    public String getRefresh() {
        return refresh;
    }

    public List<GlobalCloudAdConfig> getConfigs() {
        return configs;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public void setCloseAd(boolean closeAd) {
        isCloseAd = closeAd;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public void setConfigs(List<GlobalCloudAdConfig> configs) {
        this.configs = configs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(queryType);
        dest.writeByte((byte) (isCloseAd ? 1 : 0));
        dest.writeString(refresh);
        // A null list is written as a marker and read back as null by createTypedArrayList.
        dest.writeTypedList(configs);
    }

    protected GlobalColudControlInfo() {
    }
}
