/*
 * Builds, signs and sends one typed HTTP call, then routes the parsed reply to a caller's
 * BaseResult. doRequest joins the shared HTTP_HOST with the subclass path and appends common query
 * parameters read from the InitData singleton. It writes the signing headers into mHeaders and
 * hands everything to HttpClient. The reply body is parsed as a BaseResp of the given Type.
 * InitData.initParamBean must be set before any request, because addCommParams reads it without a
 * null check.
 */
package com.tencent.estv.livesdk.httprequest;

import android.net.Uri;
import android.os.Build;

import com.tencent.estv.http.HttpCallback;
import com.tencent.estv.http.HttpClient;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.TGASHA256EncryptUtil;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> {

    /**
     * Shared by every subclass; AuthRequestTask replaces it with one randomly chosen entry of the
     * auth reply's api_ap_list, so later requests go to that host.
     */
    public static String HTTP_HOST = "";
    /**
     * Static and shared by all request types: each addCommParams call sends the current value and
     * then increments it, so the first request carries seq=1 and the next seq=2.
     */
    public static int REQUEST_SEQ = 1;

    protected final Map<String, String> mHeaders = new HashMap<>();

    protected abstract String getPath();

    /**
     * Called twice per request, once for the token and once as the body sent, so it must return
     * the same string both times or the token will not match the body.
     */
    protected abstract String getParams();

    public void doRequest(final Type type, final BaseResult<T> result) {
        String url = HTTP_HOST + getPath();
        // Must run before getHeader() is evaluated on the next line, since addCommParams is what
        // writes the token headers into mHeaders.
        url = addCommParams(url);
        HttpClient.getInstance().doRequest(url, getParams(), getHeader(), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Unchecked cast: type must describe BaseResp<T>, for example new
                    // TypeToken<BaseResp<AuthBean>>(){}.getType().
                    final BaseResp<T> resp = (BaseResp<T>) GsonUtils.fromJson(data, type);
                    // A body that parses to null is reported as code -1, with the raw data in the
                    // message.
                    if (resp == null) {
                        result.onError(-1, "响应解析出错 data: " + data + ", resp: null");
                        return;
                    }

                    if (resp.isSuccessful()) {
                        result.onResult(resp.data);
                    } else {
                        // Server-side failure: the code comes from resp.result and the message is
                        // left empty.
                        result.onError(resp.result, "");
                    }

                } catch (Exception e) {
                    // The try also covers onResult, so an exception thrown by the caller's success
                    // handler lands here and onError is called as well.
                    e.printStackTrace();
                    result.onError(-1, "响应解析出错" + e.getMessage());
                }
            }

            @Override
            public void onFail(int code, String message) {
                result.onError(code, message);
            }
        });
    }

    public Map<String, String> getHeader() {
        return mHeaders;
    }

    /**
     * 请求URL添加公共参数，并写入鉴权请求头
     *
     * @param url 基础URL
     */
    private String addCommParams(String url) {
        // The query starts with "?", so getPath() must not already contain a query string.
        final StringBuilder commParamsBuilder = new StringBuilder();
        commParamsBuilder.append("?");

        final InitParamBean initParamBean = InitData.getInstance().initParamBean;

        // sdk_appid=xxx
        commParamsBuilder.append("sdk_appid=").append(initParamBean.sdkAppId);
        // &client_type=1
        commParamsBuilder.append("&").append("client_type=").append(1);
        // &app_type=0
        commParamsBuilder.append("&").append("app_type=").append(0);
        // &client_ver=xxx
        commParamsBuilder.append("&").append("client_ver=").append(getClient());
        // &seq=xxx
        commParamsBuilder.append("&").append("seq=").append(REQUEST_SEQ++);
        // &userid=xxx
        commParamsBuilder.append("&").append("userid=").append(initParamBean.gameUid);
        // &openid=xxx
        commParamsBuilder.append("&").append("openid=").append(initParamBean.openId);
        // &model=xxx
        commParamsBuilder.append("&").append("model=").append(Uri.encode(initParamBean.model));
        // &os_ver=xxx
        commParamsBuilder.append("&").append("os_ver=").append(Build.VERSION.SDK_INT);
        // &area=xxx
        commParamsBuilder.append("&").append("area=").append(initParamBean.areaId);
        // &partition=xxx
        commParamsBuilder.append("&").append("partition=").append(initParamBean.partition);
        // &platid=1
        commParamsBuilder.append("&").append("platid=").append("1");
        // &account_type
        commParamsBuilder.append("&").append("account_type=").append(initParamBean.accountType);

        // authInfo is only present once the auth step has succeeded, so the auth request itself
        // goes out without this header.
        if (InitData.getInstance().authInfo != null) {
            mHeaders.put("X-ESTV-AuthToken", InitData.getInstance().authInfo.auth_token);
        }
        // The signature covers the path, the exact query text including the leading "?", the body
        // and the secret key, so the string appended below must stay byte-for-byte the same.
        String token = TGASHA256EncryptUtil.getToken(getPath(), commParamsBuilder.toString(), getParams(), initParamBean.secretKey);
        mHeaders.put("X-ESTV-Token", token);

        url += commParamsBuilder.toString();

        return url;
    }

    /**
     * Supplies client_ver: pluginVersion stays 0 until a plugin task sets it, and in that case a
     * fixed version string is sent instead.
     */
    private String getClient() {

        if (InitData.getInstance().pluginVersion == 0) {
            // 没有插件版本异常问题，只能强行赋一个值了
            return "10190850008";
        }

        return String.valueOf(InitData.getInstance().pluginVersion);
    }
}
