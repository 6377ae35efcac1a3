package com.tencent.estv.livesdk.utils;

import android.content.Context;

import java.io.File;

/**
 * The SDK's files, under files/estv/{sdkAppId-environment}: the stored plug-in and skin and a
 * scratch folder.
 */
public class FilePath {
    public static File DIR_ROOT;
    public static File DIR_TMP;
    public static File FILE_PLUGIN;
    public static File FILE_SKIN;

    public static void init(Context context, String name) {
        DIR_ROOT = new File(new File(context.getFilesDir(), "estv"), name);
        DIR_TMP = new File(DIR_ROOT, "tmp");
        FILE_PLUGIN = new File(DIR_ROOT, "estv-plugin.zip");
        FILE_SKIN = new File(DIR_ROOT, "est.skin");
        DIR_TMP.mkdirs();
    }
}
