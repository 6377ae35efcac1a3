package com.tencent.tmgp.headphonedetectlib;

import android.util.Log;

/**
 * Log lines of the headset monitor, kept at LogLevel and above (android.util.Log priorities).
 */
public class TMALogger {
    private static final String TAG = "HeadSetDetector";
    public static int LogLevel = Log.INFO;

    public static void i(String msg) {
        if (LogLevel <= Log.INFO) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (LogLevel <= Log.ERROR) {
            Log.e(TAG, msg);
        }
    }
}
