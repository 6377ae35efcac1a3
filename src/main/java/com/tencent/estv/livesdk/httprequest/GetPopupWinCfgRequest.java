package com.tencent.estv.livesdk.httprequest;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the popup windows that suit this player. It always answers a JSON object; T only lets
 * callers write the diamond.
 */
public class GetPopupWinCfgRequest<T> extends BaseRequest<JsonObject> {
    private final String body;

    public GetPopupWinCfgRequest(int adultType, int adultLimit, String openId) {
        JSONObject object = new JSONObject();
        try {
            object.put("adult_type", adultType);
            object.put("adult_limit", adultLimit);
            object.put("openid", openId == null ? "" : openId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        body = object.toString();
    }

    @Override
    protected String getPath() {
        return "/popup_cfg";
    }

    @Override
    protected String getParams() {
        return body;
    }
}
