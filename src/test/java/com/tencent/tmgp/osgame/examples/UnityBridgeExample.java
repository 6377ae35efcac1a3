/*
 * Starts MainActivity the way AppStart does and clears the Unity message list, so only the
 * bridge's own messages remain. It then calls the GameUtility getters and setters, the battery
 * service switch and a runtime permission check, printing each result and every message sent to
 * Unity.
 */
package com.tencent.tmgp.osgame.examples;

import android.Manifest;

import com.tencent.tmgp.GameUtility;
import com.tencent.tmgp.osgame.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Unity scripts: with the app running, calls the GameUtility bridge as they do and
 * prints what comes back and what reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeExample {
    @Test
    public void callTheBridge() {
        // This runs first because the activity plays the splash clip during setup.
        AppStart.hostDecodesSplash();
        Robolectric.buildActivity(MainActivity.class).setup();
        UnityPlayer.messages.clear();

        System.out.println("OS / model: " + GameUtility.getCurrentOS() + " / " + GameUtility.getCurrentModel());
        System.out.println("language: " + GameUtility.GetSystemLanguageStr());
        System.out.println("network type: " + GameUtility.GetNetworkType());
        System.out.println("heap MB: " + GameUtility.getHeapSize());
        System.out.println("hardware: " + GameUtility.WGRequestAndroidHWInfo());
        System.out.println("notch insets: " + GameUtility.GetNotchConfigByAndroiApi());
        GameUtility.setScreenBrightness(0.75f);
        // The brightness is read back right after it is set, so the print shows what the setter
        // stored.
        System.out.println("brightness: " + GameUtility.getScreenBrightness());
        GameUtility.EnableBatteryService(false);
        GameUtility.SendPowerMsgToUnity(true);
        GameUtility.EnableBatteryService(true);
        GameUtility.CheckPermissionRuntime(new String[] {Manifest.permission.CAMERA}, null, "order1", 2);
        System.out.println("camera permission status: " + GameUtility.CheckPermissionStatus(Manifest.permission.CAMERA));
        for (String[] message : UnityPlayer.messages) {
            System.out.println("to Unity: " + String.join(" | ", message));
        }
    }
}
