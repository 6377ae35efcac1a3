/*
 * Thin static wrappers that pass each open SDK log line, with its tag, unchanged to
 * android.util.Log at the matching priority.
 */
package com.tencent.gamehelper.open;

import android.util.Log;

/**
 * Log lines of the open SDK.
 */
public class CampLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
