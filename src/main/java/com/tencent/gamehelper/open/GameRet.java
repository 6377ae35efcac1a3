package com.tencent.gamehelper.open;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result sent back to Unity: code 0 for success, the SDK's negative code otherwise.
 */
public class GameRet {
    private final int code;
    private final String msg;

    public GameRet(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("msg", msg == null ? "" : msg);
        } catch (JSONException e) {
            CampLog.e(CampOpenAPI.TAG, "GameRet toJson error", e);
        }
        return object.toString();
    }
}
