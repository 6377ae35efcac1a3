package com.tencent.estv.host.flowTaskLib;

/**
 * One step of a flow. process ends, now or later from a callback, with exactly one of the
 * dispatcher's next, error or interrupt.
 */
public abstract class FlowTask<T> {
    public abstract void process(T data, FlowTaskDispatcher<T> dispatcher);
}
