package com.miui.internal.transition;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the ROM's app-transition spec: the icon bitmap an app opens from or closes to and
 * its bounds on screen, as the launcher hands them to the window manager.
 */
public class MiuiAppTransitionAnimationSpec implements Parcelable {
    public final Bitmap mBitmap;
    public final Rect mRect;

    public MiuiAppTransitionAnimationSpec(Bitmap bitmap, Rect rect) {
        mBitmap = bitmap;
        mRect = rect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedObject(mBitmap, flags);
        out.writeTypedObject(mRect, flags);
    }

    public static final Creator<MiuiAppTransitionAnimationSpec> CREATOR = new Creator<MiuiAppTransitionAnimationSpec>() {
        @Override
        public MiuiAppTransitionAnimationSpec createFromParcel(Parcel in) {
            return new MiuiAppTransitionAnimationSpec(in.readTypedObject(Bitmap.CREATOR), in.readTypedObject(Rect.CREATOR));
        }

        @Override
        public MiuiAppTransitionAnimationSpec[] newArray(int size) {
            return new MiuiAppTransitionAnimationSpec[size];
        }
    };
}
