// Stand-in for the Unity engine's multi-window helper: resizable windows are allowed by the
// application meta-data "unity.allow-resizable-window", and the multi-window mode is remembered
// per activity class between pause and resume.
package com.unity3d.player;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class MultiWindowSupport {
    private static final Map<String, Boolean> savedModes = new HashMap<>();

    public static boolean getAllowResizableWindow(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean("unity.allow-resizable-window", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void saveMultiWindowMode(Activity activity) {
        savedModes.put(activity.getClass().getName(), activity.isInMultiWindowMode());
    }

    public static boolean isMultiWindowModeChangedToTrue(Activity activity) {
        Boolean saved = savedModes.get(activity.getClass().getName());
        return (saved == null || !saved) && activity.isInMultiWindowMode();
    }
}
