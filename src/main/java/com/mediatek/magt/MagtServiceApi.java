/*
 * Declares the binder interface of the magt service and the transaction code of each call,
 * numbered upward from IBinder.FIRST_CALL_TRANSACTION. MagtServiceProxy implements it by sending
 * each call under its code with DESCRIPTOR as the interface token, so both the codes and the token
 * must match the service side. Calls that fill out-values take objects the caller has already
 * built.
 */
package com.mediatek.magt;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The device's "magt" performance service. Query and report calls fill the arrays and indexes
 * they are given; init fills SystemInit.featureInst.
 */
public interface MagtServiceApi extends IInterface {
    /**
     * Interface token written first in every request, and also the string whose MD5 keys
     * AesEncryptor.encrypt(int).
     */
    String DESCRIPTOR = "com.mediatek.magt.IMagtService";

    /**
     * Codes are positional: inserting or reordering a call shifts every later code and routes
     * later calls to the wrong service method.
     */
    int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_getProperty = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_setProperty = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_setGameConfigs = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_updateGameConfigs = IBinder.FIRST_CALL_TRANSACTION + 5;
    int TRANSACTION_setThreadLoads = IBinder.FIRST_CALL_TRANSACTION + 6;
    int TRANSACTION_addFlags = IBinder.FIRST_CALL_TRANSACTION + 7;
    int TRANSACTION_removeFlags = IBinder.FIRST_CALL_TRANSACTION + 8;
    int TRANSACTION_bindThread = IBinder.FIRST_CALL_TRANSACTION + 9;
    int TRANSACTION_unbindThread = IBinder.FIRST_CALL_TRANSACTION + 10;
    int TRANSACTION_setTargetFps = IBinder.FIRST_CALL_TRANSACTION + 11;
    int TRANSACTION_setIntParam = IBinder.FIRST_CALL_TRANSACTION + 12;
    int TRANSACTION_setLongParam = IBinder.FIRST_CALL_TRANSACTION + 13;
    int TRANSACTION_setParams = IBinder.FIRST_CALL_TRANSACTION + 14;
    int TRANSACTION_setName = IBinder.FIRST_CALL_TRANSACTION + 15;
    int TRANSACTION_boost = IBinder.FIRST_CALL_TRANSACTION + 16;
    int TRANSACTION_querySystemIndexes = IBinder.FIRST_CALL_TRANSACTION + 17;
    int TRANSACTION_querySystemIndexes64 = IBinder.FIRST_CALL_TRANSACTION + 18;
    int TRANSACTION_setCpuAffinity = IBinder.FIRST_CALL_TRANSACTION + 19;
    int TRANSACTION_setSystemIndex = IBinder.FIRST_CALL_TRANSACTION + 20;
    int TRANSACTION_reportPerf = IBinder.FIRST_CALL_TRANSACTION + 21;

    /** 0 on success. */
    int init(int type, int code, int targetFps, SystemInit init) throws RemoteException;

    /** The service's version code (see MAGTVersion) for the client's code. */
    int getVersion(int code) throws RemoteException;

    int getProperty(int key) throws RemoteException;

    void setProperty(int key, int value) throws RemoteException;

    /**
     * Only the first count configs are sent; a count above configs.length, or a null element below
     * it, throws while the request is built.
     */
    int setGameConfigs(GameConfig[] configs, int count) throws RemoteException;

    int updateGameConfigs(GameConfig[] configs, int count) throws RemoteException;

    /**
     * Same layout as setGameConfigs: the count, then each load in order.
     */
    int setThreadLoads(ThreadLoad[] loads, int count) throws RemoteException;

    int addFlags(int flags) throws RemoteException;

    int removeFlags(int flags) throws RemoteException;

    void bindThread(int tid, int pid) throws RemoteException;

    void unbindThread(int tid, int pid) throws RemoteException;

    int setTargetFps(int tid, int targetFps) throws RemoteException;

    /**
     * The three values go as one int array, which carries its length before them.
     */
    int setIntParam(int key, int param, int value) throws RemoteException;

    /**
     * pid, renderTid, key and param go as one int array, followed by the long value.
     */
    void setLongParam(int pid, int renderTid, int key, int param, long value) throws RemoteException;

    int setParams(int p0, int p1, int p2, int p3, int p4) throws RemoteException;

    int setName(int id, String name) throws RemoteException;

    int boost(int pid, int id, BoostRequest request) throws RemoteException;

    /** Fills out with up to size indexes; returns how many the service holds. */
    int querySystemIndexes(int type, int id, SystemIndex[] out, int size) throws RemoteException;

    /** Fills out with up to size indexes; returns how many the service holds. */
    int querySystemIndexes64(int type, int id, SystemIndex64[] out, int size) throws RemoteException;

    /**
     * The count is sent apart from the cpus array, which carries its own length as well.
     */
    int setCpuAffinity(int count, int[] cpus) throws RemoteException;

    int setSystemIndex(int type, int id, SystemIndex index) throws RemoteException;

    /** Takes the report and fills the five report indexes. */
    int reportPerf(PerfReport report, SystemIndex out0, SystemIndex out1, SystemIndex out2, SystemIndex out3, SystemIndex out4) throws RemoteException;
}
