/*
 * Groups a list of package names under a folder title and passes them between processes as a
 * Parcelable, writing the list first and the title second and reading them back in that order.
 */
package com.miui.msa.internal.preinstall.v1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FolderInfo implements Parcelable{

    public static final Parcelable.Creator<FolderInfo> CREATOR = new Parcelable.Creator<FolderInfo>() {
        @Override
        public FolderInfo createFromParcel(Parcel in) {
            return new FolderInfo(in);
        }

        @Override
        public FolderInfo[] newArray(int size) {
            return new FolderInfo[size];
        }
    };
    /**
     * Starts as an empty list because the Parcel constructor fills this existing list with
     * readStringList instead of creating a new one.
     */
    List<String > packages = new ArrayList<>();
    String folderTitle;

    public FolderInfo(){}

    protected FolderInfo(Parcel in) {
        in.readStringList(packages);
        folderTitle = in.readString();
    }


    public String getFolderTitle() {
        return this.folderTitle;
    }

    /**
     * Hands back the stored list itself, so changes made by the caller show up in this object.
     */
    public List<String> getPackages() {
        return this.packages;
    }

    public void setFolderTitle(final String folderTitle) {
        this.folderTitle = folderTitle;
    }

    public void setPackages(final List<String> packages) {
        this.packages = packages;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(packages);
        dest.writeString(folderTitle);
    }
}
