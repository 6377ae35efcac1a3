/*
 * Exposes headset detection to callers: it sets the logger level, starts HeadsetMonitorService
 * from a context, and reads the current status from AudioSetStatus.
 */
package com.tencent.tmgp.headphonedetectlib;

import android.content.Context;
import android.content.Intent;

public class HeadSetStatusWrapper {

    public void SetLogLevel(int logLevel) {
        // LogLevel is a static field on TMALogger, so the level is shared process-wide rather than
        // held by this wrapper instance.
        TMALogger.LogLevel = logLevel;
    }

    public void Init(Context pMainActivity) {

        if (null == pMainActivity) {
            TMALogger.e("[HeadSetStatusWrapper.Init]null == pMainActivity");
        }

        TMALogger.i("[HeadSetStatusWrapper.Init]Initing");

        Intent intent = new Intent(pMainActivity, HeadsetMonitorService.class);
        pMainActivity.startService(intent);

        TMALogger.i("[HeadSetStatusWrapper.Init]Init end.");
    }

    public int GetHeadSetStatus() {
        return AudioSetStatus.GetAudioSetStatus();
    }
}
