/*
 * Gives the application's package name straight from the given context, without caching it.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

public final class PackageInfoUtil {
    private PackageInfoUtil() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
