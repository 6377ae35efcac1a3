package com.tencent.estv.livesdk.httprequest.bean;

/**
 * The backend's answer: result 0 and the data, or another result with msg.
 */
public class BaseResp<T> {
    public int result;
    public String msg;
    public T data;

    public boolean isSuccessful() {
        return result == 0;
    }
}
