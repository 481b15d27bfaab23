/*
 * Carries a folder's title, a package name, a list of package names and an array of tag ids as a
 * Parcelable. The fields are package-private and have getters and setters. writeToParcel and the
 * parcel constructor handle them in the same order: string list, two strings, then a string array.
 */
package com.miui.msa.global.guessyoulike.v1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹信息
 */
public class GlobalFolderInfo implements Parcelable {
    /**
     * Starts as an empty list so the parcel constructor has a list to fill. setPackages replaces
     * it with the caller's list, uncopied.
     */
    List<String> packages = new ArrayList<>();
    String folderTitle;
    String packageName;
    String[] tagIds;

    public List<String> getPackages() {
        return packages;
    }

    public void setPackages(List<String> packages) {
        this.packages = packages;
    }

    public String getFolderTitle() {
        return folderTitle;
    }

    public void setFolderTitle(String folderTitle) {
        this.folderTitle = folderTitle;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String[] getTagIds() {
        return tagIds;
    }

    public void setTagIds(String[] tagIds) {
        this.tagIds = tagIds;
    }

    protected GlobalFolderInfo(Parcel in) {
        // Field initializers run before this body, so packages already exists when readStringList
        // fills it.
        in.readStringList(packages);
        folderTitle = in.readString();
        packageName = in.readString();
        // Has to stay the last read, because tagIds is the last value writeToParcel writes.
        tagIds = in.createStringArray();
    }

    public GlobalFolderInfo() {
    }

    public static final Creator<GlobalFolderInfo> CREATOR = new Creator<GlobalFolderInfo>() {
        @Override
        public GlobalFolderInfo createFromParcel(Parcel in) {
            return new GlobalFolderInfo(in);
        }

        @Override
        public GlobalFolderInfo[] newArray(int size) {
            return new GlobalFolderInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(packages);
        dest.writeString(folderTitle);
        dest.writeString(packageName);
        dest.writeStringArray(tagIds);
    }
}
