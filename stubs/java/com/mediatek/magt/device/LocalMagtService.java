// Stand-in for the device's "magt" performance system service: a local Binder that keeps what
// it is sent and answers queries from that state. Handed in as the local interface, or (remote)
// only as a binder, so that calls go through transact and onTransact as across processes.
package com.mediatek.magt.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.mediatek.magt.BoostRequest;
import com.mediatek.magt.GameConfig;
import com.mediatek.magt.MagtServiceApi;
import com.mediatek.magt.PerfReport;
import com.mediatek.magt.SystemIndex;
import com.mediatek.magt.SystemIndex64;
import com.mediatek.magt.SystemInit;
import com.mediatek.magt.ThreadLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class LocalMagtService extends Binder implements MagtServiceApi {
    /** The service's version, 2.3.1. */
    public static final int VERSION_CODE = 20301;

    public final List<SystemInit> inits = new ArrayList<>();
    public final Map<Integer, Integer> gameConfigs = new LinkedHashMap<>();
    public final Map<Integer, ThreadLoad> threadLoads = new LinkedHashMap<>();
    public final Map<Integer, Integer> properties = new HashMap<>();
    public final Map<Integer, String> names = new HashMap<>();
    public final Map<Integer, Integer> targetFps = new HashMap<>();
    public final Map<String, Long> params = new LinkedHashMap<>();
    public final TreeSet<Integer> boundThreads = new TreeSet<>();
    public final List<BoostRequest> boosts = new ArrayList<>();
    public final List<PerfReport> reports = new ArrayList<>();
    /** Indexes by type, in the order they were set. */
    public final Map<Integer, List<SystemIndex>> indexes = new HashMap<>();
    public int[] cpuAffinity = new int[0];
    public int flags;
    /** Every call by name, in order. */
    public final List<String> calls = new ArrayList<>();

    public LocalMagtService(boolean local) {
        if (local) {
            attachInterface(this, DESCRIPTOR);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private synchronized void called(String name) {
        calls.add(name);
    }

    @Override
    public synchronized int init(int type, int code, int fps, SystemInit init) {
        called("init");
        inits.add(init);
        targetFps.put(init.render_tid, fps);
        init.featureInst = 1 << type;
        return 0;
    }

    @Override
    public int getVersion(int code) {
        called("getVersion");
        return VERSION_CODE;
    }

    @Override
    public synchronized int getProperty(int key) {
        called("getProperty");
        Integer value = properties.get(key);
        return value == null ? 0 : value;
    }

    @Override
    public synchronized void setProperty(int key, int value) {
        called("setProperty");
        properties.put(key, value);
    }

    @Override
    public synchronized int setGameConfigs(GameConfig[] configs, int count) {
        called("setGameConfigs");
        gameConfigs.clear();
        return updateConfigs(configs, count);
    }

    @Override
    public synchronized int updateGameConfigs(GameConfig[] configs, int count) {
        called("updateGameConfigs");
        return updateConfigs(configs, count);
    }

    private int updateConfigs(GameConfig[] configs, int count) {
        for (int i = 0; i < count; i++) {
            gameConfigs.put(configs[i].configId, configs[i].value);
        }
        return 0;
    }

    @Override
    public synchronized int setThreadLoads(ThreadLoad[] loads, int count) {
        called("setThreadLoads");
        for (int i = 0; i < count; i++) {
            threadLoads.put(loads[i].tid, new ThreadLoad(loads[i].tid, loads[i].tidGroup, loads[i].priority));
        }
        return 0;
    }

    @Override
    public synchronized int addFlags(int flags) {
        called("addFlags");
        this.flags |= flags;
        return this.flags;
    }

    @Override
    public synchronized int removeFlags(int flags) {
        called("removeFlags");
        this.flags &= ~flags;
        return this.flags;
    }

    @Override
    public synchronized void bindThread(int tid, int pid) {
        called("bindThread");
        boundThreads.add(tid);
    }

    @Override
    public synchronized void unbindThread(int tid, int pid) {
        called("unbindThread");
        boundThreads.remove(tid);
    }

    @Override
    public synchronized int setTargetFps(int tid, int fps) {
        called("setTargetFps");
        targetFps.put(tid, fps);
        return 0;
    }

    @Override
    public synchronized int setIntParam(int key, int param, int value) {
        called("setIntParam");
        params.put(key + "/" + param, (long) value);
        return 0;
    }

    @Override
    public synchronized void setLongParam(int pid, int renderTid, int key, int param, long value) {
        called("setLongParam");
        params.put(pid + "/" + renderTid + "/" + key + "/" + param, value);
    }

    @Override
    public synchronized int setParams(int p0, int p1, int p2, int p3, int p4) {
        called("setParams");
        params.put("params", (long) p0);
        int[] rest = {p1, p2, p3, p4};
        for (int i = 0; i < rest.length; i++) {
            params.put("params" + (i + 1), (long) rest[i]);
        }
        return 0;
    }

    @Override
    public synchronized int setName(int id, String name) {
        called("setName");
        names.put(id, name);
        return 0;
    }

    @Override
    public synchronized int boost(int pid, int id, BoostRequest request) {
        called("boost");
        boosts.add(new BoostRequest(request.type, request.level, request.durationMs));
        return boosts.size();
    }

    private List<SystemIndex> matching(int type, int id) {
        List<SystemIndex> found = new ArrayList<>();
        for (SystemIndex index : indexes.getOrDefault(type, new ArrayList<>())) {
            if (id == 0 || index.indexId == id) {
                found.add(index);
            }
        }
        return found;
    }

    @Override
    public synchronized int querySystemIndexes(int type, int id, SystemIndex[] out, int size) {
        called("querySystemIndexes");
        List<SystemIndex> found = matching(type, id);
        for (int i = 0; i < found.size() && i < size; i++) {
            out[i].indexId = found.get(i).indexId;
            out[i].value0 = found.get(i).value0;
            out[i].value1 = found.get(i).value1;
        }
        return found.size();
    }

    @Override
    public synchronized int querySystemIndexes64(int type, int id, SystemIndex64[] out, int size) {
        called("querySystemIndexes64");
        List<SystemIndex> found = matching(type, id);
        for (int i = 0; i < found.size() && i < size; i++) {
            out[i].indexId = found.get(i).indexId;
            out[i].value0 = found.get(i).value0;
            out[i].value1 = found.get(i).value1;
        }
        return found.size();
    }

    @Override
    public synchronized int setCpuAffinity(int count, int[] cpus) {
        called("setCpuAffinity");
        cpuAffinity = java.util.Arrays.copyOf(cpus, count);
        return count;
    }

    @Override
    public synchronized int setSystemIndex(int type, int id, SystemIndex index) {
        called("setSystemIndex");
        indexes.computeIfAbsent(type, t -> new ArrayList<>()).add(new SystemIndex(id, index.value0, index.value1));
        return 0;
    }

    /** Fills out0 with (0, reports so far, 0) and out1..out4 with (n, latest figure, highest figure). */
    @Override
    public synchronized int reportPerf(PerfReport report, SystemIndex out0, SystemIndex out1, SystemIndex out2, SystemIndex out3, SystemIndex out4) {
        called("reportPerf");
        PerfReport kept = new PerfReport();
        kept.frameCount = report.frameCount;
        kept.fps = report.fps;
        kept.frameTimeUs = report.frameTimeUs;
        kept.jankCount = report.jankCount;
        reports.add(kept);
        out0.indexId = 0;
        out0.value0 = reports.size();
        out0.value1 = 0;
        SystemIndex[] outs = {out1, out2, out3, out4};
        for (int i = 0; i < outs.length; i++) {
            int highest = Integer.MIN_VALUE;
            for (PerfReport r : reports) {
                highest = Math.max(highest, r.toArray()[i]);
            }
            outs[i].indexId = i + 1;
            outs[i].value0 = kept.toArray()[i];
            outs[i].value1 = highest;
        }
        return 0;
    }

    /** The service side of MagtServiceProxy's transactions. */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < FIRST_CALL_TRANSACTION || code > TRANSACTION_reportPerf) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        int result = 0;
        Runnable outs = () -> { };
        switch (code) {
            case TRANSACTION_init: {
                int type = data.readInt();
                int initCode = data.readInt();
                int fps = data.readInt();
                SystemInit init = SystemInit.CREATOR.createFromParcel(data);
                result = init(type, initCode, fps, init);
                outs = () -> reply.writeInt(init.featureInst);
                break;
            }
            case TRANSACTION_getVersion:
                result = getVersion(data.readInt());
                break;
            case TRANSACTION_getProperty:
                result = getProperty(data.readInt());
                break;
            case TRANSACTION_setProperty:
                setProperty(data.readInt(), data.readInt());
                break;
            case TRANSACTION_setGameConfigs:
            case TRANSACTION_updateGameConfigs: {
                GameConfig[] configs = new GameConfig[data.readInt()];
                for (int i = 0; i < configs.length; i++) {
                    configs[i] = GameConfig.CREATOR.createFromParcel(data);
                }
                result = code == TRANSACTION_setGameConfigs ? setGameConfigs(configs, configs.length) : updateGameConfigs(configs, configs.length);
                break;
            }
            case TRANSACTION_setThreadLoads: {
                ThreadLoad[] loads = new ThreadLoad[data.readInt()];
                for (int i = 0; i < loads.length; i++) {
                    loads[i] = ThreadLoad.CREATOR.createFromParcel(data);
                }
                result = setThreadLoads(loads, loads.length);
                break;
            }
            case TRANSACTION_addFlags:
                result = addFlags(data.readInt());
                break;
            case TRANSACTION_removeFlags:
                result = removeFlags(data.readInt());
                break;
            case TRANSACTION_bindThread:
                bindThread(data.readInt(), data.readInt());
                break;
            case TRANSACTION_unbindThread:
                unbindThread(data.readInt(), data.readInt());
                break;
            case TRANSACTION_setTargetFps:
                result = setTargetFps(data.readInt(), data.readInt());
                break;
            case TRANSACTION_setIntParam: {
                int[] a = data.createIntArray();
                result = setIntParam(a[0], a[1], a[2]);
                break;
            }
            case TRANSACTION_setLongParam: {
                int[] a = data.createIntArray();
                setLongParam(a[0], a[1], a[2], a[3], data.readLong());
                break;
            }
            case TRANSACTION_setParams: {
                int[] a = data.createIntArray();
                result = setParams(a[0], a[1], a[2], a[3], a[4]);
                break;
            }
            case TRANSACTION_setName:
                result = setName(data.readInt(), data.readString());
                break;
            case TRANSACTION_boost:
                result = boost(data.readInt(), data.readInt(), BoostRequest.CREATOR.createFromParcel(data));
                break;
            case TRANSACTION_querySystemIndexes:
            case TRANSACTION_querySystemIndexes64: {
                int[] a = data.createIntArray();
                boolean wide = code == TRANSACTION_querySystemIndexes64;
                SystemIndex[] out = new SystemIndex[Math.max(a[2], 0)];
                SystemIndex64[] out64 = new SystemIndex64[out.length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = new SystemIndex();
                    out64[i] = new SystemIndex64();
                }
                result = wide ? querySystemIndexes64(a[0], a[1], out64, a[2]) : querySystemIndexes(a[0], a[1], out, a[2]);
                int filled = Math.min(result, out.length);
                outs = () -> {
                    reply.writeInt(filled);
                    for (int i = 0; i < filled; i++) {
                        (wide ? out64[i] : out[i]).writeToParcel(reply, 0);
                    }
                };
                break;
            }
            case TRANSACTION_setCpuAffinity: {
                int count = data.readInt();
                result = setCpuAffinity(count, data.createIntArray());
                break;
            }
            case TRANSACTION_setSystemIndex:
                result = setSystemIndex(data.readInt(), data.readInt(), SystemIndex.CREATOR.createFromParcel(data));
                break;
            default: {
                SystemIndex[] out = {new SystemIndex(), new SystemIndex(), new SystemIndex(), new SystemIndex(), new SystemIndex()};
                result = reportPerf(PerfReport.CREATOR.createFromParcel(data), out[0], out[1], out[2], out[3], out[4]);
                outs = () -> {
                    for (SystemIndex index : out) {
                        index.writeToParcel(reply, 0);
                    }
                };
            }
        }
        reply.writeNoException();
        reply.writeInt(result);
        outs.run();
        return true;
    }
}
