/*
 * Holds one recommended app entry for a folder and moves it between processes as a Parcelable. The
 * entry is made up of identifiers, display text, package and icon data, a size, two time values
 * and two lists of monitor URLs. Plain setters fill it on the sending side, and writeToParcel
 * serializes all seventeen fields in a fixed order. The Parcel constructor reads them back in
 * exactly that order. Parcel data carries no field names, so both methods must change together, or
 * every value after a mismatch lands in the wrong field.
 */
package com.miui.msa.internal.preinstall.v1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FolderRecommendAdInfo implements Parcelable {

    /**
     * Used to rebuild instances from a Parcel; newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<FolderRecommendAdInfo> CREATOR = new Parcelable.Creator<FolderRecommendAdInfo>() {
        @Override
        public FolderRecommendAdInfo createFromParcel(Parcel in) {
            return new FolderRecommendAdInfo(in);
        }

        @Override
        public FolderRecommendAdInfo[] newArray(int size) {
            return new FolderRecommendAdInfo[size];
        }
    };

    private long id;
    private String title;
    private String summary;
    private String packageName;
    private String iconUri;
    private String ex;
    private String passback;
    private long apkSize;
    private String categoryName;
    private String appName;
    private String tagId;
    private String landingPage;
    /**
     * Kept as an int and sent with writeInt, so any integer value survives the round trip, not
     * just zero and one.
     */
    private int showAdMark;

    private long cacheTime;
    private long endTimeInMills;

    /**
     * Both URL lists start empty so the Parcel constructor has a list to fill with readStringList;
     * an empty list written and read back is again empty.
     */
    private List<String> viewMonitorUrls = new ArrayList<>();
    private List<String> clickMonitorUrls = new ArrayList<>();

    public FolderRecommendAdInfo() {
    }

    /**
     * Reads in writeToParcel's order: long id, six strings from title to passback, long apkSize,
     * four strings from categoryName to landingPage, int showAdMark, two longs, then the two
     * string lists.
     */
    protected FolderRecommendAdInfo(Parcel in) {
        id = in.readLong();
        title = in.readString();
        summary = in.readString();
        packageName = in.readString();
        iconUri = in.readString();
        ex = in.readString();
        passback = in.readString();
        apkSize = in.readLong();
        categoryName = in.readString();
        appName = in.readString();
        tagId = in.readString();
        landingPage = in.readString();
        showAdMark = in.readInt();
        cacheTime = in.readLong();
        endTimeInMills = in.readLong();
        // Fills the lists created at field initialization instead of allocating new ones.
        in.readStringList(viewMonitorUrls);
        in.readStringList(clickMonitorUrls);
    }

    @Override
    public int describeContents() {
        return 0;
    }





    public long getApkSize() {
        return this.apkSize;
    }

    public String getAppName() {
        return this.appName;
    }

    public long getCacheTime() {
        return this.cacheTime;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    /**
     * Returns the list object itself, not a copy, so callers adding URLs change this instance and
     * what it writes next.
     */
    public List<String> getClickMonitorUrls() {
        return this.clickMonitorUrls;
    }

    public long getEndTimeInMills() {
        return this.endTimeInMills;
    }

    public String getEx() {
        return this.ex;
    }

    public String getIconUri() {
        return this.iconUri;
    }

    public long getId() {
        return this.id;
    }

    public String getLandingPage() {
        return this.landingPage;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getPassback() {
        return this.passback;
    }

    public int getShowAdMark() {
        return this.showAdMark;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getTagId() {
        return this.tagId;
    }

    public String getTitle() {
        return this.title;
    }

    public List<String> getViewMonitorUrls() {
        return this.viewMonitorUrls;
    }

    public void setApkSize(final long apkSize) {
        this.apkSize = apkSize;
    }

    public void setAppName(final String appName) {
        this.appName = appName;
    }

    public void setCacheTime(final long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setCategoryName(final String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Replaces the list reference, so the passed list is shared with the caller from then on.
     */
    public void setClickMonitorUrls(final List<String> clickMonitorUrls) {
        this.clickMonitorUrls = clickMonitorUrls;
    }

    public void setEndTimeInMills(final long endTimeInMills) {
        this.endTimeInMills = endTimeInMills;
    }

    public void setEx(final String ex) {
        this.ex = ex;
    }

    public void setIconUri(final String iconUri) {
        this.iconUri = iconUri;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setLandingPage(final String landingPage) {
        this.landingPage = landingPage;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public void setPassback(final String passback) {
        this.passback = passback;
    }

    public void setShowAdMark(final int showAdMark) {
        this.showAdMark = showAdMark;
    }

    public void setSummary(final String summary) {
        this.summary = summary;
    }

    public void setTagId(final String tagId) {
        this.tagId = tagId;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setViewMonitorUrls(final List<String> viewMonitorUrls) {
        this.viewMonitorUrls = viewMonitorUrls;
    }

    @Override
    public String toString() {
        // String fields appear inside single quotes and lists in their own toString form, so a
        // null string prints as 'null'.
        return "FolderRecommendAdInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", packageName='" + packageName + '\'' +
                ", iconUri='" + iconUri + '\'' +
                ", ex='" + ex + '\'' +
                ", passback='" + passback + '\'' +
                ", apkSize=" + apkSize +
                ", categoryName='" + categoryName + '\'' +
                ", appName='" + appName + '\'' +
                ", tagId='" + tagId + '\'' +
                ", cacheTime=" + cacheTime +
                ", endTimeInMills=" + endTimeInMills +
                ", viewMonitorUrls=" + viewMonitorUrls +
                ", clickMonitorUrls=" + clickMonitorUrls +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change here must be mirrored in the Parcel constructor. For example, swapping title
        // and summary here without swapping them there would make the receiver show the summary as
        // the title.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(packageName);
        dest.writeString(iconUri);
        dest.writeString(ex);
        dest.writeString(passback);
        dest.writeLong(apkSize);
        dest.writeString(categoryName);
        dest.writeString(appName);
        dest.writeString(tagId);
        dest.writeString(landingPage);
        dest.writeInt(showAdMark);
        dest.writeLong(cacheTime);
        dest.writeLong(endTimeInMills);
        dest.writeStringList(viewMonitorUrls);
        dest.writeStringList(clickMonitorUrls);
    }
}
