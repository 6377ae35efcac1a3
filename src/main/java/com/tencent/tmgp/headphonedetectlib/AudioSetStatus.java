/*
 * Holds the headset kind in one volatile static; any code may read it, but only this package can
 * set it.
 */
package com.tencent.tmgp.headphonedetectlib;

/**
 * The last headset state the receiver saw.
 */
public class AudioSetStatus {
    public static final int NONE = 0;
    public static final int WIRED = 1;
    public static final int BLUETOOTH = 2;

    private static volatile int sStatus = NONE;

    public static int GetAudioSetStatus() {
        return sStatus;
    }

    static void SetAudioSetStatus(int status) {
        sStatus = status;
    }
}
