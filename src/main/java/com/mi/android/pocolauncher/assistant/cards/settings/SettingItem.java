/*
 * Describes one card entry in the settings screens, using resource ids for its title, texts and
 * images, plus a pref key that identifies the card. Instances can travel through a Parcel. The
 * constructor that reads a Parcel must take fields back in exactly the order writeToParcel writes
 * them. toString emits a small JSON object that other code parses back.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class SettingItem implements Parcelable {

    /**
     * These string constants match the names of the id, packageName and prefKey fields.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_PACKAGENAME = "packageName";
    public static final String FIELD_PREFKEY = "prefKey";

    /**
     * Rebuilds instances through the Parcel constructor, so it depends on the same field order as
     * writeToParcel.
     */
    public static final Creator<SettingItem> CREATOR = new Creator() {
        public SettingItem createFromParcel(Parcel parcel) {
            return new SettingItem(parcel);
        }

        public SettingItem[] newArray(int size) {
            return new SettingItem[size];
        }
    };
    private int resTitleId;
    private int resContentId;
    private int resContentDetailId;
    private int resImageId;
    private int resIconId;
    private String packageName;
    /**
     * No constructor except the Parcel one sets this. It starts false and changes only through
     * setDisable.
     */
    private boolean isDisable;
    private String prefKey;
    private boolean privApp;
    private int resListIconId;
    private boolean hasSettingDetailPage;
    /**
     * Package-private, so SettingCardManager and the adapter code in this package can read it
     * directly. It holds the enum ordinal assigned by SettingCardManager.
     */
    int id;

    /**
     * Both stay null unless a setter or the Parcel constructor fills them in. The adapter clears
     * the icon view's tag when iconUrl is empty.
     */
    private String iconUrl;
    private String titleStr;


    /**
     * Defaults hasSettingDetailPage to true, like the nine-argument addItem in SettingCardManager.
     */
    public SettingItem(int id, String packageName, int resTitleId, int resContentId, int resContentDetailId, String prefKey, boolean privApp, int resListIconId, int resImageId, int resIconId) {
        this(id, packageName, resTitleId, resContentId, resContentDetailId, prefKey, privApp, resListIconId, resImageId, resIconId, true);
    }

    /**
     * Leaves isDisable false and iconUrl and titleStr null.
     */
    public SettingItem(int id, String packageName, int resTitleId, int resContentId, int resContentDetailId, String prefKey, boolean privApp, int resListIconId, int resImageId, int resIconId, boolean hasSettingDetailPage) {
        this.id = id;
        this.resTitleId = resTitleId;
        this.resContentId = resContentId;
        this.resContentDetailId = resContentDetailId;
        this.resImageId = resImageId;
        this.packageName = packageName;
        this.prefKey = prefKey;
        this.privApp = privApp;
        this.resIconId = resIconId;
        this.resListIconId = resListIconId;
        this.hasSettingDetailPage = hasSettingDetailPage;
    }

    /**
     * Reads fields in this order: six ints, packageName, the disable byte, prefKey, the privApp
     * byte, the list icon int, the detail-page byte, then two strings. This must mirror
     * writeToParcel, or every later field would be misread.
     */
    protected SettingItem(Parcel parcel) {
        this.id = parcel.readInt();
        this.resTitleId = parcel.readInt();
        this.resContentId = parcel.readInt();
        this.resContentDetailId = parcel.readInt();
        this.resImageId = parcel.readInt();
        this.resIconId = parcel.readInt();
        this.packageName = parcel.readString();
        // Any nonzero byte counts as true, which matches the 1 or 0 that writeToParcel writes.
        boolean isPrivApp = false;
        this.isDisable = parcel.readByte() != (byte) 0;
        this.prefKey = parcel.readString();
        if (parcel.readByte() != (byte) 0) {
            isPrivApp = true;
        }
        this.privApp = isPrivApp;
        this.resListIconId = parcel.readInt();
        this.hasSettingDetailPage = parcel.readByte() != (byte) 0;
        this.iconUrl = parcel.readString();
        this.titleStr = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public int getContentId() {
        return this.resContentId;
    }

    /**
     * Returns the brief image resource, which may be 0. The shortcuts entry is created with 0.
     */
    public int getDetailBriefImage() {
        return this.resImageId;
    }

    public boolean getDisable() {
        return this.isDisable;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public int getId() {
        return this.id;
    }

    public int getListIconId() {
        return this.resListIconId;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getPrefKey() {
        return this.prefKey;
    }

    public int getResContentDetailId() {
        return this.resContentDetailId;
    }

    public int getResIconId() {
        return this.resIconId;
    }

    public int getTitleId() {
        return this.resTitleId;
    }

    public String getTitleStr() {
        return this.titleStr;
    }

    public boolean hasSettingDetailPage() {
        return this.hasSettingDetailPage;
    }

    public boolean isPrivApp() {
        return this.privApp;
    }

    public void setDetailBriefImage(int resImageId) {
        this.resImageId = resImageId;
    }

    public void setDisable(boolean isDisable) {
        this.isDisable = isDisable;
    }

    public void setHasSettingDetailPage(boolean hasSettingDetailPage) {
        this.hasSettingDetailPage = hasSettingDetailPage;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPrefKey(String prefKey) {
        this.prefKey = prefKey;
    }

    public void setResIconId(int resIconId) {
        this.resIconId = resIconId;
    }

    public void setResListIconId(int resListIconId) {
        this.resListIconId = resListIconId;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }


    /**
     * Parsed as JSON by {@link SettingOrderManager#getSettingJson()}, so the format must stay valid JSON.
     */
    public String toString() {
        // For prefKey key_note this produces {"prefKey":"key_note"}. That is the object shape
        // SettingOrderManager.getSettingOrder reads back from preferences.
        return "{" +
                "\"prefKey\":" + '\"' + this.prefKey + '\"' +
                '}';
    }

    /**
     * Any change to this order, such as a new field, must be made in the Parcel constructor in the
     * same position.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.id);
        parcel.writeInt(this.resTitleId);
        parcel.writeInt(this.resContentId);
        parcel.writeInt(this.resContentDetailId);
        parcel.writeInt(this.resImageId);
        parcel.writeInt(this.resIconId);
        parcel.writeString(this.packageName);
        parcel.writeByte(this.isDisable ? (byte) 1 : (byte) 0);
        parcel.writeString(this.prefKey);
        parcel.writeByte(this.privApp ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.resListIconId);
        parcel.writeByte(this.hasSettingDetailPage ? (byte) 1 : (byte) 0);
        parcel.writeString(this.iconUrl);
        parcel.writeString(this.titleStr);
    }

}
