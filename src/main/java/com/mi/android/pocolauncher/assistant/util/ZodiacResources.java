/*
 * Loads the earthly-branch and heavenly-stem name arrays from string resources, so their text
 * follows the given context's locale and configuration.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;

import com.mi.android.pocolauncher.assistant.R;

public final class ZodiacResources {
    public static String[] getEarthlyBranches(Context context) {
        return context.getResources().getStringArray(R.array.ms_earthly_branches);
    }

    public static String[] getHeavenlyStems(Context context) {
        return context.getResources().getStringArray(R.array.ms_heavenly_stems);
    }
}
