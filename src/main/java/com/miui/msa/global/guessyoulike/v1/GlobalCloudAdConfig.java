/*
 * Holds one config entry, made of a tag id, a close flag and a count, that can be passed across
 * processes in a Parcel. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: string, byte, int.
 */
package com.miui.msa.global.guessyoulike.v1;

import android.os.Parcel;
import android.os.Parcelable;

public class GlobalCloudAdConfig implements Parcelable {

    private String tagId;
    private boolean isCloseAd;
    private int count;

    protected GlobalCloudAdConfig(Parcel in) {
        tagId = in.readString();
        // The flag travels as a byte, 1 for true and 0 for false. Any nonzero byte reads back as
        // true.
        isCloseAd = in.readByte() != 0;
        count = in.readInt();
    }

    public static final Creator<GlobalCloudAdConfig> CREATOR = new Creator<GlobalCloudAdConfig>() {
        @Override
        public GlobalCloudAdConfig createFromParcel(Parcel in) {
            return new GlobalCloudAdConfig(in);
        }

        @Override
        public GlobalCloudAdConfig[] newArray(int size) {
            return new GlobalCloudAdConfig[size];
        }
    };

    public String getTagId() {
        return tagId;
    }

    public boolean isCloseAd() {
        return isCloseAd;
    }

    public int getCount() {
        return count;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setCloseAd(boolean closeAd) {
        isCloseAd = closeAd;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagId);
        dest.writeByte((byte) (isCloseAd ? 1 : 0));
        dest.writeInt(count);
    }

    /**
     * Leaves tagId null, isCloseAd false and count 0 until the setters run.
     */
    protected GlobalCloudAdConfig() {
    }
}
