package com.tencent.tmgp;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/** Reads what the app sent to the Unity stand-in. */
public final class UnityMessages {
    private UnityMessages() {
    }

    public static void clear() {
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    /** The arguments sent to object.method, oldest first. */
    public static List<String> args(String object, String method) {
        List<String> result = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[0].equals(object) && message[1].equals(method)) {
                    result.add(message[2]);
                }
            }
        }
        return result;
    }
}
