/*
 * Describes one shortcut entry (an app, widget, invoking action or system shortcut) as a bean that
 * Gson fills from JSON and that Android can pass as a Parcelable. Gson maps fields by name, with
 * the JSON keys "package" and "class" landing in packageName and className. The Parcel constructor
 * and writeToParcel carry the same fields between components. The type field selects the kind of
 * entry, and the is* methods test it against the type constants.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.bean;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ShortcutItem implements Parcelable {

    /**
     * Type codes stored in type; TYPE_WIDGET and TYPE_INVOKING are private, so other code tests
     * for them only through isWidget and isInvoking.
     */
    public static final int TYPE_APP = 0;
    private static final int TYPE_WIDGET = 1;
    private static final int TYPE_INVOKING = 2;
    public static final int TYPE_SHORTCUT = 3;

    private String labelResName;
    private String iconResName;
    private String appName;
    private int id;
    @SerializedName("package")
    private String packageName;
    @SerializedName("class")
    private String className;
    private String action;
    private int type;
    /**
     * Transient, so Gson neither reads nor writes it, and it is also left out of the parcel, so it
     * is null in any copy rebuilt from JSON or a Parcel.
     */
    private transient Intent intent;
    private String tag;
    private String label;
    private UserHandle userHandle;
    private String shortcutId;

    public ShortcutItem() {

    }

    public String getAction() {
        return action;
    }

    public String getAppName() {
        return appName;
    }

    public String getClassName() {
        return className;
    }

    public String getIconResName() {
        return iconResName;
    }

    public int getId() {
        return id;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelResName() {
        return labelResName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getShortcutId() {
        return shortcutId;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public UserHandle getUserHandle() {
        return userHandle;
    }

    public boolean isInvoking() {
        return type == TYPE_INVOKING;
    }

    public boolean isShortcut() {
        return type == TYPE_SHORTCUT;
    }

    public boolean isWidget() {
        return type == TYPE_WIDGET;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setIconResName(String iconResName) {
        this.iconResName = iconResName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelResName(String labelResName) {
        this.labelResName = labelResName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setShortcutId(String shortcutId) {
        this.shortcutId = shortcutId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserHandle(UserHandle userHandle) {
        this.userHandle = userHandle;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
     * field on one side without the other shifts every later value.
     */
    protected ShortcutItem(Parcel in) {
        labelResName = in.readString();
        iconResName = in.readString();
        appName = in.readString();
        id = in.readInt();
        packageName = in.readString();
        className = in.readString();
        action = in.readString();
        type = in.readInt();
        tag = in.readString();
        label = in.readString();
        // UserHandle is itself Parcelable and is read with its own class loader; a null handle
        // written by writeParcelable comes back as null.
        userHandle = in.readParcelable(UserHandle.class.getClassLoader());
        shortcutId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(labelResName);
        dest.writeString(iconResName);
        dest.writeString(appName);
        dest.writeInt(id);
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeString(action);
        dest.writeInt(type);
        dest.writeString(tag);
        dest.writeString(label);
        // Must stay in the same slot as the readParcelable call in the Parcel constructor.
        dest.writeParcelable(userHandle, flags);
        dest.writeString(shortcutId);
    }

    @SuppressWarnings("unused")
    public static final Creator<ShortcutItem> CREATOR = new Creator<ShortcutItem>() {
        @Override
        public ShortcutItem createFromParcel(Parcel in) {
            return new ShortcutItem(in);
        }

        @Override
        public ShortcutItem[] newArray(int size) {
            return new ShortcutItem[size];
        }
    };
}
