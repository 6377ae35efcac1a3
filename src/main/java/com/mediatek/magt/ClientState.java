package com.mediatek.magt;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a client has told the service, kept so that case 2 can replay it after the service died.
 * Thread loads are kept per thread id, the newest load of each thread winning.
 */
public final class ClientState {
    public boolean active;
    public boolean serviceDied;
    public MAGTService owner;
    public SystemInit initInfo;
    public int initType;
    public int initCode;
    public int initTargetFps;
    public boolean configsPending;
    public GameConfig[] gameConfigArray;
    public int gameConfigCount;
    public boolean threadLoadsPending;
    public ThreadLoad[] threadLoadArray;
    public int threadLoadCount;
    public final Map<Integer, ThreadLoad> threadLoadMap = new LinkedHashMap<>();
    public boolean flagsEnabled;
    public int flags;
    public final Map<Integer, String> names = new HashMap<>();

    void recordInit(MAGTService owner, SystemInit initInfo, int type, int code, int targetFps) {
        this.owner = owner;
        this.initInfo = initInfo;
        this.initType = type;
        this.initCode = code;
        this.initTargetFps = targetFps;
        this.active = true;
    }

    void rememberThreadLoads(ThreadLoad[] loads, int count) {
        for (int i = 0; i < count; i++) {
            threadLoadMap.put(loads[i].tid, new ThreadLoad(loads[i].tid, loads[i].tidGroup, loads[i].priority));
        }
        threadLoadsPending = true;
    }

    /** Forgets the session after a failed call: nothing is left to replay. */
    void reset() {
        active = false;
        serviceDied = false;
        configsPending = false;
        gameConfigArray = null;
        gameConfigCount = 0;
        threadLoadsPending = false;
        threadLoadArray = null;
        threadLoadCount = 0;
        threadLoadMap.clear();
        flagsEnabled = false;
        flags = 0;
        names.clear();
    }
}
