/*
 * Parcelable holders for an app's shortcuts. ShortcutsMode carries a package name, a shortcut id,
 * an icon and a list of AppShortcutInfo entries, each with an id, label, intent, icon, user and
 * component. Each Parcel constructor must read fields in the same order that writeToParcel writes
 * them, or values land in the wrong fields. The CREATOR constants let Android rebuild both types
 * from a Parcel.
 */
package com.mi.android.globallaunches.commonlib.interfaces;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

public class ShortcutsMode implements Parcelable {

  public String packageName;
  public String shortcutId;
  public Bitmap icon;
  public List<AppShortcutInfo> shortcuts;

  public ShortcutsMode() { }

  public ShortcutsMode(Parcel in) {
    packageName = in.readString();
    shortcutId = in.readString();
    icon = in.readParcelable(Bitmap.class.getClassLoader());
    // The field has no initializer, so it is always null here and a new list is always created;
    // readTypedList needs a list to fill.
    if (shortcuts == null) {
      shortcuts = new ArrayList<>();
    }
    in.readTypedList(shortcuts, AppShortcutInfo.CREATOR);
  }

  public static final Creator<ShortcutsMode> CREATOR = new Creator<ShortcutsMode>() {
    @Override
    public ShortcutsMode createFromParcel(Parcel in) {
      return new ShortcutsMode(in);
    }

    @Override
    public ShortcutsMode[] newArray(int size) {
      return new ShortcutsMode[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(packageName);
    dest.writeString(shortcutId);
    // A null icon is written as a null marker and is read back as null.
    dest.writeParcelable(icon, flags);
    dest.writeTypedList(shortcuts);
  }

  public static class AppShortcutInfo implements Parcelable {

    public String id;
    public String label;
    public UserHandle user;
    public ComponentName component;
    public Intent intent;
    public Bitmap icon;

    public AppShortcutInfo() { }

    /**
     * The read order (intent, icon, user, component) differs from the field order but matches
     * writeToParcel. Keep both in step when adding a field.
     */
    public AppShortcutInfo(Parcel in) {
      id = in.readString();
      label = in.readString();
      intent = in.readParcelable(Intent.class.getClassLoader());
      icon = in.readParcelable(Bitmap.class.getClassLoader());
      user = in.readParcelable(UserHandle.class.getClassLoader());
      component = in.readParcelable(ComponentName.class.getClassLoader());
    }

    public static final Creator<AppShortcutInfo> CREATOR = new Creator<AppShortcutInfo>() {
      @Override
      public AppShortcutInfo createFromParcel(Parcel in) {
        return new AppShortcutInfo(in);
      }

      @Override
      public AppShortcutInfo[] newArray(int size) {
        return new AppShortcutInfo[size];
      }
    };

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(id);
      dest.writeString(label);
      dest.writeParcelable(intent, flags);
      dest.writeParcelable(icon, flags);
      dest.writeParcelable(user, flags);
      dest.writeParcelable(component, flags);
    }
  }

}
