/*
 * Forwards engine messages and plug-in answers to the host's IHostCallback, and does nothing when
 * no host was given.
 */
package com.tencent.estv.livesdk.pluginproc;

import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.utils.L;

import java.util.Map;

/**
 * Hands calls to the host's callback; a host that throws is logged, not passed on.
 */
public class ESTGameCallback {
    private static final String TAG = "livesdk_GameCallback";
    private final IHostCallback hostCallback;

    public ESTGameCallback(IHostCallback hostCallback) {
        this.hostCallback = hostCallback;
    }

    public void callGameEngine(String data, Map<String, Object> extra) {
        if (hostCallback == null) {
            return;
        }
        // Only RuntimeExceptions are caught, so a host's unchecked exception is logged here
        // instead of unwinding into the SDK code that called in.
        try {
            hostCallback.callGameEngine(data, extra);
        } catch (RuntimeException e) {
            L.e(TAG, "callGameEngine error : " + e);
        }
    }

    public void callbackPlugin(String method, int callbackId, String data) {
        if (hostCallback == null) {
            return;
        }
        try {
            hostCallback.callbackPlugin(method, callbackId, data);
        } catch (RuntimeException e) {
            L.e(TAG, "callbackPlugin error : " + e);
        }
    }
}
