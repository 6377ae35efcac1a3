/*
 * Runs the codes in order (bind, init, then settings) and asserts nothing. The printed return
 * values and the fake's final state show the outcome, including the call names the fake recorded.
 */
package com.mediatek.magt;

import com.mediatek.magt.device.LocalMagtService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Plays the game's native SDK: hands the device's "magt" service in with method code 1, then
 * inits and calls the codes it uses, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class MagtExample {
    @Test
    public void playTheNativeSdk() {
        Robolectric.setupContentProvider(MAGTInitProvider.class, "com.tencent.tmgp.osgame.MAGTInitProvider");
        // false puts a MagtServiceProxy between the client and this fake, as MAGTServiceTest
        // shows.
        LocalMagtService device = new LocalMagtService(false);
        IMethodCall sdk = new MAGTService();
        System.out.println("1 bind service     -> " + sdk.CallObjectMethod(1, new int[0], new Object[] {device}));
        // 7 feeds MAGTInitProvider.code and the license, 60 is the target fps, and 1234 is the
        // render thread, the same tid that codes 5 and 120 use below.
        System.out.println("101 init           -> " + sdk.CallObjectMethod(101, new int[] {1, 7, 60, 1234}, new Object[] {"game-key".getBytes()}));
        System.out.println("10 version         -> " + MAGTVersion.FromCode(sdk.CallIntMethod(10, new int[] {1}, null)).ToString());
        System.out.println("3 game configs     -> " + sdk.CallObjectMethod(3, new int[] {2}, new Object[] {new int[] {1, 120, 2, 1}}));
        System.out.println("5 thread loads     -> " + sdk.CallObjectMethod(5, new int[] {1}, new Object[] {new int[] {1234, 1, 10}}));
        System.out.println("120 target fps     -> " + sdk.CallIntMethod(120, new int[] {1234, 90}, null));
        System.out.println("112 add flags      -> " + sdk.CallIntMethod(112, new int[] {5}, null));
        // Stores one index with id 3 so the query below has an entry; int[3] holds exactly its id,
        // value0 and value1.
        sdk.CallObjectMethod(107, new int[] {1, 3}, new Object[] {new SystemIndex(0, 42, 43)});
        int[] indexes = new int[3];
        System.out.println("6 query indexes    -> " + sdk.CallObjectMethod(6, new int[] {1, 0, 1}, new Object[] {indexes}) + " " + Arrays.toString(indexes));
        int[] exported = new int[4];
        int[] reportIndexes = new int[15];
        // Code 8 submits the client's report and copies count 5 of its indexes, as int pairs, into
        // the 15-int array.
        System.out.println("8 submit report    -> " + sdk.CallObjectMethod(8, new int[] {5}, new Object[] {exported, reportIndexes}) + " " + Arrays.toString(reportIndexes));
        System.out.println("service now holds: configs " + device.gameConfigs + ", loads " + device.threadLoads.keySet()
                + ", flags " + device.flags + ", fps " + device.targetFps + ", license bytes " + device.inits.get(0).appLicense.length);
        System.out.println("service calls: " + device.calls);
    }
}
