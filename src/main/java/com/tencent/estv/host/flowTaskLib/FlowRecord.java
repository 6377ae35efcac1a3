package com.tencent.estv.host.flowTaskLib;

/**
 * Marks a task whose time the executor logs when it hands on.
 */
public interface FlowRecord {
}
