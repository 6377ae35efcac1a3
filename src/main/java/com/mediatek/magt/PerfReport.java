/*
 * Frame figures as a Parcelable of four ints. toArray fixes the order frameCount, fps,
 * frameTimeUs, jankCount, and both writeToParcel and MAGTDataExchange.ExportData go through it, so
 * readFromParcel must read in that same order. MagtServiceProxy.reportPerf sends one report per
 * call.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

/** The game's frame figures for the last period. */
public class PerfReport implements Parcelable {
    public int frameCount;
    public int fps;
    public int frameTimeUs;
    public int jankCount;

    public PerfReport() {
    }

    /** The figures in field order. */
    public int[] toArray() {
        return new int[] {frameCount, fps, frameTimeUs, jankCount};
    }

    public void readFromParcel(Parcel in) {
        frameCount = in.readInt();
        fps = in.readInt();
        frameTimeUs = in.readInt();
        jankCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writing through toArray ties the wire order to that one list.
        for (int value : toArray()) {
            out.writeInt(value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PerfReport> CREATOR = new Creator<PerfReport>() {
        @Override
        public PerfReport createFromParcel(Parcel in) {
            PerfReport report = new PerfReport();
            report.readFromParcel(in);
            return report;
        }

        @Override
        public PerfReport[] newArray(int size) {
            return new PerfReport[size];
        }
    };
}
