package com.mediatek.magt;

/**
 * The native license loader of the MAGT library (loaded by MAGTInitProvider).
 */
public final class NativeLib {
    private NativeLib() {
    }

    /** License data for this client, derived from the digest of its code and package name. */
    public static native byte[] loadMAGTNativeLicData(MAGTInitCache cache, byte[] digest);
}
