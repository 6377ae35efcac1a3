/*
 * Each method hands call a lambda that writes its arguments and, when the service fills
 * out-values, a second lambda that reads them, so parcel setup, the exception check and cleanup
 * live in one place. Arrays of Parcelables go through writeArray as a count followed by each
 * element inline, with no type markers, so the service must know the element type from the
 * transaction code.
 */
package com.mediatek.magt;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * MagtServiceApi over a remote binder: each call is one transact with the interface token, its
 * arguments in order, and a reply of the exception header, the int result and any filled
 * out-values.
 */
final class MagtServiceProxy implements MagtServiceApi {
    /**
     * The service's binder; every call goes through it, and asBinder hands it back.
     */
    private final IBinder remote;

    /**
     * Writes one call's arguments into the request, after the interface token.
     */
    private interface Args {
        void write(Parcel data);
    }

    /**
     * Reads the out-values that follow the int result in the reply.
     */
    private interface Outs {
        void read(Parcel reply);
    }

    MagtServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Sends one transaction and returns the reply's first int. The reads keep a fixed order:
     * readException rethrows an error the service reported before any value is read, then the
     * result is read, then any outs. Flag 0 makes the call wait for the reply.
     */
    private int call(int code, Args args, Outs outs) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            args.write(data);
            remote.transact(code, data, reply, 0);
            reply.readException();
            int result = reply.readInt();
            if (outs != null) {
                outs.read(reply);
            }
            return result;
        } finally {
            // Both parcels go back to the pool even when transact or a read throws, so neither may
            // be used once call returns.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Writes count, then the first count items; a count above items.length, or a null slot below
     * it, throws before anything is sent.
     */
    private static void writeArray(Parcel data, android.os.Parcelable[] items, int count) {
        data.writeInt(count);
        for (int i = 0; i < count; i++) {
            items[i].writeToParcel(data, 0);
        }
    }

    @Override
    public int init(int type, int code, int targetFps, SystemInit init) throws RemoteException {
        // The reply carries featureInst after the result, so the caller's init object is updated
        // in place.
        return call(TRANSACTION_init, d -> {
            d.writeInt(type);
            d.writeInt(code);
            d.writeInt(targetFps);
            init.writeToParcel(d, 0);
        }, r -> init.featureInst = r.readInt());
    }

    @Override
    public int getVersion(int code) throws RemoteException {
        return call(TRANSACTION_getVersion, d -> d.writeInt(code), null);
    }

    @Override
    public int getProperty(int key) throws RemoteException {
        return call(TRANSACTION_getProperty, d -> d.writeInt(key), null);
    }

    @Override
    public void setProperty(int key, int value) throws RemoteException {
        call(TRANSACTION_setProperty, d -> {
            d.writeInt(key);
            d.writeInt(value);
        }, null);
    }

    @Override
    public int setGameConfigs(GameConfig[] configs, int count) throws RemoteException {
        return call(TRANSACTION_setGameConfigs, d -> writeArray(d, configs, count), null);
    }

    @Override
    public int updateGameConfigs(GameConfig[] configs, int count) throws RemoteException {
        return call(TRANSACTION_updateGameConfigs, d -> writeArray(d, configs, count), null);
    }

    @Override
    public int setThreadLoads(ThreadLoad[] loads, int count) throws RemoteException {
        return call(TRANSACTION_setThreadLoads, d -> writeArray(d, loads, count), null);
    }

    @Override
    public int addFlags(int flags) throws RemoteException {
        return call(TRANSACTION_addFlags, d -> d.writeInt(flags), null);
    }

    @Override
    public int removeFlags(int flags) throws RemoteException {
        return call(TRANSACTION_removeFlags, d -> d.writeInt(flags), null);
    }

    @Override
    public void bindThread(int tid, int pid) throws RemoteException {
        call(TRANSACTION_bindThread, d -> {
            d.writeInt(tid);
            d.writeInt(pid);
        }, null);
    }

    @Override
    public void unbindThread(int tid, int pid) throws RemoteException {
        call(TRANSACTION_unbindThread, d -> {
            d.writeInt(tid);
            d.writeInt(pid);
        }, null);
    }

    @Override
    public int setTargetFps(int tid, int targetFps) throws RemoteException {
        return call(TRANSACTION_setTargetFps, d -> {
            d.writeInt(tid);
            d.writeInt(targetFps);
        }, null);
    }

    @Override
    public int setIntParam(int key, int param, int value) throws RemoteException {
        return call(TRANSACTION_setIntParam, d -> d.writeIntArray(new int[] {key, param, value}), null);
    }

    @Override
    public void setLongParam(int pid, int renderTid, int key, int param, long value) throws RemoteException {
        call(TRANSACTION_setLongParam, d -> {
            d.writeIntArray(new int[] {pid, renderTid, key, param});
            d.writeLong(value);
        }, null);
    }

    @Override
    public int setParams(int p0, int p1, int p2, int p3, int p4) throws RemoteException {
        return call(TRANSACTION_setParams, d -> d.writeIntArray(new int[] {p0, p1, p2, p3, p4}), null);
    }

    @Override
    public int setName(int id, String name) throws RemoteException {
        return call(TRANSACTION_setName, d -> {
            d.writeInt(id);
            d.writeString(name);
        }, null);
    }

    @Override
    public int boost(int pid, int id, BoostRequest request) throws RemoteException {
        return call(TRANSACTION_boost, d -> {
            d.writeInt(pid);
            d.writeInt(id);
            request.writeToParcel(d, 0);
        }, null);
    }

    @Override
    public int querySystemIndexes(int type, int id, SystemIndex[] out, int size) throws RemoteException {
        // The request carries type, id and size. The reply gives a count, then that many indexes,
        // each read into the caller's existing objects, so out must hold at least that many
        // non-null entries. The method's return value is the separate result int.
        return call(TRANSACTION_querySystemIndexes, d -> d.writeIntArray(new int[] {type, id, size}), r -> {
            for (int i = 0, filled = r.readInt(); i < filled; i++) {
                out[i].readFromParcel(r);
            }
        });
    }

    @Override
    public int querySystemIndexes64(int type, int id, SystemIndex64[] out, int size) throws RemoteException {
        return call(TRANSACTION_querySystemIndexes64, d -> d.writeIntArray(new int[] {type, id, size}), r -> {
            for (int i = 0, filled = r.readInt(); i < filled; i++) {
                out[i].readFromParcel(r);
            }
        });
    }

    @Override
    public int setCpuAffinity(int count, int[] cpus) throws RemoteException {
        // count is written apart from the array, which writeIntArray prefixes with its own length,
        // or -1 for null.
        return call(TRANSACTION_setCpuAffinity, d -> {
            d.writeInt(count);
            d.writeIntArray(cpus);
        }, null);
    }

    @Override
    public int setSystemIndex(int type, int id, SystemIndex index) throws RemoteException {
        return call(TRANSACTION_setSystemIndex, d -> {
            d.writeInt(type);
            d.writeInt(id);
            index.writeToParcel(d, 0);
        }, null);
    }

    @Override
    public int reportPerf(PerfReport report, SystemIndex out0, SystemIndex out1, SystemIndex out2, SystemIndex out3, SystemIndex out4) throws RemoteException {
        // The reply fills the five indexes in argument order, each read in place. A null argument
        // throws only while the reply is read, after the service has already handled the call.
        return call(TRANSACTION_reportPerf, d -> report.writeToParcel(d, 0), r -> {
            for (SystemIndex out : new SystemIndex[] {out0, out1, out2, out3, out4}) {
                out.readFromParcel(r);
            }
        });
    }
}
