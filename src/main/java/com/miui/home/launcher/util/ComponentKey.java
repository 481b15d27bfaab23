/*
 * Identifies a launcher item by component and user, for use as a hash key, a parcel or a string.
 * The hash is computed once from both fields, so every constructor and updateFromAppInfo recompute
 * it, and a null user is replaced by the process's own user. The string form is the flattened
 * component, a '#' and the user's serial number; toString writes it and the string constructor
 * parses it.
 */
package com.miui.home.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.os.UserHandle;
import android.support.annotation.Keep;

import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutInfo2;


import java.util.Arrays;

@Keep
public class ComponentKey implements Parcelable {

    public ComponentName componentName;
    public UserHandle user;
    private int mHashCode;

    /**
     * Leaves both fields null and the hash at 0; equals then finds such a key unequal to every
     * other instance.
     */
    public ComponentKey(){
    }

    public ComponentKey(ComponentName componentName, UserHandle user) {
        ThreadChecks.assertNotNull(componentName);
        this.componentName = componentName;
        this.user = user == null ? Process.myUserHandle() : user;
        mHashCode = Arrays.hashCode(new Object[]{componentName, this.user});
    }

    public ComponentKey(Context context, String flattenedString) {
        // Example: "com.a/.Main#10" splits into "com.a/.Main" and serial 10. A serial that maps to
        // no user falls back to the process user, and a non-numeric suffix makes Long.valueOf
        // throw NumberFormatException.
        int separatorPos = flattenedString.indexOf("#");
        if (separatorPos != -1) {
            String packageString = flattenedString.substring(0, separatorPos);
            Long userSerial = Long.valueOf(flattenedString.substring(separatorPos + 1));
            this.componentName = ComponentName.unflattenFromString(packageString);
            this.user = UserManagerCompat.getInstance(context).getUserForSerialNumber(userSerial);
            if (this.user == null) {
                this.user = Process.myUserHandle();
            }
        } else {
            this.componentName = ComponentName.unflattenFromString(flattenedString);
            this.user = Process.myUserHandle();
        }
        ThreadChecks.assertNotNull(this.componentName);
        mHashCode = Arrays.hashCode(new Object[]{this.componentName, this.user});
    }

    protected ComponentKey(Parcel in) {
        // Fields are read in the order writeToParcel writes them, and the stored hash is taken as
        // it is rather than recomputed.
        componentName = in.readParcelable(ComponentName.class.getClassLoader());
        user = in.readParcelable(UserHandle.class.getClassLoader());
        mHashCode = in.readInt();
    }

    public static final Creator<ComponentKey> CREATOR = new Creator<ComponentKey>() {
        @Override
        public ComponentKey createFromParcel(Parcel in) {
            return new ComponentKey(in);
        }

        @Override
        public ComponentKey[] newArray(int size) {
            return new ComponentKey[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ComponentKey that = (ComponentKey) o;
        return (that.componentName != null && that.user != null) && (that.componentName.equals(componentName))
                && (that.user.equals(user));
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    public String toString() {
        return componentName.flattenToString() + "#"
                + UserManagerCompat.getInstance(MainApplication.getInstance()).getSerialNumber(this.user);
    }

    /**
     * Recomputes the hash, so a key changed while it sits in a hash-based collection stays filed
     * under its old hash and can no longer be found there.
     */
    public void updateFromAppInfo(ShortcutInfo2 info) {
        ThreadChecks.assertNotNull(info.componentName);
        this.componentName = info.componentName;
        this.user = info.getUser() == null ? Process.myUserHandle() :info.getUser();
        mHashCode = Arrays.hashCode(new Object[]{componentName, user});
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(componentName, flags);
        dest.writeParcelable(user, flags);
        dest.writeInt(mHashCode);
    }

}
