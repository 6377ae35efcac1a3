/*
 * Fetches the popup-window configuration as an optional step of the startup flow. It skips the
 * request when popup_win_switch is exactly "0". Otherwise it sends the adult type, the stored
 * adult limit and the openId. The raw JSON reply goes into InitData.popupWinCfg and a parsed
 * SlugPopupBean goes into slugPopupBean. The flow advances in every case: switch off, success or
 * failure.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.GetPopupWinCfgRequest;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.SPUtils;
import com.tencent.estv.shadow.common.whitelist.SlugPopupBean;

/**
 * 弹窗配置请求任务
 */
public class GetPopupWinRequestTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_GetPopupTask";

    private final Context mContext;

    public GetPopupWinRequestTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {

        // Not declared final but never reassigned, which lets the anonymous callback read it.
        long startTime = System.currentTimeMillis();

        int adultType;

        try {
            // A null or non-numeric adultType throws and falls back to 0; for example "2" gives 2,
            // and "" or "abc" gives 0.
            adultType = Integer.parseInt(InitData.getInstance().initParamBean.adultType);
        } catch (Exception e) {
            adultType = 0;
        }

        // Only an exact "0" closes the popup; a missing config value or any other value lets the
        // request go ahead.
        if (TextUtils.equals("0", ESTUtil.getCfg(data.authInfo, ConfigKey.POPUP_WIN_SWITCH))) { //"popup_win_switch"
            L.d(TAG, "popWindow switch is closed, ignore popWindow request");
            dispatcher.next();
            return;
        }

        new GetPopupWinCfgRequest<>(adultType, SPUtils.SPGetAdultLimit(mContext), InitData.getInstance().initParamBean.openId)
                .doRequest(new TypeToken<BaseResp<JsonObject>>() {
                }.getType(), new BaseResult<JsonObject>() {

                    @Override
                    public void onResult(JsonObject popupWinCfg) {

                        L.d(TAG, "GetPopupWin接口请求成功");
                        // Can be null when the reply has no data, and slugPopupBean is then set to
                        // null as well.
                        data.popupWinCfg = popupWinCfg;
                        // The H5 popup windows come in the same config.
                        data.slugPopupBean = popupWinCfg == null ? null : GsonUtils.fromJson(popupWinCfg.toString(), SlugPopupBean.class);
                        Track.getInstance().event("box_tv_get_popup_window", Track.getInstance().buildAdditionParamsMap(String.valueOf(0),
                                String.valueOf(System.currentTimeMillis() - startTime), ""));

                        dispatcher.next();
                    }

                    @Override
                    public void onError(int code, String message) {
                        L.d(TAG, "GetPopupWin请求失败:" + code);
                        // The tracking event always reports -1 here rather than the actual code,
                        // and only the message is kept.
                        Track.getInstance().event("box_tv_get_popup_window", Track.getInstance().buildAdditionParamsMap(String.valueOf(-1),
                                String.valueOf(System.currentTimeMillis() - startTime), message));

                        // 非必要(不成功也行)
                        dispatcher.next();
                    }
                });
    }
}
