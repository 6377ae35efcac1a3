/*
 * Does one-time, per-process setup before the plugin runtime is used. It sets a WebView data
 * directory suffix and the Android logger factory for the shadow core. When should_recovery_switch
 * is on, it also runs a runtime recovery in the plugin process. The static initialized flag makes
 * every later run, from any instance, skip straight to next().
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.host.utils.AndroidLogLoggerFactory;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.shadow.core.common.LoggerFactory;
import com.tencent.estv.shadow.dynamic.host.DynamicRuntime;

public class ShadowPrepareTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_ShadowPrepareTask";
    private Context mContext;

    public ShadowPrepareTask(Context context) {
        mContext = context;
    }

    /**
     * Set only after all steps succeed, so a run that failed is repeated in full the next time.
     */
    private static boolean initialized = false;

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> dispatcher) {
        if (initialized) {
            dispatcher.next();
            return;
        }
        final long startTime = System.currentTimeMillis();
        try {
            // Called first: WebView.setDataDirectorySuffix throws IllegalStateException once a
            // WebView has been used in the process, and that would land in the catch below.
            setWebViewDataDirectorySuffix();


            LoggerFactory.setILoggerFactory(new AndroidLogLoggerFactory());


            if (ESTUtil.getSwitch(initData.authInfo,
                    "should_recovery_switch")) {
                L.d(TAG, "should check recovery");
                checkRecoveryRuntime(mContext);
            }

            initialized = true;

            Track.getInstance().event("box_tv_shadow_prepare", Track.getInstance().buildAdditionParamsMap("0", "" + (System.currentTimeMillis() - startTime), ""));
            dispatcher.next();
        } catch (Exception e) {
            e.printStackTrace();
            Track.getInstance().event("box_tv_shadow_prepare", Track.getInstance().buildAdditionParamsMap("-1", "" + (System.currentTimeMillis() - startTime), e.getMessage()));
            dispatcher.error("shadow prepare error");
        }
    }

    public static void checkRecoveryRuntime(Context context) {
        // Recovery runs only in the process whose name ends with ":estPlugin"; other processes
        // return without doing anything.
        if (isProcess(context, ":estPlugin")) {
            DynamicRuntime.recoveryRuntime(context);
        }
    }

    /**
     * Looks for this pid among the running processes. If it is not listed, the name stays "" and
     * the check returns false.
     */
    private static boolean isProcess(Context context, String subProcess) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String processName = "";
        for (ActivityManager.RunningAppProcessInfo proInfo : activityManager.getRunningAppProcesses()) {
            if (proInfo.pid == android.os.Process.myPid()) {
                processName = proInfo.processName;
                break;
            }
        }
        return processName.endsWith(subProcess);
    }


    private static void setWebViewDataDirectorySuffix() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // Suffixing with the process name gives each process its own WebView data directory. Below
        // API 28 the method returns above because this call is not available there.
        WebView.setDataDirectorySuffix(Application.getProcessName());
    }

}
