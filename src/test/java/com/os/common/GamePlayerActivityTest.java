/*
 * Robolectric tests of MainActivity. UnityPlayer, UnityMessages, PluginUtils and
 * GCloudAppLifecycle keep static lists of what they received, and setUp clears these because they
 * outlive each test. The tests check the library load order and the splash video laid over the
 * Unity view, which is removed on completion or error. They also check which lifecycle calls reach
 * GCloud observers and Unity, and that a rotation keeps the same activity. Finally they check the
 * order of permission-result deliveries and how CustomVideo measures.
 */
package com.os.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.gcloud.plugin.PluginUtils;
import com.tencent.tmgp.PermissionPlugin;
import com.tencent.tmgp.UnityMessages;
import com.tencent.tmgp.osgame.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamePlayerActivityTest {
    private ShadowMediaPlayer.MediaInfo splash;

    @Before
    public void setUp() {
        UnityMessages.clear();
        UnityPlayer.calls.clear();
        GCloudAppLifecycle.Instance.calls.clear();
        GCloudAppLifecycle.Instance.observerNames.clear();
        // A 1000 ms clip with no preparation delay, registered for the splash resource URI so
        // ShadowMediaPlayer can play and complete it; tests change this shared info before
        // building the activity.
        Uri uri = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.videosplash);
        splash = new ShadowMediaPlayer.MediaInfo(1000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), splash);
    }

    @Test
    public void startShowsSplashOverUnityAndForwardsTheLifecycle() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // The libraries are requested in exactly this order.
        assertEquals(Arrays.asList("PluginCrosCurl", "TDataMaster", "GPixUI", "GPM", "HttpDnsPlugin", "MSDKPIXCore", "gcloud", "tersafe", "tgpa"),
                PluginUtils.requested);
        assertEquals(Arrays.asList("com.tencent.gcloud.GCloudAppLifecycleListener", "com.tdatamaster.tdm.gcloud.lifecycle.PluginReportLifecycle",
                "com.itop.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle"), GCloudAppLifecycle.Instance.observerNames);
        assertTrue(((android.view.ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        View video = app.get().findViewById(R.id.videoView);
        assertTrue(video instanceof CustomVideo);

        // Two seconds covers the 1000 ms clip, so its completion has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("the splash closes when the clip completes", app.get().findViewById(R.id.videoView));

        app.newIntent(new Intent("again"));
        app.get().onActivityResult(5, 6, null);
        // GCloud observers see every lifecycle step, while Unity sees only create, resume,
        // newIntent, pause and destroy; on destroy Unity gets one OnApplicationTerminated with an
        // empty argument.
        app.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onNewIntent", "onActivityResult", "onPause", "onStop",
                "onRestart", "onStart", "onResume", "onPause", "onStop", "onDestroy"), GCloudAppLifecycle.Instance.calls);
        assertEquals(Arrays.asList("create", "resume", "newIntent", "pause", "resume", "pause", "destroy"), UnityPlayer.calls);
        assertEquals(Arrays.asList(""), UnityMessages.args("BootObj", "OnApplicationTerminated"));
    }

    @Test
    public void configurationChangeReachesUnityWithoutARebuild() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = app.get();
        Configuration turned = new Configuration(before.getResources().getConfiguration());
        turned.orientation = turned.orientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        app.configurationChange(turned);
        // The same instance after the change shows the activity was not recreated; Unity gets
        // configurationChanged and no termination message.
        assertSame(before, app.get());
        assertEquals(Arrays.asList("create", "resume", "configurationChanged"), UnityPlayer.calls);
        assertTrue(UnityMessages.args("BootObj", "OnApplicationTerminated").isEmpty());
    }

    @Test
    public void splashErrorFallsBackToUnitySplash() {
        // The error fires 100 ms into playback. After 500 ms the splash is gone, and Unity's own
        // splash has been added instead.
        splash.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.videoView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(activity.findViewById(R.id.videoView));
        assertTrue(UnityPlayer.calls.contains("AddSplash"));
    }

    /** A GCloud SDK observer: notes the Unity messages already sent when a permission result reaches it. */
    public static class PermissionObserver {
        /**
         * Static because addObserverByName creates the instance and the test holds no reference to
         * it.
         */
        static final List<String> sentBefore = new ArrayList<>();

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (String[] message : UnityPlayer.messages) {
                sentBefore.add(message[1]);
            }
        }
    }

    @Test
    public void permissionResultReachesUnityThenTheObserversThenPermissionPlugin() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GCloudAppLifecycle.Instance.addObserverByName(PermissionObserver.class.getName());
        PermissionPlugin.requestSelfPermission("a", "BootObj/Permission");
        // Drops the messages from setup so only those caused by the result are counted.
        UnityMessages.clear();
        PermissionObserver.sentBefore.clear();
        // Expected order: the raw result as JSON to BootObj/SDKManager, then the GCloud observers,
        // which see only that message, then PermissionPlugin's status for each of the two
        // permissions at the path given on request.
        activity.onRequestPermissionsResult(PermissionPlugin.REQUEST_CODE, new String[] {"a", "b"}, new int[] {0, -1});
        JSONObject json = new JSONObject(UnityMessages.args("BootObj/SDKManager", "OnRequestPermissionsResult").get(0));
        assertEquals(PermissionPlugin.REQUEST_CODE, json.getInt("requestCode"));
        assertEquals("[\"a\",\"b\"]", json.getJSONArray("permissions").toString());
        assertEquals("[0,-1]", json.getJSONArray("grantResults").toString());
        assertEquals(Arrays.asList("OnRequestPermissionsResult"), PermissionObserver.sentBefore);
        List<String> sent = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            sent.add(message[0] + "." + message[1]);
        }
        assertEquals(Arrays.asList("BootObj/SDKManager.OnRequestPermissionsResult", "BootObj/Permission.OnPermissionResult",
                "BootObj/Permission.OnPermissionResult"), sent);
    }

    @Test
    public void customVideoKeepsItsAspectRatioToTheHeight() {
        CustomVideo video = new CustomVideo(RuntimeEnvironment.getApplication());
        int exactly = View.MeasureSpec.EXACTLY;
        video.measure(View.MeasureSpec.makeMeasureSpec(500, exactly), View.MeasureSpec.makeMeasureSpec(1080, exactly));
        // With no video size set, the width follows the height alone: 1080 × 7 / 3 = 2520,
        // ignoring the 500 offered.
        assertEquals(2520, video.getMeasuredWidth());
        video.SetVideoSize(0, 100);
        // After the zero-width call, the 1600 × 900 size applies, so a 900 height gives 900 × 1600
        // / 900 = 1600.
        video.SetVideoSize(1600, 900);
        video.measure(View.MeasureSpec.makeMeasureSpec(500, exactly), View.MeasureSpec.makeMeasureSpec(900, exactly));
        assertEquals(1600, video.getMeasuredWidth());
        assertEquals(900, video.getMeasuredHeight());
    }
}
