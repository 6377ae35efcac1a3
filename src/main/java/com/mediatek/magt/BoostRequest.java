/*
 * A boost request as a Parcelable of three ints, in the fixed order type, level, durationMs, so
 * both ends of a binder call agree on the layout. MagtServiceProxy.boost writes it after the pid
 * and id, and CREATOR builds one by filling an empty instance through readFromParcel.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

/** A short performance boost the game asks for. */
public class BoostRequest implements Parcelable {
    public int type;
    public int level;
    public int durationMs;

    public BoostRequest() {
    }

    public BoostRequest(int type, int level, int durationMs) {
        this.type = type;
        this.level = level;
        this.durationMs = durationMs;
    }

    /**
     * Reads in the same order writeToParcel writes; changing the order on one side alone would
     * swap the fields' values.
     */
    public void readFromParcel(Parcel in) {
        type = in.readInt();
        level = in.readInt();
        durationMs = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeInt(level);
        out.writeInt(durationMs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BoostRequest> CREATOR = new Creator<BoostRequest>() {
        @Override
        public BoostRequest createFromParcel(Parcel in) {
            BoostRequest request = new BoostRequest();
            request.readFromParcel(in);
            return request;
        }

        @Override
        public BoostRequest[] newArray(int size) {
            return new BoostRequest[size];
        }
    };
}
