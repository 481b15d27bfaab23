package com.mi.android.pocolauncher.assistant.constant;

public final class AppConstants {
    /**
     * The assistant's own permission (declared in the manifest): location broadcasts are sent with
     * it and received only from holders of it.
     */
    public static final String BROADCAST_PERMISSION = "com.mi.android.pocolauncher.assistant.permission.BROADCAST";
    public static final String RECEIVER_PERMISSION = BROADCAST_PERMISSION;

    /**
     * This is a mutable static shared across the process, and nothing in this class assigns it.
     */
    public static String sharedValue;
}
