package com.tencent.estv.livesdk.pluginproc;

import com.tencent.estv.livesdk.utils.L;

import java.util.Map;

/**
 * The plug-in's and the SDK's way to the game engine.
 */
public class ESTPluginGameCaller {
    private static final String TAG = "livesdk_GameCaller";
    private final ESTGameCallback callback;

    public ESTPluginGameCaller(ESTGameCallback callback) {
        this.callback = callback;
    }

    /** Sends a JSON message to the game engine, with extra values for it or null. */
    public void callGameEngine(String data, Map<String, Object> extra) {
        L.d(TAG, "callGameEngine : " + data);
        callback.callGameEngine(data, extra);
    }

    public void callbackPlugin(String method, int callbackId, String data) {
        L.d(TAG, "callbackPlugin : " + method + ", " + callbackId + ", " + data);
        callback.callbackPlugin(method, callbackId, data);
    }
}
