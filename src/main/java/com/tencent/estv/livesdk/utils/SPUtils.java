package com.tencent.estv.livesdk.utils;

import android.content.Context;

/**
 * Values the plug-in keeps in the SDK's shared preferences.
 */
public class SPUtils {
    public static final String SP_NAME = "estv_sp";
    public static final String KEY_ADULT_LIMIT = "adult_limit";

    /** The minor's watch limit the plug-in stored, 0 when none. */
    public static int SPGetAdultLimit(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(KEY_ADULT_LIMIT, 0);
    }
}
