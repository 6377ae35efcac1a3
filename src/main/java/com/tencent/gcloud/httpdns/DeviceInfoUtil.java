/*
 * Maps the active network reported by ConnectivityManager to a short name. It answers NONE when no
 * network is connected, HttpDnsManager's WIFI or CELLULAR for those two types, and UNKNOWN for any
 * other type.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gcloud.httpdns.core.HttpDnsManager;

/**
 * The network in use, by HttpDnsManager's names.
 */
public final class DeviceInfoUtil {
    public static final String NONE = "none";
    public static final String UNKNOWN = "unknown";

    private DeviceInfoUtil() {
    }

    /** HttpDnsManager.WIFI, HttpDnsManager.CELLULAR, UNKNOWN for another network, NONE without one. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as none, and so does a missing
        // connectivity service.
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return HttpDnsManager.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return HttpDnsManager.CELLULAR;
            default:
                return UNKNOWN;
        }
    }
}
