/*
 * One system figure as a Parcelable of three ints in the order indexId, value0, value1.
 * MagtServiceProxy sends one to setSystemIndex and reads the replies of querySystemIndexes and
 * reportPerf straight into existing instances through readFromParcel, so callers must supply built
 * objects.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

/** One system figure: its id and two values. */
public class SystemIndex implements Parcelable {
    public int indexId;
    public int value0;
    public int value1;

    public SystemIndex() {
    }

    public SystemIndex(int indexId, int value0, int value1) {
        this.indexId = indexId;
        this.value0 = value0;
        this.value1 = value1;
    }

    /**
     * Overwrites all three fields, so a reused instance keeps nothing from an earlier reply.
     */
    public void readFromParcel(Parcel in) {
        indexId = in.readInt();
        value0 = in.readInt();
        value1 = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(indexId);
        out.writeInt(value0);
        out.writeInt(value1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SystemIndex> CREATOR = new Creator<SystemIndex>() {
        @Override
        public SystemIndex createFromParcel(Parcel in) {
            SystemIndex index = new SystemIndex();
            index.readFromParcel(in);
            return index;
        }

        @Override
        public SystemIndex[] newArray(int size) {
            return new SystemIndex[size];
        }
    };
}
