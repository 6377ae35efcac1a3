/*
 * Checks that HeadSetStatusWrapper reports the headset state from broadcasts handled by
 * HeadsetMonitorService. Init only asks for the service to be started, so the test builds the
 * service itself from the recorded start intent. Each broadcast then moves the status: a headset
 * plug with state 1 gives WIRED, a connected Bluetooth headset gives BLUETOOTH, and audio becoming
 * noisy gives NONE again. Destroying the service must unregister its one receiver.
 */
package com.tencent.tmgp.headphonedetectlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.tencent.tmgp.osgame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class HeadSetStatusWrapperTest {
    private void deliver(Application app, HeadsetMonitorService service, Intent broadcast) {
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        // Broadcasts are dispatched on the main looper, and the follow-up work posted to the
        // service handler runs on that handler's looper, so both loopers are idled before the
        // status is read.
        shadowOf(service.mHandler.getLooper()).idle();
    }

    @Test
    public void monitorServiceFollowsHeadsetBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HeadSetStatusWrapper wrapper = new HeadSetStatusWrapper();
        wrapper.Init(activity);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HeadsetMonitorService.class.getName(), started.getComponent().getClassName());
        // the system's part: it creates the service that was started
        ServiceController<HeadsetMonitorService> controller = Robolectric.buildService(HeadsetMonitorService.class, started).create().startCommand(0, 1);
        HeadsetMonitorService service = controller.get();

        assertEquals(AudioSetStatus.NONE, wrapper.GetHeadSetStatus());
        deliver(app, service, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(AudioSetStatus.WIRED, wrapper.GetHeadSetStatus());
        deliver(app, service, new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        assertEquals(AudioSetStatus.BLUETOOTH, wrapper.GetHeadSetStatus());
        deliver(app, service, new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(AudioSetStatus.NONE, wrapper.GetHeadSetStatus());

        // Exactly one such receiver is registered while the service runs, and none after destroy.
        assertEquals(1, monitorReceivers(app));
        controller.destroy();
        assertEquals(0, monitorReceivers(app));
    }

    private static long monitorReceivers(Application app) {
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof HeadsetStatusChangeEventReceiver).count();
    }
}
