/*
 * Receives a request's decoded data, or an error code and message.
 */
package com.tencent.estv.livesdk.httprequest;

public interface BaseResult<T> {
    void onResult(T data);

    void onError(int code, String message);
}
