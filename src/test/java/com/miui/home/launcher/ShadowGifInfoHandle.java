package com.miui.home.launcher;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for a GIF: the GIF library decodes in native code, which a phone has and the
 * JVM hasn't. This opens a GIF resource as the one-frame 96x64 guide picture; the library's other
 * native calls do nothing (pl.droidsonroids.gif instrumented).
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    @RealObject
    private Object handle;

    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) {
        ReflectionHelpers.setField(handle, "gifInfoPtr", 1L);
    }

    @Implementation
    protected static int getWidth(long gifInfoPtr) {
        return 96;
    }

    @Implementation
    protected static int getHeight(long gifInfoPtr) {
        return 64;
    }

    @Implementation
    protected static int getNumberOfFrames(long gifInfoPtr) {
        return 1;
    }
}
