/*
 * Readies shared state for the remaining tasks. Debug overrides are copied into the init
 * parameters, the HTTP environment id is chosen, local file paths are set up under a per-app,
 * per-environment key, and the Track SDK is configured. The steps run in that order because later
 * ones read values the earlier ones set, such as the overridden sdkAppId and the envId. Any
 * exception goes to the catch, which sends a "-1" event and calls error() instead of next().
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.box.trackLite.ContentProvider;
import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.Environment;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.report.BoxParamProvider;
import com.tencent.estv.livesdk.utils.ESTPluginTool;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;
import com.tencent.estv.shadow.common.whitelist.LocalSwitchBean;

public class PrepareTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_PrepareTask";
    private final Context context;

    public PrepareTask(Context context) {
        this.context = context;
    }

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> flowTaskDispatcher) {
        long startTime = System.currentTimeMillis();
        try {
            //参数替换
            localParamReplace(initData.localSwitch, initData.initParamBean);
            //初始化http环境
            initData.envId = ESTPluginTool.initHttpEnv(initData);
            //初始化本地文件路径
            FilePath.init(context, initData.initParamBean.sdkAppId + "-" + Environment.getEnv(initData.envId).name());
            //trackSdk 初始化
            initTrackSDK(initData);

            Track.getInstance().event("box_tv_prepare", Track.getInstance().buildAdditionParamsMap("0", "" + (System.currentTimeMillis() - startTime), ""));
            flowTaskDispatcher.next();
        } catch (Exception e) {
            Track.getInstance().event("box_tv_prepare", Track.getInstance().buildAdditionParamsMap("-1", "" + (System.currentTimeMillis() - startTime), e.getMessage()));
            flowTaskDispatcher.error("prepare error");
            e.printStackTrace();
        }
    }

    /**
     * Applies overrides only when localSwitch.Debug is set. Each field is replaced only by a
     * non-empty value, so a null or "" override keeps what the host passed. A null localSwitch
     * throws, and process's catch handles it.
     */
    private void localParamReplace(LocalSwitchBean localSwitch, InitParamBean initParamBean) {
        if (localSwitch.Debug) {
            if (!TextUtils.isEmpty(localSwitch.customOpenid)) {
                initParamBean.openId = localSwitch.customOpenid;
            }
            if (!TextUtils.isEmpty(localSwitch.customUid)) {
                initParamBean.gameUid = localSwitch.customUid;
            }
            if (!TextUtils.isEmpty(localSwitch.sdkAppId)) {
                initParamBean.sdkAppId = localSwitch.sdkAppId;
            }
            if (!TextUtils.isEmpty(localSwitch.secretKey)) {
                initParamBean.secretKey = localSwitch.secretKey;
            }
            if (!TextUtils.isEmpty(localSwitch.nickname)) {
                initParamBean.nickName = localSwitch.nickname;
            }
        }
    }


    private void initTrackSDK(InitData initData) {

        String appId = "";
        // accountType "2" selects wxAppId. "1", any other value and null all use appId.
        if (TextUtils.equals("1", initData.initParamBean.accountType)) {
            appId = initData.initParamBean.appId;
        } else if (TextUtils.equals("2", initData.initParamBean.accountType)) {
            appId = initData.initParamBean.wxAppId;
        } else {
            appId = initData.initParamBean.appId;
        }

        ContentProvider build = new ContentProvider.Builder(new BoxParamProvider())
                .setAttaId("YOUR_ATTA_ID")
                .setToken("YOUR_ATTA_TOKEN")
                .setAppID(appId)
                .setAppKey("YOUR_APP_KEY")
                .setAppVersion("10190850008")
                .setOpenID(initData.initParamBean.openId)
                .setUID("")
                .setAccType("openid")
                .setAreaId(initData.initParamBean.areaId)
                .setBusiness("box")
                .setDevice(Build.MANUFACTURER + "#" + initData.initParamBean.model)
                .setBID("")
                .setGameId("")
                .setPartition(initData.initParamBean.partition)
                .setRoleId(initData.initParamBean.gameUid)
                .setSdkAppId(initData.initParamBean.sdkAppId)
                .setRefer("").build();

        // Track debug mode is on only when isDebug is exactly "1". The success event in process is
        // sent after this init call.
        Track.getInstance().setIsDebug(TextUtils.equals(initData.initParamBean.isDebug, "1"))
                .setContentProvider(build)
                .init(context);
    }
}
