package com.tencent.gcloud.httpdns.base.report;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Hands each event to the app's log as one "report" line, with its parameters in key order.
 */
public final class ReportManager {
    private static final String TAG = "HttpDNSReport";

    private ReportManager() {
    }

    /**
     * @param type  the report channel
     * @param level the event's priority on that channel
     */
    public static void report(int type, int level, String eventName, Map<String, String> params) {
        Log.i(TAG, "report " + type + "/" + level + " " + eventName + " " + new TreeMap<>(params));
    }
}
