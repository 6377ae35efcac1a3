// Stand-in for the analytics SDK: logs each event with its parameters and keeps it, as
// "name {params}", so a run can read them. Nothing is sent anywhere.
package com.tencent.box.trackLite;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Track {
    private static final Track INSTANCE = new Track();

    public final List<String> events = new ArrayList<>();
    private ContentProvider contentProvider;
    private boolean debug;

    public static Track getInstance() {
        return INSTANCE;
    }

    public Track setIsDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public Track setContentProvider(ContentProvider contentProvider) {
        this.contentProvider = contentProvider;
        return this;
    }

    public void init(Context context) {
        Log.i("Track", "init for " + context.getPackageName() + (debug ? " (debug)" : ""));
    }

    /** code, cost in ms and message, then any further values as extra1, extra2... */
    public Map<String, String> buildAdditionParamsMap(String code, String cost, String msg, String... extra) {
        Map<String, String> params = new TreeMap<>();
        params.put("code", code);
        params.put("cost", cost);
        params.put("msg", msg);
        for (int i = 0; i < extra.length; i++) {
            params.put("extra" + (i + 1), extra[i]);
        }
        return params;
    }

    public synchronized void event(String name, Map<String, String> params) {
        Map<String, String> all = new TreeMap<>(params);
        if (contentProvider != null && contentProvider.provider != null) {
            all.putAll(contentProvider.provider.getParams());
        }
        Log.i("Track", name + " " + all);
        events.add(name + " " + params);
    }
}
