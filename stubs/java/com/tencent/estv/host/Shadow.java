// Stand-in for the plug-in framework's entry points: the plug-in's activities and methods cannot
// run here, so each activity start and method call is checked against the plug-in zip and
// recorded, with its extras, for a run to read.
package com.tencent.estv.host;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.estv.shadow.dynamic.host.EnterCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Shadow {
    /** Each entry, activity start and method call, in order. */
    public static final List<String> records = new ArrayList<>();

    static synchronized void record(String line) {
        Log.i("Shadow", line);
        records.add(line);
    }

    public static void startActivity(Context context, File pluginZip, String className, Bundle extras) {
        String problem = PluginManagerWrap.checkZip(pluginZip);
        if (problem != null) {
            throw new IllegalArgumentException(problem);
        }
        TreeMap<String, Object> values = new TreeMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                values.put(key, extras.get(key));
            }
        }
        record("startActivity " + className + " " + values + " from " + pluginZip.getName());
    }

    public static void callMethod(Context context, String className, String method, String data, EnterCallback callback) {
        File loaded = PluginManagerWrap.getInstance(context).loadedZip;
        if (loaded == null) {
            callback.onEnterError("plug-in is not loaded");
            return;
        }
        record("callMethod " + className + "." + method + " " + data);
        callback.onEnterComplete();
    }
}
