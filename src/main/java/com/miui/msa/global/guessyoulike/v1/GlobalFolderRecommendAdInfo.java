/*
 * Holds one folder recommendation ad record: identity and display text, package and app details, a
 * tag id, a landing page, an ad-mark setting, two time values and two monitor URL lists. The
 * parcel constructor reads all seventeen values in exactly the order writeToParcel writes them,
 * and toString formats most of them into one line. Getters and setters pass values directly,
 * including list references.
 */
package com.miui.msa.global.guessyoulike.v1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌面文件夹广告
 */
public class GlobalFolderRecommendAdInfo implements Parcelable {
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
    private int showAdMark;
    /**
     * Stored and parceled as a raw long. This class applies no unit or expiry check to it or to
     * endTimeInMills.
     */
    private long cacheTime;
    private long endTimeInMills;
    /**
     * Both URL lists start empty so the parcel constructor can fill them, and the setters may
     * replace them with a caller's list or null.
     */
    private List<String> viewMonitorUrls = new ArrayList<String>();
    private List<String> clickMonitorUrls = new ArrayList<String>();

    /**
     * Read sequence: one long, six strings, one long, four strings, one int, two longs, then two
     * string lists. Any change must be mirrored in writeToParcel, or every later field is read
     * from the wrong bytes.
     */
    protected GlobalFolderRecommendAdInfo(Parcel in) {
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
        // Fills the list made by the field initializer, which has already run before this
        // constructor body.
        in.readStringList(viewMonitorUrls);
        in.readStringList(clickMonitorUrls);
    }

    /**
     * Leaves strings null, numbers 0 and both URL lists empty.
     */
    public GlobalFolderRecommendAdInfo() {

    }

    /**
     * Rebuilds instances through the parcel constructor; newArray only allocates an empty array of
     * the requested size.
     */
    public static final Creator<GlobalFolderRecommendAdInfo> CREATOR = new Creator<GlobalFolderRecommendAdInfo>() {
        @Override
        public GlobalFolderRecommendAdInfo createFromParcel(Parcel in) {
            return new GlobalFolderRecommendAdInfo(in);
        }

        @Override
        public GlobalFolderRecommendAdInfo[] newArray(int size) {
            return new GlobalFolderRecommendAdInfo[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public String getEx() {
        return ex;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    public String getPassback() {
        return passback;
    }

    public void setPassback(String passback) {
        this.passback = passback;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public void setLandingPage(String landingPage) {
        this.landingPage = landingPage;
    }

    public int getShowAdMark() {
        return showAdMark;
    }

    public void setShowAdMark(int showAdMark) {
        this.showAdMark = showAdMark;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public long getEndTimeInMills() {
        return endTimeInMills;
    }

    public void setEndTimeInMills(long endTimeInMills) {
        this.endTimeInMills = endTimeInMills;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this object and what is parceled
     * later.
     */
    public List<String> getViewMonitorUrls() {
        return viewMonitorUrls;
    }

    /**
     * Keeps the caller's list without copying it, so later changes to that list show up here.
     */
    public void setViewMonitorUrls(List<String> viewMonitorUrls) {
        this.viewMonitorUrls = viewMonitorUrls;
    }

    public List<String> getClickMonitorUrls() {
        return clickMonitorUrls;
    }

    public void setClickMonitorUrls(List<String> clickMonitorUrls) {
        this.clickMonitorUrls = clickMonitorUrls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the parcel constructor exactly, because Parcel values carry no
        // names.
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
        // Each list is written as a count followed by its strings.
        dest.writeStringList(viewMonitorUrls);
        dest.writeStringList(clickMonitorUrls);
    }

    @Override
    public String toString() {
        // Covers every field except landingPage and showAdMark; strings are quoted, so a null one
        // prints as 'null'.
        return "GlobalFolderRecommendAdInfo{" +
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
}
