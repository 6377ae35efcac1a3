/*
 * Registers the splash clip with Robolectric's media player and creates the MAGT init provider. It
 * then runs MainActivity from setup to destroy, printing the content view tree before and after
 * two seconds of main-looper time. Last it prints the calls and messages recorded by PluginUtils,
 * GCloudAppLifecycle and UnityPlayer. hostDecodesSplash is public and static so that other
 * examples can register the clip before they start the activity.
 */
package com.tencent.tmgp.osgame.examples;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.gcloud.plugin.PluginUtils;
import com.tencent.tmgp.osgame.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Starts the app as the device would: the launcher activity goes through its whole life in
 * Robolectric, and what the window shows and what reached Unity and GCloud is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** The host's part: the device decodes the one-second splash clip. */
    public static void hostDecodesSplash() {
        Uri splash = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + com.os.common.R.raw.videosplash);
        // MediaInfo(1000, 0) gives the clip a duration of 1000 ms and no preparation delay, which
        // the shadow player uses when the activity plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), splash), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void start() {
        hostDecodesSplash();
        // the system creates the app's providers before the launcher activity
        Robolectric.setupContentProvider(com.mediatek.magt.MAGTInitProvider.class, "com.tencent.tmgp.osgame.MAGTInitProvider");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("plug-in libraries asked for: " + PluginUtils.requested);
        System.out.println("GCloud observers: " + GCloudAppLifecycle.Instance.observerNames);
        System.out.println("window while the splash plays:");
        print(app.get().getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        // Two seconds of looper time outlast the one-second clip, so whatever follows its end has
        // run by the second print.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("window after the splash:");
        print(app.get().getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        // Finishing the lifecycle before printing lets the lists include the pause, stop and
        // destroy calls.
        app.pause().stop().destroy();
        System.out.println("Unity player calls: " + UnityPlayer.calls);
        System.out.println("GCloud lifecycle calls: " + GCloudAppLifecycle.Instance.calls);
        for (String[] message : UnityPlayer.messages) {
            System.out.println("to Unity: " + String.join(" | ", message));
        }
    }

    static void print(View view, String indent) {
        // View ids are printed in hex only when positive, which leaves out views without an id
        // (View.NO_ID is -1).
        System.out.println(indent + view.getClass().getName() + (view.getId() > 0 ? " #" + Integer.toHexString(view.getId()) : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
