/*
 * Runs the SDK end to end inside a Robolectric test, acting as the game engine. A local backend
 * server is started on a free port, and that port is spliced into the init JSON so every request
 * goes to loopback. Replies that the SDK sends to the host callback land in a queue, and the test
 * blocks on that queue wherever the SDK answers asynchronously. The callback has to be set before
 * init, because init reports its result only through it. Records kept by the plug-in layer and
 * tracked events are printed at the end.
 */
package com.tencent.estv.livesdk.examples;

import com.sun.net.httpserver.HttpServer;
import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.Shadow;
import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.pluginproc.ESTPluginExecutor;
import com.tencent.tmgp.osgame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.estv.EstvBackendServer;

/**
 * Plays the game engine: starts the backend stand-in on loopback, sets the host callback, inits
 * the live-stream SDK against it through local_switch, then opens the plug-in's pages, printing
 * what reached the host callback and the plug-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSdkExample {
    @Test
    public void initAndOpen() throws Exception {
        // Port 0 makes the OS pick a free port, which is read back below for the serverHost URL.
        HttpServer server = EstvBackendServer.start(0, "example-secret", Paths.get(EstvBackendServer.DEFAULT_DATA));
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Callbacks may arrive on other threads, so a blocking queue hands them to the test
        // thread.
        LinkedBlockingQueue<String> toEngine = new LinkedBlockingQueue<>();
        ESTPluginExecutor sdk = ESTPluginExecutor.Holder.INSTANCE;
        sdk.setHostCallback(new IHostCallback() {
            @Override
            public void callGameEngine(String data, Map<String, Object> extra) {
                toEngine.add(data);
            }

            @Override
            public void callbackPlugin(String method, int callbackId, String data) {
                // Plug-in callbacks are tagged with "callback", method and id so they can be told
                // apart from engine messages in the same queue.
                toEngine.add("callback " + method + "#" + callbackId + " " + data);
            }
        });
        // local_switch turns on Debug and points the SDK at the loopback server instead of its
        // default host.
        sdk.init(game, "{\"engine_type\":1,"
                + "\"init\":{\"sdkAppId\":\"1001\",\"secretKey\":\"example-secret\",\"appId\":\"app-1\",\"openId\":\"open-1\",\"gameUid\":\"role-1\","
                + "\"areaId\":\"1\",\"partition\":\"7\",\"accountType\":\"1\",\"model\":\"Pixel 8\",\"adultType\":\"1\",\"isDebug\":\"0\"},"
                + "\"local_switch\":{\"Debug\":true,\"envId\":3,\"serverHost\":\"http://127.0.0.1:" + server.getAddress().getPort() + "\"}}");
        // poll returns null if init has not answered within 30 seconds, so a hung init prints
        // "init -> null" instead of blocking forever.
        System.out.println("init -> " + toEngine.poll(30, TimeUnit.SECONDS));
        System.out.println("available(live) -> " + sdk.available(game, "live"));
        System.out.println("available(match) -> " + sdk.available(game, "match"));
        System.out.println("getSwitch(floatwindow_switch) -> " + sdk.getSwitch("floatwindow_switch"));
        sdk.firePlugin(game, "live", 3);
        sdk.openAnchorRoom(game, "{\"productId\":\"live\",\"anchorId\":\"a100\",\"platId\":\"2\",\"anchorSource\":1}");
        sdk.openCommunity(game, "https://community.example/post/1");
        System.out.println("openPopWindow -> " + sdk.openPopWindow(game));
        System.out.println("openPopupWindowSlap -> " + sdk.openPopupWindowSlap(game));
        System.out.println("showFloatPlayer -> " + sdk.showFloatPlayer(game, "{\"anchorId\":\"a100\"}"));
        sdk.getAnchorBusList(game, "");
        // The anchor list comes back asynchronously through callGameEngine, so it is read from the
        // queue rather than from a return value.
        System.out.println("getAnchorBusList -> " + toEngine.poll(30, TimeUnit.SECONDS));
        sdk.invokeCallback("share", 12, "{\"ok\":1}");
        // invokeCallback is expected to answer at once through callbackPlugin, so a 1 second wait
        // is enough.
        System.out.println("invokeCallback -> " + toEngine.poll(1, TimeUnit.SECONDS));
        for (String record : Shadow.records) {
            System.out.println("plug-in stand-in: " + record);
        }
        for (String event : Track.getInstance().events) {
            System.out.println("track: " + event);
        }
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }
}
