/*
 * Holds a three-part version and converts from the packed code that getVersion returns.
 */
package com.mediatek.magt;

/**
 * A version as major.minor.patch; its code is major * 10000 + minor * 100 + patch.
 */
public final class MAGTVersion {
    public static final MAGTVersion SDKVersion = new MAGTVersion(2, 1, 0);

    public final int major;
    public final int minor;
    public final int patch;

    public MAGTVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static MAGTVersion FromCode(int code) {
        // Unpacks the code by decimal digits: 20100 gives 2 for major, 20100 / 100 % 100 = 1 for
        // minor and 0 for patch, so minor and patch must stay below 100.
        return new MAGTVersion(code / 10000, code / 100 % 100, code % 100);
    }

    public String ToString() {
        return major + "." + minor + "." + patch;
    }
}
