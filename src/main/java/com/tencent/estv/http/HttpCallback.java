package com.tencent.estv.http;

public interface HttpCallback {
    /** The body of a 200 answer. */
    void onSuccess(String data);

    /** The HTTP status of another answer, or -1 when no answer came. */
    void onFail(int code, String message);
}
