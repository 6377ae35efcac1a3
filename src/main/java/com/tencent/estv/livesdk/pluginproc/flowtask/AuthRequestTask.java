/*
 * Runs the auth step of the startup flow and decides whether the flow continues. It sends
 * msdkParam and the user's nickname and avatar, stores the returned AuthBean in InitData.authInfo,
 * and ends the flow if box_switch is off. On success it picks one API host at random for all later
 * BaseRequest calls, records the elapsed time through Track, and moves to the next task. Any
 * request failure ends the flow with an error.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.util.Log;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.google.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.AuthRequest;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.shadow.common.whitelist.AuthBean;

import java.util.Random;

/**
 * auth接口请求
 */
public class AuthRequestTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_AuthReqTask";

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {

        // A refresh token is sent only in debug mode, taken from the local switches; otherwise the
        // empty value is sent.
        String refreshToken = "";
        if (L.DEBUG) {
            refreshToken = data.localSwitch.refreshToken;
        }

        // Captured before the request so that both callbacks can report the elapsed milliseconds.
        final long startTime = System.currentTimeMillis();
        new AuthRequest<>(data.msdkParam, data.initParamBean.nickName, data.initParamBean.avatarUrl, refreshToken)
                .doRequest(new TypeToken<BaseResp<AuthBean>>() {
                }.getType(), new BaseResult<AuthBean>() {

                    @Override
                    public void onResult(AuthBean authBean) {
                        L.d(TAG, "auth接口请求成功");
                        // Stored before the switch check, so later requests carry the auth header
                        // from this point on.
                        data.authInfo = authBean;

                        if (!ESTUtil.getSwitch(authBean, ConfigKey.BOX_SWITCH)) {
                            L.e(TAG, "method init, box_switch is close");
                            dispatcher.error("auth request error: box_switch is closed");
                            return;
                        }

                        // Picks an index in [0, length): with 3 hosts, 0, 1 or 2. The static
                        // HTTP_HOST then serves every later request. A null or empty list leaves
                        // the current host in place.
                        if (authBean.api_ap_list != null && authBean.api_ap_list.length > 0) {
                            final Random random = new Random();
                            int index = random.nextInt(authBean.api_ap_list.length);
                            Log.d(TAG, "onResult, index is " + index + ", length is " + authBean.api_ap_list.length);
                            BaseRequest.HTTP_HOST = authBean.api_ap_list[index];
                        }
                        // A code of "0" marks success in the tracking event.
                        Track.getInstance().event("box_tv_auth", Track.getInstance().buildAdditionParamsMap(String.valueOf(0), String.valueOf(System.currentTimeMillis() - startTime), ""));

                        dispatcher.next();
                    }

                    @Override
                    public void onError(int code, String message) {
                        L.e(TAG, "auth请求失败:" + code);
                        Track.getInstance().event("box_tv_auth", Track.getInstance().buildAdditionParamsMap(String.valueOf(code),
                                String.valueOf(System.currentTimeMillis() - startTime), message, InitData.getInstance().initParamBean.openId, String.valueOf(startTime)));
                        // Unlike the popup step, a failed auth is fatal and stops the flow.
                        dispatcher.error("auth request error");
                    }
                });
    }
}
