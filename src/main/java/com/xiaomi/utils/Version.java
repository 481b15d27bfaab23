package com.xiaomi.utils;

/**
 * Orders, compares and hashes versions by major, minor and patch; build appears only in toString.
 */
public final class Version implements Comparable {
    private int major = -1;
    private int minor = -1;
    private int patch = -1;
    private int build = -1;

    public Version(int major, int minor, int patch, int build) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.build = build;
    }

    /**
     * Fields are compared in order by subtraction: 1.2.3 against 1.3.0 returns 2 - 3 = -1. A
     * non-Version argument throws ClassCastException.
     */
    public int compareTo(Object object) {
        Version targetVer = (Version) object;

        if (targetVer == null) {
            return 1;
        }

        if (major != targetVer.major) {
            return major - targetVer.major;
        }

        if (minor != targetVer.minor) {
            return minor - targetVer.minor;
        }

        return patch - targetVer.patch;
    }

    /**
     * Matches compareTo: two versions differing only in build are equal.
     */
    public boolean equals(Object object) {
        if (object == null || !(object instanceof Version)) {
            return false;
        }

        return this.major == ((Version) object).major
                && this.minor == ((Version) object).minor
                && this.patch == ((Version) object).patch;
    }

    public int hashCode() {
        int result = major;
        result = 31 * result + minor;
        result = 31 * result + patch;
        return result;
    }

    public String toString() {
        // Prints all four parts, so UNSET prints "-1.-1.-1.-1".
        return major + "." + minor + "." + patch + "." + build;
    }

    public static final Version UNSET = new Version(-1, -1, -1, -1);
}
