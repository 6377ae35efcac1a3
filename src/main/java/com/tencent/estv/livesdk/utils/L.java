package com.tencent.estv.livesdk.utils;

import android.util.Log;

/**
 * The SDK's log: debug lines only while DEBUG is on, errors always.
 */
public class L {
    public static volatile boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
