package com.mi.android.pocolauncher.assistant.constant;

public final class AppConstants {
    /**
     * This is a mutable static shared across the process, and nothing in this class assigns it.
     */
    public static String sharedValue;
}
