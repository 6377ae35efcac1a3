/*
 * Each handled broadcast overwrites the single AudioSetStatus value, so the last event wins. With
 * wired and bluetooth headsets both attached, unplugging either one reports NONE.
 */
package com.tencent.tmgp.headphonedetectlib;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Turns wired and bluetooth headset broadcasts into AudioSetStatus.
 */
public class HeadsetStatusChangeEventReceiver extends BroadcastReceiver {
    /**
     * The actions onReceive acts on; any other action is only logged.
     */
    public static final String[] HEADPHONE_ACTIONS = {
            Intent.ACTION_HEADSET_PLUG,
            BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
            AudioManager.ACTION_AUDIO_BECOMING_NOISY
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        TMALogger.i("[HeadsetStatusChangeEventReceiver.onReceive]" + action);
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // A missing "state" extra reads as 0 and gives NONE; only 1 means plugged.
            AudioSetStatus.SetAudioSetStatus(intent.getIntExtra("state", 0) == 1 ? AudioSetStatus.WIRED : AudioSetStatus.NONE);
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            // Connecting and disconnecting states also map to NONE.
            AudioSetStatus.SetAudioSetStatus(state == BluetoothProfile.STATE_CONNECTED ? AudioSetStatus.BLUETOOTH : AudioSetStatus.NONE);
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            AudioSetStatus.SetAudioSetStatus(AudioSetStatus.NONE);
        }
    }
}
