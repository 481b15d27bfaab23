/*
 * Compile-time constants for this SDK build: release type, debug off, package name, version code,
 * version name and an empty flavor.
 */
package com.miui.zeus.columbus;

public final class SdkBuildInfo {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.miui.zeus.columbus";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2019122400;
    public static final String VERSION_NAME = "1.2.8.1";
    public static final String FLAVOR = "";
}
