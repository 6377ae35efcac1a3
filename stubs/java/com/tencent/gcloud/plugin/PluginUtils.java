// Stand-in for the GCloud plug-in loader: the GCloud native plug-ins are not here, so each library
// that cannot be loaded is logged and the start goes on.
package com.tencent.gcloud.plugin;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PluginUtils {
    /** Each library asked for, in order. */
    public static final List<String> requested = new ArrayList<>();

    public static void loadLibrary(String name) {
        requested.add(name);
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            Log.w("GCloud", "plug-in library " + name + " is not here: " + e.getMessage());
        }
    }
}
