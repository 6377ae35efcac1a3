/*
 * Turns numbered method calls, with their int, long and object arguments, into calls on a remote
 * binder service, and keeps that service connected. CallIntMethod and CallObjectMethod each switch
 * on the method code and check argument lengths. They copy caller data into reusable buffers, call
 * the current service, and copy query results back into the caller's arrays. A RemoteException in
 * most cases clears the service and resets the recorded client state. Successful init, config,
 * thread-load, flag and name calls are recorded in a ClientState, and binderDied marks it so
 * method code 2 can re-run init and replay what was recorded.
 */
package com.mediatek.magt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.mediatek.magtlicense.AesEncryptor;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Implements the binder death callback and the numbered-call interface together, so each service
 * it links to reports death back to the same object whose state it replays. Most calls need a
 * bound service: with none they return -6, and -2 is returned for short or inconsistent argument
 * arrays.
 */
final class MAGTService implements IBinder.DeathRecipient, IMethodCall {
    /**
     * Static, so every instance shares it. setDebugMode sets it from bit 0 of the mode, and
     * initClient uses it to decide whether to log init details.
     */
    public static boolean debugEnabled = false;
    /**
     * Static and set from bit 1 of the mode in setDebugMode; for example, mode 3 sets both flags
     * and mode 2 sets only this one.
     */
    public static boolean profileEnabled = false;
    /**
     * Staging buffer for game configs. Callers' pairs or objects are copied into it before
     * sending, and the same array object is then recorded in state, so a later copy overwrites
     * what a replay would send.
     */
    public final ObjectArrayHolder gameConfigs = new ObjectArrayHolder(30, GameConfig.class, GameConfig[].class);
    /**
     * Staging buffer for thread loads, filled by cases 5 and 105 and by the replay in case 2, then
     * sent by syncThreadLoads.
     */
    public final ObjectArrayHolder threadLoads = new ObjectArrayHolder(30, ThreadLoad.class, ThreadLoad[].class);
    /**
     * One int buffer per count, 0 through 30, for the affinity call in case 106. That case rejects
     * counts above 30, so the count can be used directly as the index.
     */
    public final int[][] arrayCache = new int[31][];
    /**
     * The buffer last handed to setCpuAffinity. It is swapped only when the next count has a
     * different length, so repeated calls with the same count reuse it.
     */
    public int[] cachedArray = null;
    /**
     * Record of init parameters and sent data that case 2 replays after the service dies and
     * disconnect clears field by field.
     */
    public final ClientState state;
    /**
     * The service used for every remote call; it is null whenever nothing is bound or after a
     * failure has cleared it.
     */
    public MagtServiceApi service;
    /**
     * The service most recently resolved by connect or case 1. binderDied clears it as well, and
     * setDebugMode copies it into service when the two differ.
     */
    public MagtServiceApi lastService;
    /**
     * Report object that case 8 submits; case 110 submits a report supplied by the caller instead.
     */
    public final PerfReport perfReport;
    /**
     * Buffer handed to querySystemIndexes by cases 6 and 108, and sized to the caller's capacity
     * on each call.
     */
    public final ObjectArrayHolder systemIndexes;
    /**
     * Holds the five output indexes filled by submitReport. initClient ensures at least five slots
     * before the first report.
     */
    public final ObjectArrayHolder reportIndexes;
    /**
     * Buffer for 64-bit index queries in cases 7 and 119.
     */
    public final ObjectArrayHolder systemIndexes64;
    /**
     * Last mode accepted by setDebugMode. initClient only reads the service's debug property while
     * this is still 0.
     */
    public int debugMode = 0;

    static {
        // Runs once, when the class is first initialized, so constructing a MAGTInitProvider
        // happens before any instance of this class exists.
        new MAGTInitProvider();
    }

    /**
     * Used by initClient to fill the calling thread id into the init cache.
     */
    public static native int getThreadId();

    /**
     * Used by initClient to fill the process id. Cases 109, 114 and 118 and disconnect later read
     * that pid back from the cache.
     */
    public static native int getProcessId();

    /**
     * Read at the start of every initClient and passed to setDebugMode.
     */
    public static native int nativeGetDebugMode();

    /**
     * Called only after a successful init, with the init type and the cache's featureInst value.
     */
    public static native void updateFeatureCode(int type, int fi);

    /**
     * The query and report buffers start at 100 entries, the config and thread-load buffers at 30.
     */
    public MAGTService() {
        super();
        this.state = new ClientState();
        this.perfReport = new PerfReport();
        this.systemIndexes = new ObjectArrayHolder(100, SystemIndex.class, SystemIndex[].class);
        this.reportIndexes = new ObjectArrayHolder(100, SystemIndex.class, SystemIndex[].class);
        this.systemIndexes64 = new ObjectArrayHolder(100, SystemIndex64.class, SystemIndex64[].class);
    }

    @Override
    public final int CallIntMethod(int methodCode, int[] int_param, long[] long_param) {
        switch (methodCode) {
            case 2: {
                // Re-initializes and replays the recorded state once the service has died
                ClientState clientState = this.state;
                // The replay branch runs only after binderDied has marked the state. Without a
                // recorded death the case just reports whether a live client is recorded: 0, or
                // -6.
                if (clientState.serviceDied) {
                    if (!clientState.active) {
                        return -6;
                    }
                    MAGTService owner = clientState.owner;
                    if (owner == null) {
                        return -6;
                    }
                    try {
                        SystemInit initInfo = clientState.initInfo;
                        // Re-runs init with the recorded type, code, target fps, render tid and
                        // license bytes. initClient reconnects on its own and, on success, clears
                        // serviceDied, so a second case-2 call does not replay again.
                        int result = owner.initClient(clientState.initType, clientState.initCode, clientState.initTargetFps, initInfo.render_tid, initInfo.appLicense);
                        if (result == 0) {
                            // Configs are always resent with setGameConfigs, even if they were
                            // last sent through updateGameConfigs. State keeps only the array and
                            // count, not which call sent them.
                            if (clientState.configsPending) {
                                result = clientState.owner.service.setGameConfigs(clientState.gameConfigArray, clientState.gameConfigCount);
                            }
                            if (result == 0) {
                                // Thread loads come either from the recorded array or, when none
                                // is recorded, from the map. The map path copies each value into
                                // the staging buffer in the map's iteration order and sends it
                                // through syncThreadLoads, which records it again.
                                if (clientState.threadLoadsPending) {
                                    ThreadLoad[] loads = clientState.threadLoadArray;
                                    if (loads != null) {
                                        result = clientState.owner.service.setThreadLoads(loads, clientState.threadLoadCount);
                                    } else {
                                        int size = clientState.threadLoadMap.size();
                                        // The buffer must hold one slot per map entry before the
                                        // copy loop writes them by index.
                                        clientState.owner.threadLoads.ensureCapacity(size);
                                        int slot = 0;
                                        for (ThreadLoad load : clientState.threadLoadMap.values()) {
                                            ThreadLoad target = (ThreadLoad) clientState.owner.threadLoads.get(slot++);
                                            target.tid = load.tid;
                                            target.priority = load.priority;
                                            target.tidGroup = load.tidGroup;
                                        }
                                        result = clientState.owner.syncThreadLoads(size);
                                    }
                                }
                                // Flags are replayed only when flagsEnabled is set, which only an
                                // addFlags call with 0 does. Bits added by non-zero calls are not
                                // resent unless such a call came first.
                                if (result == 0 && clientState.flagsEnabled) {
                                    MAGTService client = clientState.owner;
                                    int flags = clientState.flags;
                                    MagtServiceApi api = client.service;
                                    if (api != null) {
                                        try {
                                            // The reply from addFlags is not used, so the case
                                            // returns the 0 that allowed this block to run.
                                            // Updating ownerState mirrors case 112: recorded flags
                                            // 0x5 ORed with themselves stay 0x5.
                                            api.addFlags(flags);
                                            ClientState ownerState = client.state;
                                            if (flags == 0) {
                                                ownerState.flagsEnabled = true;
                                                ownerState.flags = 0;
                                            } else {
                                                ownerState.flags = flags | ownerState.flags;
                                            }
                                        }
                                        catch (RemoteException remoteException) {
                                            // A failure here clears the service and resets the
                                            // state, but the case still returns the earlier 0.
                                            client.service = null;
                                            client.state.reset();
                                            remoteException.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        return result;
                    }
                    catch (RemoteException remoteException) {
                        remoteException.printStackTrace();
                        return -6;
                    }
                }
                // No death recorded: 0 only if a client is active and has an owner.
                if (!clientState.active || clientState.owner == null) {
                    return -6;
                }
                return 0;
            }
            // Passes the mode to setDebugMode, which returns -6 while no service is bound and
            // otherwise returns the mode itself.
            case 9:
                if (int_param.length < 1) {
                    return -2;
                }
                return this.setDebugMode(int_param[0]);
            // Connects lazily if needed, then returns whatever getVersion reports for the code,
            // positive or not. It returns 0 when no service can be reached or the call fails.
            case 10: {
                if (int_param.length < 1) {
                    return -2;
                }
                int code = int_param[0];
                if (this.service == null) {
                    this.connect();
                }
                int version = 0;
                if (this.service != null) {
                    try {
                        int serviceVersion = this.service.getVersion(code);
                        if (serviceVersion > 0) {
                            // FromCode is invoked only for positive codes, and the value returned
                            // by getVersion is returned unchanged either way.
                            MAGTVersion.FromCode(serviceVersion);
                        }
                        version = serviceVersion;
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return version;
            }
            // Unbinds the given tid and clears the connection and recorded state; it returns 0
            // whether or not a service was bound.
            case 102:
                if (int_param.length < 1) {
                    return -2;
                }
                this.disconnect(int_param[0]);
                return 0;
            // Reads the pid from MAGTInitProvider.initCache, so the cache must already exist,
            // which initClient ensures. It returns 0 even when no service is bound or the call
            // fails.
            case 109: {
                if (int_param.length < 1) {
                    return -2;
                }
                int tid = int_param[0];
                if (this.service != null) {
                    try {
                        this.service.bindThread(tid, MAGTInitProvider.initCache.pid);
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return 0;
            }
            // Logs at error level on every call, then returns the service's result, or -6 when no
            // service is bound or the call fails.
            case 120: {
                if (int_param.length < 2) {
                    return -2;
                }
                int tid = int_param[0];
                int targetFps = int_param[1];
                Log.e("MAGTServiceClient", "setTargetFPS tid = " + tid + " targetPFS = " + targetFps);
                int result = -6;
                if (this.service != null) {
                    try {
                        result = this.service.setTargetFps(tid, targetFps);
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return result;
            }
            // Forwards three ints unchanged and returns the service's reply, or -6.
            case 111: {
                if (int_param.length < 3) {
                    return -2;
                }
                int first = int_param[0];
                int second = int_param[1];
                int third = int_param[2];
                int result = -6;
                if (this.service != null) {
                    try {
                        result = this.service.setIntParam(first, second, third);
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return result;
            }
            // An argument of 0 turns flagsEnabled on and clears the recorded bits; any other value
            // is ORed in. For example, recorded 0b0101 plus 0b0010 gives 0b0111. State changes
            // only after the remote call returns normally.
            case 112: {
                if (int_param.length < 1) {
                    return -2;
                }
                int flags = int_param[0];
                int result = -6;
                if (this.service != null) {
                    try {
                        int added = this.service.addFlags(flags);
                        if (flags == 0) {
                            this.state.flagsEnabled = true;
                            this.state.flags = 0;
                        } else {
                            this.state.flags = flags | this.state.flags;
                        }
                        result = added;
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return result;
            }
            // An argument of 0 turns flagsEnabled off and clears the recorded bits; otherwise
            // those bits are cleared. For example, 0b0111 with 0b0010 removed gives 0b0101.
            case 113: {
                if (int_param.length < 1) {
                    return -2;
                }
                int flags = int_param[0];
                int result = -6;
                if (this.service != null) {
                    try {
                        int removed = this.service.removeFlags(flags);
                        if (flags == 0) {
                            this.state.flagsEnabled = false;
                            this.state.flags = 0;
                        } else {
                            this.state.flags = ~flags & this.state.flags;
                        }
                        result = removed;
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return result;
            }
            // Needs two ints and one long. The pid and render tid come from the init cache, and
            // the case returns 0 regardless of the service's outcome.
            case 114: {
                if (int_param.length < 2 || long_param.length < 1) {
                    return -2;
                }
                int key = int_param[0];
                int param = int_param[1];
                long value = long_param[0];
                if (this.service != null) {
                    try {
                        SystemInit initInfo = MAGTInitProvider.initCache;
                        this.service.setLongParam(initInfo.pid, initInfo.render_tid, key, param, value);
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return 0;
            }
            // setProperty has no reply, so success is reported as 0 and any failure as -6.
            case 115: {
                if (int_param.length < 2) {
                    return -2;
                }
                int key = int_param[0];
                int value = int_param[1];
                int result = -6;
                if (this.service != null) {
                    try {
                        this.service.setProperty(key, value);
                        result = 0;
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return result;
            }
            // Returns the property value from the service, or -6 when no service is bound or the
            // call fails.
            case 116: {
                if (int_param.length < 1) {
                    return -2;
                }
                int key = int_param[0];
                int result = -6;
                if (this.service != null) {
                    try {
                        result = this.service.getProperty(key);
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return result;
            }
            // Forwards five ints in order and returns the service's reply, or -6.
            case 117: {
                if (int_param.length < 5) {
                    return -2;
                }
                int first = int_param[0];
                int second = int_param[1];
                int third = int_param[2];
                int fourth = int_param[3];
                int fifth = int_param[4];
                int result = -6;
                if (this.service != null) {
                    try {
                        result = this.service.setParams(first, second, third, fourth, fifth);
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return result;
            }
        }
        return -2;
    }

    /**
     * Every code is ignored; nothing is dispatched through this entry point.
     */
    @Override
    public final void CallVoidMethod(int methodCode, int[] intParam) {
    }

    @Override
    public final int CallObjectMethod(int methodCode, int[] intParam, Object[] objParam) {
        switch (methodCode) {
            // Attaches a service binder. A same-process interface is used directly, and anything
            // else is wrapped in a proxy. lastService always takes the new value, even null.
            case 1: {
                if (objParam.length < 1) {
                    return -2;
                }
                IBinder binder = (IBinder) objParam[0];
                MagtServiceApi api = null;
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.mediatek.magt.IMagtService");
                    if (localInterface instanceof MagtServiceApi) {
                        api = (MagtServiceApi) localInterface;
                    } else {
                        api = new MagtServiceProxy(binder);
                    }
                }
                this.lastService = api;
                // The service is replaced and a death link added only for a non-null binder that
                // differs from the current service. Sending the same binder twice does not link it
                // twice, and a null binder leaves the current service in place.
                if (this.service != api && binder != null) {
                    this.service = api;
                    try {
                        binder.linkToDeath(this, 0);
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                return 0;
            }
            // Runs initClient with four ints and the license bytes; a null objParam[0] takes the
            // no-license path there.
            case 101:
                if (intParam.length >= 4 && objParam.length >= 1) {
                    return this.initClient(intParam[0], intParam[1], intParam[2], intParam[3], (byte[]) objParam[0]);
                }
                return -2;
            // Submits the caller's report, then copies at most count result indexes into
            // outIndexes, clamped to both arrays. For example, count 8, outIndexes of 6 and
            // reportIndexes of 5 gives 5 copies. Null slots get new objects.
            case 110: {
                if (intParam.length < 1 || objParam.length < 2) {
                    return -2;
                }
                PerfReport report = (PerfReport) objParam[0];
                SystemIndex[] outIndexes = (SystemIndex[]) objParam[1];
                int count = intParam[0];
                int result = this.submitReport(report);
                // The copy runs for any non-negative report result and is skipped on failure or
                // when outIndexes is null.
                if (result >= 0 && outIndexes != null) {
                    if (count > outIndexes.length) {
                        count = outIndexes.length;
                    }
                    if (count > ((SystemIndex[]) this.reportIndexes.array).length) {
                        count = ((SystemIndex[]) this.reportIndexes.array).length;
                    }
                    for (int idx = 0; idx < count; ++idx) {
                        SystemIndex systemIndex = ((SystemIndex[]) this.reportIndexes.array)[idx];
                        SystemIndex target = outIndexes[idx];
                        if (target == null) {
                            outIndexes[idx] = target = new SystemIndex();
                        }
                        target.indexId = systemIndex.indexId;
                        target.value0 = systemIndex.value0;
                        target.value1 = systemIndex.value1;
                    }
                }
                return result;
            }
            // The name is recorded in state only after setName returns normally, so failed names
            // are not kept for later.
            case 121: {
                if (intParam.length < 1 || objParam.length < 1) {
                    return -2;
                }
                int id = intParam[0];
                String name = (String) objParam[0];
                int result = -6;
                if (this.service != null) {
                    try {
                        int named = this.service.setName(id, name);
                        this.state.names.put(id, name);
                        result = named;
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return result;
            }
            // Sends the boost request with this process's pid from the init cache.
            case 118: {
                if (intParam.length < 1 || objParam.length < 1) {
                    return -2;
                }
                int id = intParam[0];
                BoostRequest request = (BoostRequest) objParam[0];
                int result = -6;
                if (this.service != null) {
                    try {
                        result = this.service.boost(MAGTInitProvider.initCache.pid, id, request);
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return result;
            }
            // Queries 64-bit indexes into the internal buffer and copies them into caller objects.
            // With a service bound but a capacity of 0 or less, no query is made and -2 is
            // returned.
            case 119: {
                if (intParam.length < 3 || objParam.length < 1) {
                    return -2;
                }
                int type = intParam[0];
                int id = intParam[1];
                SystemIndex64[] outIndexes = (SystemIndex64[]) objParam[0];
                int capacity = intParam[2];
                int result = -2;
                if (this.service != null) {
                    if (capacity > 0) {
                        // The size returned by ensureCapacity, not the caller's capacity, is what
                        // the service is told it may fill.
                        int size = this.systemIndexes64.ensureCapacity(capacity);
                        try {
                            result = this.service.querySystemIndexes64(type, id, (SystemIndex64[]) this.systemIndexes64.array, size);
                        }
                        catch (RemoteException remoteException) {
                            this.service = null;
                            this.state.reset();
                            // Unlike most cases, a remote failure here is not printed; it just
                            // becomes -6 after the service is cleared.
                            result = -6;
                        }
                    }
                } else {
                    result = -6;
                }
                // If the service reports more entries than the caller said it can hold, nothing is
                // copied and -4 is returned. For example, capacity 4 against 6 entries gives -4.
                // Zero or negative results are returned unchanged.
                if (result > 0) {
                    if (capacity < result) {
                        return -4;
                    }
                    for (int idx = 0; idx < result; ++idx) {
                        SystemIndex64 systemIndex64 = ((SystemIndex64[]) this.systemIndexes64.array)[idx];
                        SystemIndex64 target = outIndexes[idx];
                        if (target == null) {
                            outIndexes[idx] = target = new SystemIndex64();
                        }
                        target.indexId = systemIndex64.indexId;
                        target.value0 = systemIndex64.value0;
                        target.value1 = systemIndex64.value1;
                    }
                }
                return result;
            }
            // Reads count configs from a flat array of id/value pairs: for example, count 2 with
            // {7, 1, 9, 0} gives configs (7, 1) and (9, 0). The array needs at least 2 × count
            // ints.
            case 3: {
                if (intParam.length < 1 || objParam.length < 1) {
                    return -2;
                }
                int[] pairs = (int[]) objParam[0];
                int count = intParam[0];
                if (pairs.length < count * 2) {
                    return -2;
                }
                // The loop writes into existing buffer elements by index, so the buffer must hold
                // count non-null entries first. The buffer is filled even when no service is
                // bound, in which case -6 follows.
                this.gameConfigs.ensureCapacity(count);
                int pos = 0;
                for (int idx = 0; idx < count; ++idx) {
                    GameConfig gameConfig = ((GameConfig[]) this.gameConfigs.array)[idx];
                    gameConfig.configId = pairs[pos++];
                    gameConfig.value = pairs[pos++];
                }
                if (this.service != null) {
                    // If ensureCapacity left the buffer shorter than count, the send is refused
                    // with -2.
                    if (count > this.gameConfigs.array.length) {
                        return -2;
                    }
                    try {
                        int result = this.service.setGameConfigs((GameConfig[]) this.gameConfigs.array, count);
                        // Recording the array, count and pending flag after a normal return is
                        // what lets case 2 resend these configs after a service death.
                        this.state.gameConfigArray = (GameConfig[]) this.gameConfigs.array;
                        this.state.gameConfigCount = count;
                        this.state.configsPending = true;
                        return result;
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return -6;
            }
            // Same flat-pair input as case 3 but sent with updateGameConfigs. It still sets the
            // same pending state, which case 2 replays with setGameConfigs.
            case 4: {
                if (intParam.length < 1 || objParam.length < 1) {
                    return -2;
                }
                int[] pairs = (int[]) objParam[0];
                int count = intParam[0];
                if (pairs.length < count * 2) {
                    return -2;
                }
                this.gameConfigs.ensureCapacity(count);
                int pos = 0;
                for (int idx = 0; idx < count; ++idx) {
                    GameConfig gameConfig = ((GameConfig[]) this.gameConfigs.array)[idx];
                    gameConfig.configId = pairs[pos++];
                    gameConfig.value = pairs[pos++];
                }
                if (this.service != null) {
                    if (count > this.gameConfigs.array.length) {
                        return -2;
                    }
                    try {
                        int result = this.service.updateGameConfigs((GameConfig[]) this.gameConfigs.array, count);
                        this.state.gameConfigArray = (GameConfig[]) this.gameConfigs.array;
                        this.state.gameConfigCount = count;
                        this.state.configsPending = true;
                        return result;
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return -6;
            }
            // Reads count thread loads from a flat array of triples in the order tid, tidGroup,
            // priority; for example, {101, 2, 5} gives tid 101, group 2, priority 5. The array
            // needs 3 × count ints, and sending and recording happen in syncThreadLoads.
            case 5: {
                if (intParam.length < 1 || objParam.length < 1) {
                    return -2;
                }
                int[] triples = (int[]) objParam[0];
                int count = intParam[0];
                if (triples.length < count * 3) {
                    return -2;
                }
                this.threadLoads.ensureCapacity(count);
                int pos = 0;
                for (int idx = 0; idx < count; ++idx) {
                    ThreadLoad threadLoad = ((ThreadLoad[]) this.threadLoads.array)[idx];
                    threadLoad.tid = triples[pos++];
                    threadLoad.tidGroup = triples[pos++];
                    threadLoad.priority = triples[pos++];
                }
                return this.syncThreadLoads(count);
            }
            // Flat-int version of case 108. Each returned index is written as three ints (id,
            // value0, value1), so out must hold at least 3 × result ints.
            case 6: {
                if (intParam.length < 3 || objParam.length < 1) {
                    return -2;
                }
                int type = intParam[0];
                int id = intParam[1];
                int[] out = (int[]) objParam[0];
                int capacity = intParam[2];
                int result = -2;
                if (this.service != null) {
                    if (capacity > 0) {
                        int size = this.systemIndexes.ensureCapacity(capacity);
                        try {
                            result = this.service.querySystemIndexes(type, id, (SystemIndex[]) this.systemIndexes.array, size);
                        }
                        catch (RemoteException remoteException) {
                            this.service = null;
                            this.state.reset();
                            result = -6;
                        }
                    }
                } else {
                    result = -6;
                }
                // The -4 check compares against the caller's capacity. Results within it are
                // copied three ints at a time from the start of out.
                if (result > 0) {
                    if (capacity < result) {
                        return -4;
                    }
                    int pos = 0;
                    for (int idx = 0; idx < result; ++idx) {
                        SystemIndex systemIndex = ((SystemIndex[]) this.systemIndexes.array)[idx];
                        out[pos++] = systemIndex.indexId;
                        out[pos++] = systemIndex.value0;
                        out[pos++] = systemIndex.value1;
                    }
                }
                return result;
            }
            // Same flow as case 6 for 64-bit indexes, written into a long array as id, value0,
            // value1 triples.
            case 7: {
                if (intParam.length < 3 || objParam.length < 1) {
                    return -2;
                }
                int type = intParam[0];
                int id = intParam[1];
                long[] out = (long[]) objParam[0];
                int capacity = intParam[2];
                int result = -2;
                if (this.service != null) {
                    if (capacity > 0) {
                        int size = this.systemIndexes64.ensureCapacity(capacity);
                        try {
                            result = this.service.querySystemIndexes64(type, id, (SystemIndex64[]) this.systemIndexes64.array, size);
                        }
                        catch (RemoteException remoteException) {
                            this.service = null;
                            this.state.reset();
                            result = -6;
                        }
                    }
                } else {
                    result = -6;
                }
                if (result > 0) {
                    if (capacity < result) {
                        return -4;
                    }
                    int pos = 0;
                    for (int idx = 0; idx < result; ++idx) {
                        SystemIndex64 systemIndex64 = ((SystemIndex64[]) this.systemIndexes64.array)[idx];
                        out[pos++] = systemIndex64.indexId;
                        out[pos++] = systemIndex64.value0;
                        out[pos++] = systemIndex64.value1;
                    }
                }
                return result;
            }
            // Submits this object's own report, then exports it into the caller's int array before
            // checking the result. That export happens even when the submit fails.
            case 8: {
                if (intParam.length < 1 || objParam.length < 2) {
                    return -2;
                }
                int[] exported = (int[]) objParam[0];
                int[] out = (int[]) objParam[1];
                int count = intParam[0];
                int result = this.submitReport(this.perfReport);
                MAGTDataExchange.exporter.ExportData(this.perfReport, 4, exported, 0, 1);
                if (result >= 0 && out != null) {
                    // Each output index takes three ints, so the count is capped at out.length /
                    // 3. For example, out of length 10 allows 3 indexes, and the count is capped
                    // again by the report buffer's length.
                    int maxCount = out.length / 3;
                    SystemIndex[] systemIndexArray = (SystemIndex[]) this.reportIndexes.array;
                    if (count > maxCount) {
                        count = maxCount;
                    }
                    if (count > systemIndexArray.length) {
                        count = systemIndexArray.length;
                    }
                    int pos = 0;
                    for (int idx = 0; idx < count; ++idx) {
                        SystemIndex systemIndex = systemIndexArray[idx];
                        out[pos++] = systemIndex.indexId;
                        out[pos++] = systemIndex.value0;
                        out[pos++] = systemIndex.value1;
                    }
                }
                return result;
            }
            // Object version of case 3. Fields are copied into the staging buffer, so the caller's
            // array is not retained and later changes to it don't affect the recorded state.
            case 103: {
                if (intParam.length < 1 || objParam.length < 1) {
                    return -2;
                }
                GameConfig[] gameConfigArray = (GameConfig[]) objParam[0];
                int count = intParam[0];
                if (gameConfigArray.length < count) {
                    return -2;
                }
                this.gameConfigs.ensureCapacity(count);
                for (int idx = 0; idx < count; ++idx) {
                    GameConfig gameConfig = gameConfigArray[idx];
                    GameConfig target = ((GameConfig[]) this.gameConfigs.array)[idx];
                    target.configId = gameConfig.configId;
                    target.value = gameConfig.value;
                }
                if (this.service != null) {
                    if (count > this.gameConfigs.array.length) {
                        return -2;
                    }
                    try {
                        int result = this.service.setGameConfigs((GameConfig[]) this.gameConfigs.array, count);
                        this.state.gameConfigArray = (GameConfig[]) this.gameConfigs.array;
                        this.state.gameConfigCount = count;
                        this.state.configsPending = true;
                        return result;
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return -6;
            }
            // Object version of case 4, sending with updateGameConfigs and recording state the
            // same way.
            case 104: {
                if (intParam.length < 1 || objParam.length < 1) {
                    return -2;
                }
                GameConfig[] gameConfigArray = (GameConfig[]) objParam[0];
                int count = intParam[0];
                if (gameConfigArray.length < count) {
                    return -2;
                }
                this.gameConfigs.ensureCapacity(count);
                for (int idx = 0; idx < count; ++idx) {
                    GameConfig gameConfig = gameConfigArray[idx];
                    GameConfig target = ((GameConfig[]) this.gameConfigs.array)[idx];
                    target.configId = gameConfig.configId;
                    target.value = gameConfig.value;
                }
                if (this.service != null) {
                    if (count > this.gameConfigs.array.length) {
                        return -2;
                    }
                    try {
                        int result = this.service.updateGameConfigs((GameConfig[]) this.gameConfigs.array, count);
                        this.state.gameConfigArray = (GameConfig[]) this.gameConfigs.array;
                        this.state.gameConfigCount = count;
                        this.state.configsPending = true;
                        return result;
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return -6;
            }
            // Object version of case 5. Each load's tid, group and priority are copied into the
            // staging buffer before syncThreadLoads sends and records them.
            case 105: {
                if (intParam.length < 1 || objParam.length < 1) {
                    return -2;
                }
                ThreadLoad[] threadLoadArray = (ThreadLoad[]) objParam[0];
                int count = intParam[0];
                if (threadLoadArray.length < count) {
                    return -2;
                }
                this.threadLoads.ensureCapacity(count);
                for (int idx = 0; idx < count; ++idx) {
                    ThreadLoad threadLoad = threadLoadArray[idx];
                    ThreadLoad target = ((ThreadLoad[]) this.threadLoads.array)[idx];
                    target.tid = threadLoad.tid;
                    target.tidGroup = threadLoad.tidGroup;
                    target.priority = threadLoad.priority;
                }
                return this.syncThreadLoads(count);
            }
            // The count and values limits are checked only when a service is bound; without one
            // the case returns -6 straight away.
            case 106: {
                if (intParam.length < 1 || objParam.length < 1) {
                    return -2;
                }
                int[] values = (int[]) objParam[0];
                int count = intParam[0];
                if (this.service != null) {
                    if (count > 30 || count > values.length) {
                        return -2;
                    }
                    // The values are copied into a cached buffer whose length equals count, so the
                    // service receives an array of exactly count ints. For example, count 4 uses
                    // arrayCache[4], which is created on first use and reused after.
                    int[] cached = this.cachedArray;
                    if (cached == null || cached.length != count) {
                        int[] buffer = this.arrayCache[count];
                        if (buffer == null) {
                            buffer = new int[count];
                            this.arrayCache[count] = buffer;
                        }
                        this.cachedArray = buffer;
                    }
                    System.arraycopy(values, 0, this.cachedArray, 0, count);
                    try {
                        return this.service.setCpuAffinity(count, this.cachedArray);
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return -6;
            }
            // Sends a single index object unchanged and returns the service's reply, or -6.
            case 107: {
                if (intParam.length < 2 || objParam.length < 1) {
                    return -2;
                }
                int type = intParam[0];
                int id = intParam[1];
                SystemIndex systemIndex = (SystemIndex) objParam[0];
                int result = -6;
                if (this.service != null) {
                    try {
                        result = this.service.setSystemIndex(type, id, systemIndex);
                    }
                    catch (RemoteException remoteException) {
                        this.service = null;
                        this.state.reset();
                        remoteException.printStackTrace();
                    }
                }
                return result;
            }
            // Same flow as case 119 with 32-bit indexes, copying into caller objects and creating
            // any null slots.
            case 108: {
                if (intParam.length < 3 || objParam.length < 1) {
                    return -2;
                }
                int type = intParam[0];
                int id = intParam[1];
                SystemIndex[] outIndexes = (SystemIndex[]) objParam[0];
                int capacity = intParam[2];
                int result = -2;
                if (this.service != null) {
                    if (capacity > 0) {
                        int size = this.systemIndexes.ensureCapacity(capacity);
                        try {
                            result = this.service.querySystemIndexes(type, id, (SystemIndex[]) this.systemIndexes.array, size);
                        }
                        catch (RemoteException remoteException) {
                            this.service = null;
                            this.state.reset();
                            result = -6;
                        }
                    }
                } else {
                    result = -6;
                }
                if (result > 0) {
                    if (capacity < result) {
                        return -4;
                    }
                    for (int idx = 0; idx < result; ++idx) {
                        SystemIndex systemIndex = ((SystemIndex[]) this.systemIndexes.array)[idx];
                        SystemIndex target = outIndexes[idx];
                        if (target == null) {
                            outIndexes[idx] = target = new SystemIndex();
                        }
                        target.indexId = systemIndex.indexId;
                        target.value0 = systemIndex.value0;
                        target.value1 = systemIndex.value1;
                    }
                }
                return result;
            }
        }
        return -2;
    }

    /**
     * Sends the first count entries of the thread-load buffer and, after a normal return, records
     * them in state for replay. Cases 5 and 105 and the replay in case 2 all end here, so they
     * share this -6 / -2 handling.
     */
    public final int syncThreadLoads(int count) {
        MagtServiceApi api = this.service;
        if (api == null) {
            return -6;
        }
        Object[] loads = this.threadLoads.array;
        if (count > loads.length) {
            return -2;
        }
        try {
            int result = api.setThreadLoads((ThreadLoad[]) loads, count);
            this.state.rememberThreadLoads((ThreadLoad[]) this.threadLoads.array, count);
            return result;
        }
        catch (RemoteException remoteException) {
            this.service = null;
            this.state.reset();
            remoteException.printStackTrace();
            return -6;
        }
    }

    /**
     * The service fills the first five report-index slots as outputs, which cases 8 and 110 then
     * copy out. The buffer needs at least five elements, which initClient ensures.
     */
    public final int submitReport(PerfReport perfReport) {
        if (this.service == null) {
            return -6;
        }
        try {
            return this.service.reportPerf(perfReport, (SystemIndex) this.reportIndexes.get(0), (SystemIndex) this.reportIndexes.get(1), (SystemIndex) this.reportIndexes.get(2), (SystemIndex) this.reportIndexes.get(3), (SystemIndex) this.reportIndexes.get(4));
        }
        catch (RemoteException remoteException) {
            this.service = null;
            this.state.reset();
            remoteException.printStackTrace();
            return -6;
        }
    }

    /**
     * Fills the shared init cache with version, ids and license data, calls the service's init,
     * syncs the debug mode, and records the parameters in state. Case 2 calls this again to
     * re-initialize after a service death.
     */
    public final int initClient(int type, int code, int targetFPS, int renderTid, byte[] key) {
        // setDebugMode ignores the value while no service is bound, so the native debug mode takes
        // effect here only if a service was already connected.
        this.setDebugMode(MAGTService.nativeGetDebugMode());
        if (this.service == null) {
            this.connect();
        }
        if (this.service == null) return -6;
        try {
            if (MAGTInitProvider.initCache == null) {
                MAGTInitProvider.initCache = new MAGTInitCache();
            }
            MAGTInitCache initCache = MAGTInitProvider.initCache;
            initCache.clientVersion = MAGTVersion.SDKVersion.ToString();
            initCache.systemVersion = "";
            initCache.tid = MAGTService.getThreadId();
            initCache.pid = MAGTService.getProcessId();
            initCache.render_tid = renderTid;
            // The package name is later hashed with getBytes, so it is set to "" rather than left
            // null.
            if (initCache.packageName == null) {
                initCache.packageName = "";
            }
            // Only a digest mismatch, a 1 from checkLicense, stops init with -8; a -1 result
            // continues. The clone keeps the caller's array separate from the cache. The native
            // call then receives an MD5 over the encrypted code and the package name bytes
            // (default charset), and its output replaces appLicense.
            if (key != null && key.length != 0) {
                if (MAGTService.checkLicense(key) == 1) return -8;
                initCache.appLicense = key.clone();
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                if (messageDigest != null) {
                    messageDigest.update(AesEncryptor.encrypt(code));
                    messageDigest.update(initCache.packageName.getBytes());
                    initCache.appLicense = NativeLib.loadMAGTNativeLicData(initCache, messageDigest.digest());
                }
            } else {
                // With no license given, a fresh 20-byte array is used.
                initCache.appLicense = new byte[20];
            }
            // The signature and the death-listener Binder are created only when missing, so
            // repeated inits, including replays, reuse the same token.
            if (initCache.signature == null) {
                initCache.signature = new byte[20];
            }
            if (initCache.clientDeathListener == null) {
                initCache.clientDeathListener = new Binder();
            }
            int result = this.service.init(type, code, targetFPS, initCache);
            // When no debug mode has been set locally, a positive value of service property 1002
            // is applied as the debug mode.
            if (result == 0 && this.debugMode == 0) {
                int serviceDebugMode = this.service.getProperty(1002);
                if (serviceDebugMode > 0) {
                    Log.d("MAGTServiceClient", "Enable Debugging mode synced from service.");
                    this.setDebugMode(serviceDebugMode);
                }
            }
            if (MAGTService.debugEnabled) {
                byte[] appLicense = initCache.appLicense;
                // The license is logged only by its length and its Arrays.hashCode, never by
                // content.
                String licenseInfo = appLicense.length == 0 ? "{0}" : String.format("%d bytes, hash = %d", Integer.valueOf(appLicense.length), Integer.valueOf(Arrays.hashCode(initCache.appLicense)));
                Log.d("MAGTServiceClient", String.format("init: ver=%s, code=%d, t_fps=%d, pid=%d, tid:%d, r_tid=%d, package=%s, serv:%s, license=%s", initCache.clientVersion, code, targetFPS, initCache.pid, initCache.tid, initCache.render_tid, initCache.packageName, initCache.systemVersion, licenseInfo));
                Log.d("MAGTServiceClient", String.format("init: ret = %d, debug mode = %d", Integer.valueOf(result), Integer.valueOf(this.debugMode)));
            }
            // After a successful init, this object is published as the provider's client, and the
            // feature code is pushed to the native side.
            if (result == 0) {
                // A successful init leaves nothing from an earlier death to replay.
                this.state.serviceDied = false;
                MAGTInitProvider.client = this;
                MAGTInitProvider.code = code;
                MAGTService.updateFeatureCode(type, initCache.featureInst);
            }
            // Both steps run whatever init returned, so the report buffer is ready and the
            // parameters are recorded even when init fails.
            this.reportIndexes.ensureCapacity(5);
            this.state.recordInit(this, initCache, type, code, targetFPS);
            return result;
        } catch (RemoteException e) {
            this.service = null;
            e.printStackTrace();
        } catch (Exception e2) {
            this.service = null;
            e2.printStackTrace();
        }
        return -6;
    }

    /**
     * Bit 0 of the mode sets debugEnabled and bit 1 sets profileEnabled, and the mode is returned
     * as is. With no service bound it returns -6 and changes nothing.
     */
    public final int setDebugMode(int suite) {
        if (this.service == null) {
            return -6;
        }
        this.debugMode = suite;
        MAGTService.debugEnabled = ((suite & 1) == 1);
        MAGTService.profileEnabled = ((suite & 2) == 2);
        // Points the active service back at the last resolved one when they differ.
        if (this.service != this.lastService) {
            this.service = this.lastService;
        }
        return suite;
    }

    /**
     * Unbinds the thread and removes the death link, then clears the connection and every recorded
     * field. Case 2 then returns -6, and no replay is pending.
     */
    public final void disconnect(int tid) {
        MagtServiceApi magtServiceApi = this.service;
        if (magtServiceApi == null) {
            return;
        }
        try {
            magtServiceApi.unbindThread(tid, MAGTInitProvider.initCache.pid);
            this.service.asBinder().unlinkToDeath(this, 0);
        }
        catch (RemoteException remoteException) {
            this.service = null;
            remoteException.printStackTrace();
        }
        this.service = null;
        ClientState clientState = this.state;
        clientState.active = false;
        clientState.flags = 0;
        clientState.serviceDied = false;
        clientState.configsPending = false;
        clientState.flagsEnabled = false;
        clientState.threadLoadsPending = false;
        clientState.threadLoadArray = null;
        clientState.threadLoadCount = 0;
        clientState.gameConfigArray = null;
        clientState.gameConfigCount = 0;
        clientState.threadLoadMap.clear();
        clientState.names.clear();
    }

    /**
     * Both references are cleared, so neither setDebugMode nor a later call reuses the dead proxy.
     * The death is recorded only while the state is active, which is what arms the replay in case
     * 2.
     */
    @Override
    public final void binderDied() {
        this.service = null;
        this.lastService = null;
        if (this.state.active) {
            this.state.serviceDied = true;
        }
    }

    /**
     * Looks up the service binder through the platform's ServiceManager by reflection. A
     * same-process interface is used directly, and anything else is wrapped in a proxy.
     */
    public final void connect() {
        try {
            IBinder binder = (IBinder) Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, "magt");
            if (binder == null) return;
            IInterface localInterface = binder.queryLocalInterface("com.mediatek.magt.IMagtService");
            this.lastService = (localInterface instanceof MagtServiceApi) ? (MagtServiceApi) localInterface : new MagtServiceProxy(binder);
            // Linking only when the resolved service differs keeps the death link from being added
            // twice for the same service.
            if (this.service == this.lastService) return;
            this.service = this.lastService;
            binder.linkToDeath(this, 0);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns -1 for a key shorter than 20 bytes or without the expected 4-byte header. Otherwise
     * it returns 0 when the MD5 of all bytes but the last 16 equals those last 16 bytes, and 1
     * when it does not.
     */
    public static int checkLicense(byte[] key) {
        if (key == null || key.length < 20) {
            Log.d("MAGTServiceClient", "Unsupported license pack");
            return -1;
        }
        if (key[0] != 65 || key[1] != 76 || key[2] != 64 || key[3] != 123) {
            Log.d("MAGTServiceClient", "Plain license mode is in active");
            return -1;
        }
        try {
            // The last 16 bytes are the stored digest, and everything before them is hashed. For
            // example, a 36-byte key has bytes 0 to 19 hashed and compared against bytes 20 to 35.
            int datalength = key.length - 16;
            byte[] digest = new byte[16];
            System.arraycopy(key, key.length - digest.length, digest, 0, digest.length);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            if (messageDigest != null) {
                messageDigest.update(key, 0, datalength);
                return !Arrays.equals(messageDigest.digest(), digest) ? 1 : 0;
            }
        }
        catch (Exception e) {
            Log.e("MAGTServiceClient", e.toString());
        }
        // Reached only if the digest step throws; the pack is then reported as unsupported with
        // -1.
        Log.d("MAGTServiceClient", "Unsupported license pack");
        return -1;
    }
}
