/*
 * Writes HTTP DNS log lines under one tag and drops each line whose priority is below the level
 * set. Error lines ignore the level and are always written.
 */
package com.tencent.gcloud.httpdns.base.log;

import android.util.Log;

import java.util.Locale;

/**
 * HTTP DNS log lines, formatted with String.format and kept at the level set (android.util.Log
 * priorities; INFO until setLogLevel is called).
 */
public final class DnsLog {
    private static final String TAG = "HttpDNS";
    /**
     * Volatile so a level set on one thread is seen by loggers on other threads.
     */
    private static volatile int sLogLevel = Log.INFO;

    private DnsLog() {
    }

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static void d(String format, Object... args) {
        if (sLogLevel <= Log.DEBUG) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void i(String format, Object... args) {
        if (sLogLevel <= Log.INFO) {
            Log.i(TAG, format(format, args));
        }
    }

    public static void w(Throwable t, String format, Object... args) {
        if (sLogLevel <= Log.WARN) {
            Log.w(TAG, format(format, args), t);
        }
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is used as it is, so a stray % in it is not read as a format.
        return args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}
