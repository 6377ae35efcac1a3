package com.mediatek.magt;

/**
 * Entry points the game's native SDK calls with a numeric method code.
 */
public interface IMethodCall {
    int CallIntMethod(int methodCode, int[] intParam, long[] longParam);

    void CallVoidMethod(int methodCode, int[] intParam);

    int CallObjectMethod(int methodCode, int[] intParam, Object[] objParam);
}
