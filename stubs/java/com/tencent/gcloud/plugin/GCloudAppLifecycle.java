// Stand-in for the GCloud lifecycle dispatcher: observers are added by class name and each
// lifecycle call is forwarded to the observers that could be loaded, by method name. The named
// GCloud SDK observers are absent here and are logged.
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    /** Class names that were asked for, loaded or not. */
    public final List<String> observerNames = new ArrayList<>();
    /** Each forwarded call, in order. */
    public final List<String> calls = new ArrayList<>();
    private final List<Object> observers = new ArrayList<>();

    public void addObserverByName(String className) {
        observerNames.add(className);
        try {
            observers.add(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            Log.w("GCloud", "lifecycle observer " + className + " is not here");
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        forward("onCreate", activity, savedInstanceState);
    }

    public void onStart() {
        forward("onStart");
    }

    public void onResume() {
        forward("onResume");
    }

    public void onPause() {
        forward("onPause");
    }

    public void onStop() {
        forward("onStop");
    }

    public void onRestart() {
        forward("onRestart");
    }

    public void onDestroy() {
        forward("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        forward("onNewIntent", intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        forward("onActivityResult", requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        forward("onRequestPermissionsResult", requestCode, permissions, grantResults);
    }

    private void forward(String name, Object... args) {
        calls.add(name);
        for (Object observer : observers) {
            for (Method method : observer.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    try {
                        method.invoke(observer, args);
                    } catch (ReflectiveOperationException | IllegalArgumentException e) {
                        Log.e("GCloud", name + " failed in " + observer.getClass().getName(), e);
                    }
                }
            }
        }
    }
}
