package com.tencent.gamehelper.open;

/**
 * Outcome of an open SDK call; errorCode is negative on failure.
 */
public interface CampCallback {
    void onSuccess();

    void onFail(int errorCode, String errorMsg);
}
