package com.tencent.estv.livesdk.httprequest;

import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.shadow.common.whitelist.AuthBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the player in and asks for the values of every ConfigKey.collection key. It always
 * answers an AuthBean; T only lets callers write the diamond.
 */
public class AuthRequest<T> extends BaseRequest<AuthBean> {
    private final String body;

    public AuthRequest(String msdkParam, String nickName, String avatarUrl, String refreshToken) {
        JSONObject object = new JSONObject();
        try {
            object.put("msdk_param", msdkParam == null ? "" : msdkParam);
            object.put("nick_name", nickName == null ? "" : nickName);
            object.put("avatar_url", avatarUrl == null ? "" : avatarUrl);
            object.put("refresh_token", refreshToken == null ? "" : refreshToken);
            object.put("cfg_keys", ConfigKey.collection);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        body = object.toString();
    }

    @Override
    protected String getPath() {
        return "/auth";
    }

    @Override
    protected String getParams() {
        return body;
    }
}
