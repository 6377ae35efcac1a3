package com.tencent.estv.host.flowTaskLib;

/**
 * How a task ends its step: go on to the next task, fail the flow, or end it early with success.
 */
public interface FlowTaskDispatcher<T> {
    void next();

    void error(String msg);

    void interrupt(T data);
}
