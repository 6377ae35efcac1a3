/*
 * Holds the init state in one volatile int, which InitStarter sets to INITIALIZING and the checks
 * below read.
 */
package com.tencent.estv.livesdk.pluginproc;

/**
 * Where the plug-in's init stands.
 */
public class InitState {
    public static final int UNINITIALIZED = 0;
    public static final int INITIALIZING = 1;
    public static final int INITIALIZED_NATIVE = 2;
    public static final int INITIALIZED_H5 = 3;

    /**
     * Volatile, so a value written on one thread is seen by readers on other threads.
     */
    public static volatile int curState = UNINITIALIZED;

    /** Initialized in either mode. */
    public static boolean isInitialed() {
        return curState == INITIALIZED_NATIVE || curState == INITIALIZED_H5;
    }

    public static boolean isInitialedForNative() {
        return curState == INITIALIZED_NATIVE;
    }
}
