/*
 * Registers up to three broadcast receivers on the application context. Each one forwards its
 * event as a string to the Unity object BootObj through UnitySendMessage. Each receiver is held in
 * a static field, so a second register call while one is held does nothing. Only the bluetooth
 * receiver can be unregistered, which clears its field so it can be registered again.
 */
package com.tencent.tmgp;

import android.app.Activity;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.unity3d.player.UnityPlayer;

/**
 * Headset, volume and bluetooth receivers that tell Unity (BootObj) of each change.
 */
public class AudioUtility {
    static final String UNITY_OBJECT = "BootObj";
    static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    private static BroadcastReceiver sHeadSetReceiver;
    private static BroadcastReceiver sVolumeReceiver;
    private static BroadcastReceiver sBluetoothReceiver;

    /** Sends OnHeadSetPlug with "1" when a headset is plugged in and "0" when it is pulled. */
    public static void registerHeadSetPlug(Activity activity) {
        if (sHeadSetReceiver != null) {
            return;
        }
        sHeadSetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The state extra defaults to 0, so a broadcast without it is reported as
                // unplugged.
                UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnHeadSetPlug", String.valueOf(intent.getIntExtra("state", 0)));
            }
        };
        // Registered on the application context, so the receiver is not tied to the activity
        // passed in.
        activity.getApplicationContext().registerReceiver(sHeadSetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    /** Sends OnVolumeChange with the music stream's volume as a share of its maximum, 0..1. */
    public static void registerVolumeChange(Activity activity) {
        if (sVolumeReceiver != null) {
            return;
        }
        sVolumeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Example: volume 7 of a maximum of 15 sends "0.46666667"; a maximum of 0 sends 0
                // instead of dividing by zero.
                float volume = max > 0 ? (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 0;
                UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnVolumeChange", String.valueOf(volume));
            }
        };
        activity.getApplicationContext().registerReceiver(sVolumeReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    /** Sends OnBluetoothConnect with "1" when a bluetooth headset connects and "0" when it leaves. */
    public static void registerBluetoothConnectReceiver(Activity activity) {
        if (sBluetoothReceiver != null) {
            return;
        }
        sBluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                // The connecting and disconnecting states are skipped, so Unity sees only settled
                // changes; a missing state extra counts as disconnected.
                if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED) {
                    UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnBluetoothConnect", state == BluetoothProfile.STATE_CONNECTED ? "1" : "0");
                }
            }
        };
        activity.getApplicationContext().registerReceiver(sBluetoothReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
    }

    public static void unRegisterBluetoothConnectReceiver(Activity activity) {
        if (sBluetoothReceiver != null) {
            // The field is cleared only after unregistering; calling this when no receiver is
            // registered does nothing.
            activity.getApplicationContext().unregisterReceiver(sBluetoothReceiver);
            sBluetoothReceiver = null;
        }
    }
}
