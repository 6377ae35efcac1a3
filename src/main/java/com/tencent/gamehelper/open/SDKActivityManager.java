/*
 * Keeps a weak reference to the activity most recently created or resumed, updated by the
 * lifecycle callbacks once registered with the application. When that reference is empty or its
 * activity has been collected, Unity's current activity is answered instead.
 */
package com.tencent.gamehelper.open;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

/**
 * Tracks the activity in front. Until an activity is created or resumed after registration, the
 * Unity activity that was running at init is the current one.
 */
public class SDKActivityManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Weak so a finished activity is not kept alive; it starts empty, so lookups answer Unity's
     * activity at first.
     */
    private static WeakReference<Activity> sCurrent = new WeakReference<>(null);

    public static Activity getCurrentActivity() {
        Activity activity = sCurrent.get();
        return activity != null ? activity : UnityPlayer.currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        sCurrent = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sCurrent = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the tracked one, so a newer activity that
        // already took its place stays.
        if (sCurrent.get() == activity) {
            sCurrent = new WeakReference<>(null);
        }
    }
}
