package com.tencent.estv.livesdk.utils;

import android.text.TextUtils;

import com.tencent.estv.livesdk.Environment;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.pluginproc.InitData;

public class ESTPluginTool {
    /**
     * Picks the environment and the backend address: with local Debug on, the envId and serverHost
     * of local_switch; otherwise RELEASE and the address that auth hands out later. Returns the
     * environment id.
     */
    public static int initHttpEnv(InitData initData) {
        Environment env = Environment.RELEASE;
        if (initData.localSwitch != null && initData.localSwitch.Debug) {
            env = Environment.getEnv(initData.localSwitch.envId);
            if (!TextUtils.isEmpty(initData.localSwitch.serverHost)) {
                BaseRequest.HTTP_HOST = initData.localSwitch.serverHost;
            }
        }
        return env.id;
    }
}
