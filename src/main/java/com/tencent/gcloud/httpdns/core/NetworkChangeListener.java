package com.tencent.gcloud.httpdns.core;

/**
 * Told of each connectivity change, with DeviceInfoUtil's name of the network now in use.
 */
public interface NetworkChangeListener {
    void onNetworkChanged(String netType);
}
