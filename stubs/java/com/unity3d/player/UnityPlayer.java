// Stand-in for the Unity engine's player view (the engine is not here): a plain View that tracks
// the current activity and keeps and logs each message the Java side sends to Unity.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends View {
    public static Activity currentActivity;
    /** Every UnitySendMessage as "object/method/argument" parts, in order. */
    public static final List<String[]> messages = new ArrayList<>();
    /** Every call the activity made on a player, in order. */
    public static final List<String> calls = new ArrayList<>();
    private static boolean videoSplash;

    private final IUnityPlayerLifecycleEvents events;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents events) {
        super(context);
        this.events = events;
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        record("create");
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + argument + ")");
        synchronized (messages) {
            messages.add(new String[] {gameObject, method, argument});
        }
    }

    /** The engine's own splash is replaced by the app's video splash. */
    public static void SetVideoSplash() {
        videoSplash = true;
    }

    public void AddSplash() {
        record("AddSplash");
    }

    public void newIntent(Intent intent) {
        record("newIntent");
    }

    public void destroy() {
        record("destroy");
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
        events.onUnityPlayerQuitted();
    }

    public void pause() {
        record("pause");
    }

    public void resume() {
        record("resume");
    }

    public void lowMemory() {
        record("lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        record("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        record("windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        record("injectEvent");
        return true;
    }

    private void record(String call) {
        Log.i("Unity", "UnityPlayer." + call + (videoSplash ? " (video splash)" : ""));
        synchronized (calls) {
            calls.add(call);
        }
    }
}
