/*
 * The expected load of a thread as three ints: tid, tidGroup, priority.
 * MagtServiceProxy.setThreadLoads sends arrays of them after a count.
 * ClientState.rememberThreadLoads copies each one into a map keyed by tid, so a later load for the
 * same thread replaces the earlier one.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

/** The expected load of one game thread. */
public class ThreadLoad implements Parcelable {
    public int tid;
    public int tidGroup;
    public int priority;

    public ThreadLoad() {
    }

    public ThreadLoad(int tid, int tidGroup, int priority) {
        this.tid = tid;
        this.tidGroup = tidGroup;
        this.priority = priority;
    }

    /**
     * Field order must match writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        tid = in.readInt();
        tidGroup = in.readInt();
        priority = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(tid);
        out.writeInt(tidGroup);
        out.writeInt(priority);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThreadLoad> CREATOR = new Creator<ThreadLoad>() {
        @Override
        public ThreadLoad createFromParcel(Parcel in) {
            ThreadLoad load = new ThreadLoad();
            load.readFromParcel(in);
            return load;
        }

        @Override
        public ThreadLoad[] newArray(int size) {
            return new ThreadLoad[size];
        }
    };
}
