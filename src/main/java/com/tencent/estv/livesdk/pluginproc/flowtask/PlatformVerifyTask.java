/*
 * Gates the flow on the device, checking the Android API level and then the primary CPU ABI. Each
 * failure logs, sends a "-1" event naming the cause and calls error() without running the
 * remaining check. A device that passes both gets a "0" event and next().
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.os.Build;
import android.util.Log;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;

import java.util.ArrayList;
import java.util.List;

public class PlatformVerifyTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_PlatformTask";

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> flowTaskDispatcher) {
        long startTime = System.currentTimeMillis();
        // 检查android版本
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            String msg = "Android版本过低，需要5.0以上";
            Log.e(TAG, msg);
            Track.getInstance().event("box_tv_platform_verify", Track.getInstance().buildAdditionParamsMap("-1", "" + (System.currentTimeMillis() - startTime), "sdk version is too low: " + Build.VERSION.SDK_INT));
            flowTaskDispatcher.error("platform verify error");
            return;
        }
        // 检查ABI支持
        List<String> abiWhiteList = new ArrayList<>();
        abiWhiteList.add("armeabi-v7a");
        abiWhiteList.add("arm64-v8a");
        // Only the primary ABI is checked, by exact string match, so a device whose primary ABI is
        // "x86" or plain "armeabi" fails.
        String abi = Build.CPU_ABI;
        if (!abiWhiteList.contains(abi)) {
            String msg = "CPU支持架构不匹配，需要armeabi-v7a或者arm64-v8a";
            Log.e(TAG, msg);
            Track.getInstance().event("box_tv_platform_verify", Track.getInstance().buildAdditionParamsMap("-1", "" + (System.currentTimeMillis() - startTime), "abi is not supported: "+ Build.CPU_ABI));
            flowTaskDispatcher.error("platform verify error");
            return;
        }
        Log.d(TAG, "PlatformVerify成功: Android版本:" + Build.VERSION.SDK_INT + " ,CPU架构:" + Build.CPU_ABI);
        Track.getInstance().event("box_tv_platform_verify", Track.getInstance().buildAdditionParamsMap("0", "" + (System.currentTimeMillis() - startTime), ""));
        flowTaskDispatcher.next();
    }
}
