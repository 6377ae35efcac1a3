/*
 * A system figure with 64-bit values, parceled as an int id followed by two longs.
 * querySystemIndexes64 reads the service's entries into caller-built instances through
 * readFromParcel, and CREATOR does the same for a fresh instance.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

/** One system figure with 64-bit values. */
public class SystemIndex64 implements Parcelable {
    public int indexId;
    public long value0;
    public long value1;

    public SystemIndex64() {
    }

    public SystemIndex64(int indexId, long value0, long value1) {
        this.indexId = indexId;
        this.value0 = value0;
        this.value1 = value1;
    }

    /**
     * The int and the two longs take 4 + 8 + 8 bytes per entry; reading this layout as a
     * SystemIndex would misalign every later entry in the reply.
     */
    public void readFromParcel(Parcel in) {
        indexId = in.readInt();
        value0 = in.readLong();
        value1 = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(indexId);
        out.writeLong(value0);
        out.writeLong(value1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SystemIndex64> CREATOR = new Creator<SystemIndex64>() {
        @Override
        public SystemIndex64 createFromParcel(Parcel in) {
            SystemIndex64 index = new SystemIndex64();
            index.readFromParcel(in);
            return index;
        }

        @Override
        public SystemIndex64[] newArray(int size) {
            return new SystemIndex64[size];
        }
    };
}
