// Stand-in for the plug-in framework's manager: the plug-in cannot run here, so entering checks
// the plug-in zip it is given (a zip holding config.json) and remembers it as loaded.
package com.tencent.estv.host;

import android.content.Context;
import android.os.Bundle;

import com.tencent.estv.host.callback.BaseEnterCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

public class PluginManagerWrap {
    private static PluginManagerWrap instance;
    /** The zip of the last successful entry, null before one. */
    public volatile File loadedZip;

    public static synchronized PluginManagerWrap getInstance(Context context) {
        if (instance == null) {
            instance = new PluginManagerWrap();
        }
        return instance;
    }

    public void enter(Context context, long fromId, Bundle bundle, BaseEnterCallback callback) {
        String path = bundle.getString("PLUGIN_ZIP_PATH");
        String problem = checkZip(path == null ? null : new File(path));
        if (problem != null) {
            callback.onEnterError(problem);
            return;
        }
        loadedZip = new File(path);
        Map<String, Object> loaded = new HashMap<>();
        for (String key : bundle.keySet()) {
            loaded.put(key, bundle.get(key));
        }
        Shadow.record("enter " + fromId + " " + loaded);
        callback.onLoadComplete(loaded);
        callback.onEnterComplete();
    }

    /** Null for a readable zip with config.json, else what is wrong. */
    static String checkZip(File zip) {
        if (zip == null || !zip.isFile()) {
            return "plug-in zip is missing: " + zip;
        }
        try (ZipFile file = new ZipFile(zip)) {
            return file.getEntry("config.json") == null ? "config.json is not in " + zip : null;
        } catch (Exception e) {
            return "plug-in zip is unreadable: " + e.getMessage();
        }
    }
}
