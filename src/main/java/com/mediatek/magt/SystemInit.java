/*
 * Init data parceled field by field in declaration order. MagtServiceProxy.init writes the whole
 * record, featureInst included, and then overwrites featureInst from the reply. MAGTInitCache
 * extends it, so the process-wide cache goes through the same layout.
 */
package com.mediatek.magt;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a client tells the service at init. featureInst is the service's answer: the feature set
 * it enabled for this client.
 */
public class SystemInit implements Parcelable {
    public String clientVersion;
    public String systemVersion;
    public String packageName;
    public int pid;
    public int tid;
    public int render_tid;
    public byte[] appLicense;
    public byte[] signature;
    public IBinder clientDeathListener;
    public int featureInst;

    public void readFromParcel(Parcel in) {
        clientVersion = in.readString();
        systemVersion = in.readString();
        packageName = in.readString();
        pid = in.readInt();
        tid = in.readInt();
        render_tid = in.readInt();
        // createByteArray turns writeByteArray's null marker back into null, so a missing license
        // or signature survives the round trip.
        appLicense = in.createByteArray();
        signature = in.createByteArray();
        // A strong binder reference crosses the process boundary, giving the receiver a handle to
        // an object in this process; null is allowed.
        clientDeathListener = in.readStrongBinder();
        featureInst = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(clientVersion);
        out.writeString(systemVersion);
        out.writeString(packageName);
        out.writeInt(pid);
        out.writeInt(tid);
        out.writeInt(render_tid);
        out.writeByteArray(appLicense);
        out.writeByteArray(signature);
        out.writeStrongBinder(clientDeathListener);
        // featureInst travels on the request too, though init replaces it with the service's
        // answer.
        out.writeInt(featureInst);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SystemInit> CREATOR = new Creator<SystemInit>() {
        @Override
        public SystemInit createFromParcel(Parcel in) {
            SystemInit init = new SystemInit();
            init.readFromParcel(in);
            return init;
        }

        @Override
        public SystemInit[] newArray(int size) {
            return new SystemInit[size];
        }
    };
}
