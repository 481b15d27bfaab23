package com.android.systemui.fsgesture;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the ROM system UI's gesture-transition spec: the icon bitmap an app closes to on a
 * full-screen gesture home and its bounds on screen, as the launcher hands them to the system UI.
 */
public class TransitionAnimationSpec implements Parcelable {
    public final Bitmap mBitmap;
    public final Rect mRect;

    public TransitionAnimationSpec(Bitmap bitmap, Rect rect) {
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

    public static final Creator<TransitionAnimationSpec> CREATOR = new Creator<TransitionAnimationSpec>() {
        @Override
        public TransitionAnimationSpec createFromParcel(Parcel in) {
            return new TransitionAnimationSpec(in.readTypedObject(Bitmap.CREATOR), in.readTypedObject(Rect.CREATOR));
        }

        @Override
        public TransitionAnimationSpec[] newArray(int size) {
            return new TransitionAnimationSpec[size];
        }
    };
}
