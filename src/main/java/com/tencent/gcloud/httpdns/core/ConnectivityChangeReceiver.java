/*
 * Holds a listener list without duplicates. On each broadcast it receives, it works out the
 * current network name once and hands it to every listener in the order they were added.
 */
package com.tencent.gcloud.httpdns.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.gcloud.httpdns.DeviceInfoUtil;
import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes each connectivity broadcast on to the listeners added to it.
 */
public final class ConnectivityChangeReceiver extends BroadcastReceiver {
    /**
     * Copy-on-write, so a listener added during a broadcast does not disturb the loop in progress.
     */
    private final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(NetworkChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String netType = DeviceInfoUtil.getNetworkType(context);
        DnsLog.i("network changed: %s", netType);
        for (NetworkChangeListener listener : listeners) {
            listener.onNetworkChanged(netType);
        }
    }
}
