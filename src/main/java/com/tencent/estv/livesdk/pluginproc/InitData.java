/*
 * A single process-wide object that carries startup parameters and results between flow tasks.
 * setParams parses the host's JSON into initParamBean, localSwitch and msdkParam, and switches
 * debug logging on or off. Flow tasks then fill in the plugin, skin, auth and popup fields on the
 * same instance. BaseRequest reads initParamBean, authInfo and pluginVersion from it for every
 * request.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.shadow.common.whitelist.AuthBean;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;
import com.tencent.estv.shadow.common.whitelist.LocalSwitchBean;
import com.tencent.estv.shadow.common.whitelist.SlugPopupBean;
import com.tencent.estv.shadow.common.whitelist.TabConfigBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化数据(回传参数集合)
 */
public class InitData {

    /**
     * JVM class initialization creates INSTANCE once, on the first getInstance() call.
     */
    private static class Holder {
        private static final InitData INSTANCE = new InitData();
    }

    public static InitData getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 初始化回传参数
     */
    public InitParamBean initParamBean;
    /**
     * 是否本地设置直播间(参数设置 DEBUG 模式)
     */
    public LocalSwitchBean localSwitch;

    /**
     * Stays 0 until FetchPluginTask sets it; BaseRequest.getClient sends a fixed value while it is
     * 0.
     */
    public long pluginVersion;
    public File pluginZipFile; // 下载好的插件包
    public File skinFilePath;  // 下载好的skin包
    public long skinVersion;
    public String msdkParam;   // msdk参数

    /**
     * 标记本次任务，是否需要使用H5直播间，true:使用，false：不使用
     */
    public boolean shouldUseH5;
    public boolean shouldSpBroadcasting; // 是否支持SP线路直播

    public TabConfigBean tabConfigBean; // 直播间TAB配置数据
    public String appConfig;            // app_config配置
    public int envId;                   // 环境id
    /**
     * Null until AuthRequestTask succeeds; BaseRequest adds the auth header only when this is
     * non-null.
     */
    public AuthBean authInfo;

    public JsonObject anchorBusList;    // 开播新商业化
    public JsonObject popupWinCfg;      // 弹窗配置
    public SlugPopupBean slugPopupBean;

    /**
     * 是否需要预约的ProduceId集合
     */
    public List<String> produceIdList = new ArrayList<>();

    /**
     * Expects a JSON object with optional "init", "local_switch" and "msdk_param" entries; for
     * example {"msdk_param":"x"} yields default beans and msdkParam "x".
     */
    public void setParams(String params) {

        try {
            JSONObject jsonObject = new JSONObject(params);
            initParamBean = GsonUtils.fromJson(jsonObject.optString("init"), InitParamBean.class);
            localSwitch = GsonUtils.fromJson(jsonObject.optString("local_switch"), LocalSwitchBean.class);
            // A missing entry parses to null and stands for empty settings: no local debug switches.
            if (initParamBean == null) {
                initParamBean = new InitParamBean();
            }
            if (localSwitch == null) {
                localSwitch = new LocalSwitchBean();
            }

            // A non-empty top-level msdk_param wins. Otherwise the value comes from local_switch.
            if (!TextUtils.isEmpty(jsonObject.optString("msdk_param"))) {
                msdkParam = jsonObject.optString("msdk_param");
            } else {
                msdkParam = localSwitch.msdkParam;
            }

            // Debug logging turns on when either localSwitch.Debug is true or isDebug is exactly
            // "1"; an isDebug of "true" does not enable it.
            L.DEBUG = InitData.getInstance().localSwitch.Debug || TextUtils.equals("1", initParamBean.isDebug);

        } catch (JSONException e) {
            // Malformed JSON is only logged: the fields keep whatever values they had before the
            // call.
            e.printStackTrace();
        }
    }
}
