package com.tencent.estv.livesdk;

import java.util.Map;

/**
 * The game engine's side: messages for the engine, and answers to the plug-in's calls.
 */
public interface IHostCallback {
    /** A JSON message for the game engine, such as {"type":"3","data":"1"}. */
    void callGameEngine(String data, Map<String, Object> extra);

    /** The answer with callbackId to the plug-in's call of method. */
    void callbackPlugin(String method, int callbackId, String data);
}
