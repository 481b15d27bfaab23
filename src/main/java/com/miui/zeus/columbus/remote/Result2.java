/*
 * Holds either a value or a NativeAdError, and can only be built through success or failure.
 */
package com.miui.zeus.columbus.remote;

import com.miui.zeus.columbus.ad.nativead.NativeAdError;

public class Result2<T> {

    public final T value;
    public final NativeAdError error;

    private Result2(NativeAdError error) {
        value = null;
        this.error = error;
    }

    private Result2(T value) {
        this.value = value;
        this.error = null;
    }

    public static <T> Result2<T> failure(NativeAdError error) {
        return new Result2<>(error);
    }

    public static <T> Result2<T> success(T value) {
        return new Result2<>(value);
    }

    /**
     * success(null) also reports false, because a non-null value is required.
     */
    public boolean isSuccess() {
        return value != null && error == null;
    }
}
