/*
 * Builds the parameter map for each of three open SDK analytics events and hands it to the Beacon
 * report singleton under a fixed event name. Every value goes out as a string, so numbers and
 * flags are turned into text first.
 */
package com.tencent.gamehelper.open;

import com.tencent.beacon.event.open.BeaconReport;

import java.util.HashMap;
import java.util.Map;

/**
 * The open SDK's analytics events, sent through Beacon.
 */
public class Reporter {
    public static final String EVENT_OPEN_CAMP = "camp_open_sdk_open";
    public static final String EVENT_SHARE_START = "camp_open_sdk_share_start";
    public static final String EVENT_SHARE_END = "camp_open_sdk_share_end";

    public static void reportOpenCampEvent(String schema, String scene, int installed) {
        Map<String, String> params = new HashMap<>();
        params.put("schema", schema);
        params.put("scene", scene);
        // The install flag is sent as its decimal text, so 1 becomes "1".
        params.put("install_camp", String.valueOf(installed));
        BeaconReport.getInstance().report(EVENT_OPEN_CAMP, params);
    }

    public static void reportShareStart() {
        BeaconReport.getInstance().report(EVENT_SHARE_START, new HashMap<>());
    }

    public static void reportShareEnd(boolean success, int errorCode) {
        Map<String, String> params = new HashMap<>();
        // Success is sent as "1" or "0", not as "true" or "false".
        params.put("success", success ? "1" : "0");
        params.put("error_code", String.valueOf(errorCode));
        BeaconReport.getInstance().report(EVENT_SHARE_END, params);
    }
}
