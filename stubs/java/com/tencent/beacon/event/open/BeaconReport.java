// Stand-in for the Beacon analytics SDK: logs each event and keeps it so a run can read them.
// The device has no OAID provider here, so getOAID answers null.
package com.tencent.beacon.event.open;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BeaconReport {
    private static final BeaconReport INSTANCE = new BeaconReport();

    /** Each event as "code params", in order. */
    public final List<String> events = new ArrayList<>();

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public String getOAID() {
        return null;
    }

    public synchronized void report(String eventCode, Map<String, String> params) {
        Log.i("Beacon", "event " + eventCode + " " + params);
        events.add(eventCode + " " + params);
    }
}
