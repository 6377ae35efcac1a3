package com.tencent.estv.host.flowTaskLib;

/**
 * End of a flow: onResult when every task went on or one interrupted it, onError when one failed.
 */
public interface FlowTaskResult<T> {
    void onResult(T data);

    void onError(String msg);
}
