/*
 * Loads the plugin zip through PluginManagerWrap.enter, and the flow moves on only from the
 * asynchronous callback. process packs the zip path, a multi-process flag, the plugin part key and
 * the oat-deletion flag from shouldDeleteOat into a Bundle. onEnterComplete sends a "0" event and
 * calls next(). onEnterError sends a "-1" event with the message and calls error().
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.PluginManagerWrap;
import com.tencent.estv.host.callback.BaseEnterCallback;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.L;

import java.util.Map;

public class ShadowPreloadTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_PreloadTask";
    private final Context context;

    public ShadowPreloadTask(Context context) {
        this.context = context;
    }

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> dispatcher) {
        L.d(TAG, "shadow preload start");
        // Declared final so the callbacks can read it when they fire later.
        final long startTime = System.currentTimeMillis();
        // A null pluginZipFile throws here, and process has no catch, so the exception leaves the
        // task.
        String pluginZipFilePath = initData.pluginZipFile.getAbsolutePath();
        Bundle bundle = new Bundle();
        bundle.putString("PLUGIN_ZIP_PATH", pluginZipFilePath);
        // The flag is inverted: isSameProcess true requests single-process loading.
        bundle.putBoolean("KEY_MULTI_PROCESS", !initData.localSwitch.isSameProcess);
        bundle.putString("KEY_PLUGIN_PART_KEY", "shadow-app");
        bundle.putBoolean("KEY_DELETE_OAT", shouldDeleteOat(initData));
        L.d(TAG, "zip file path: " + pluginZipFilePath);
        PluginManagerWrap.getInstance(context).enter(context,
                1000L, bundle, new BaseEnterCallback() {
                    @Override
                    public void onEnterComplete() {
                        L.d(TAG, "preload finish");
                        Track.getInstance().event("box_tv_loadplugin", Track.getInstance().buildAdditionParamsMap("0", "" + (System.currentTimeMillis() - startTime), ""));
                        dispatcher.next();
                    }

                    @Override
                    public void onLoadComplete(Map<String, Object> params) {

                    }

                    @Override
                    public void onEnterError(String eMessage) {
                        L.d(TAG, "preload fail");
                        Track.getInstance().event("box_tv_loadplugin", Track.getInstance().buildAdditionParamsMap("-1", "" + (System.currentTimeMillis() - startTime), eMessage));
                        dispatcher.error("shadow preload error");
                    }
                });
    }

    /**
     * Returns false only when authInfo is present, huawei_fix_switch is on, the manufacturer is
     * one of the two names checked (in any letter case), and the API level is exactly 31 (S).
     * Every other path returns true, including a null authInfo or an exception. For example, a
     * matching manufacturer on API 31 with the switch on gets false, and the same device on API 32
     * gets true.
     */
    private Boolean shouldDeleteOat(InitData data) {
        try {
            if (data.authInfo != null) {
                //开关关闭不执行
                if (!ESTUtil.getSwitch(data.authInfo, "huawei_fix_switch")) {
                    L.d(TAG, "shouldDeleteOat return, switch is closed");
                    return true;
                    //厂商不匹配不执行
                } else if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER) && !"honor".equalsIgnoreCase(Build.MANUFACTURER)) {
                    L.d(TAG, "shouldDeleteOat return, manufacture is not matched");
                    return true;
                    //非sdk31不执行
                } else if (Build.VERSION.SDK_INT != Build.VERSION_CODES.S) {
                    L.d(TAG, "shouldDeleteOat return, sdk is not matched");
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            L.e(TAG, "shouldDeleteOat error : " + e.getMessage());
            return true;
        }
        return true;
    }
}
