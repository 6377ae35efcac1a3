/*
 * A game setting as a Parcelable pair of ints, configId then value. MagtServiceProxy sends arrays
 * of them for setGameConfigs and updateGameConfigs, writing each element with writeToParcel after
 * the count. CREATOR fills an empty instance through readFromParcel, which must keep the same
 * field order.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

/** One game setting sent to the service. */
public class GameConfig implements Parcelable {
    public int configId;
    public int value;

    public GameConfig() {
    }

    public GameConfig(int configId, int value) {
        this.configId = configId;
        this.value = value;
    }

    public void readFromParcel(Parcel in) {
        configId = in.readInt();
        value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(configId);
        out.writeInt(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameConfig> CREATOR = new Creator<GameConfig>() {
        @Override
        public GameConfig createFromParcel(Parcel in) {
            GameConfig config = new GameConfig();
            config.readFromParcel(in);
            return config;
        }

        @Override
        public GameConfig[] newArray(int size) {
            return new GameConfig[size];
        }
    };
}
