/*
 * Runs a started Android service that listens for every action in
 * HeadsetStatusChangeEventReceiver.HEADPHONE_ACTIONS. onCreate builds the filter, starts a
 * background HandlerThread and registers the receiver on it, and onDestroy unregisters the
 * receiver and quits that thread's looper. The receiver and handler fields live from onCreate to
 * onDestroy. The service refuses binding and returns START_STICKY, so the system may recreate it
 * after killing it.
 */
package com.tencent.tmgp.headphonedetectlib;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

public class HeadsetMonitorService extends Service {
    HeadsetStatusChangeEventReceiver headsetStateReceiver;
    Handler mHandler;

    public HeadsetMonitorService() {
    }

    @Override
    public void onCreate() {
        TMALogger.i("[HeadsetMonitorService.onCreate]");
        headsetStateReceiver = new HeadsetStatusChangeEventReceiver();
        final IntentFilter theFilter = new IntentFilter();
        for (String action : HeadsetStatusChangeEventReceiver.HEADPHONE_ACTIONS) {
            theFilter.addAction(action);
        }

        // Headset broadcasts are handled off the main thread.
        final HandlerThread handlerThread = new HandlerThread("HeadSetDetector", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        // The null permission lets any sender deliver these broadcasts, and passing mHandler as
        // the scheduler makes onReceive run on the HandlerThread.
        registerReceiver(headsetStateReceiver, theFilter, null, mHandler);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public  int onStartCommand(Intent intent, int flags, int startId) {
        TMALogger.i("[HeadsetMonitorService.onStartCommand]");
        return START_STICKY;
    }

    public void onDestroy() {
        TMALogger.i("[HeadsetMonitorService.onDestroy]");
        // Unregistering comes before quitting the looper, so no new broadcast is posted to a
        // handler whose thread has stopped.
        unregisterReceiver(headsetStateReceiver);
        if (null != mHandler) {
            Looper looper = mHandler.getLooper();
            if (null != looper) {
                looper.quit();
            }
            // Clearing the field keeps a later onDestroy from quitting the looper twice.
            mHandler = null;
        }
    }

}
