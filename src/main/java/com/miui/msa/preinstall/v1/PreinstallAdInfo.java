/*
 * Holds one preinstall ad entry (title, package, icon URI, passback and extra strings, a hybrid
 * intent and a numeric type) and moves it between components as a Parcelable. writeToParcel and
 * the Parcel constructor walk the fields in the same fixed order, and CREATOR is the hook Android
 * uses to rebuild instances from a parcel. The type code is compared against two constants to
 * classify the entry as an app or a hybrid.
 */
package com.miui.msa.preinstall.v1;

import android.os.Parcel;
import android.os.Parcelable;

public class PreinstallAdInfo implements Parcelable {
    /**
     * Only these two codes are recognised; any other type value, including the default 0 of a new
     * instance, makes both isAppType and isHybridType return false.
     */
    private static final int TYPE_APP = 1;
    private static final int TYPE_HYBRID = 2;

    private String title;
    private String packageName;
    /**
     * Starts as an empty string for instances built with the no-arg constructor; the parcel
     * constructor replaces it with whatever was written, which may be null.
     */
    private String iconUri = "";

    private String passback;
    private String ex;
    private int type;
    private String hybridIntent;

    public String getEx() {
        return ex;
    }

    public String getHybridIntent() {
        return hybridIntent;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPassback() {
        return passback;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isAppType() {
        return type == TYPE_APP;
    }

    public boolean isHybridType() {
        return type == TYPE_HYBRID;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    public void setHybridIntent(String hybridIntent) {
        this.hybridIntent = hybridIntent;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPassback(String passback) {
        this.passback = passback;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field by field;
        // moving one write would shift every later field when the parcel is read back.
        dest.writeString(title);
        dest.writeString(packageName);
        dest.writeString(iconUri);
        dest.writeString(passback);
        dest.writeString(ex);
        dest.writeInt(type);
        dest.writeString(hybridIntent);
    }
    
    public PreinstallAdInfo() {
    }

    protected PreinstallAdInfo(Parcel in) {
        title = in.readString();
        packageName = in.readString();
        iconUri = in.readString();
        passback = in.readString();
        ex = in.readString();
        type = in.readInt();
        hybridIntent = in.readString();
    }
    
    public static final Creator<PreinstallAdInfo> CREATOR = new Creator<PreinstallAdInfo>() {
        @Override
        public PreinstallAdInfo createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which consumes the parcel in writeToParcel's
            // order.
            return new PreinstallAdInfo(source);
        }

        @Override
        public PreinstallAdInfo[] newArray(int size) {
            return new PreinstallAdInfo[size];
        }
    };
}
