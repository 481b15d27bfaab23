package com.miui.home.launcher;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;

/** A MIUI phone's quick toggles (the stand-in ROM is a plain phone's, which offers none): lock screen and wifi. */
@Implements(miui.app.ToggleManager.class)
public class ShadowRomToggles {
    @Implementation
    protected static ArrayList<Integer> getAllToggles(Context context) {
        return new ArrayList<>(Arrays.asList(10, 15));
    }
}
