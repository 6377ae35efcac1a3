/*
 * Tests the SDK's public entry points against a local backend server that serves a per-test copy
 * of the data folder. Each test starts from resetProcess, which clears the singleton state that
 * survives between tests in one JVM. The init helper starts the server lazily, runs init and
 * unwraps the data field of the engine reply. Tests then edit files in the copied folder, or
 * fields of InitData, to steer the flow into H5 mode, failures, switch-off cases and empty
 * replies. Outcomes are checked through engine replies, tracked events and the records of calls
 * that reached the plug-in layer.
 */
package com.tencent.estv.livesdk.pluginproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.PluginManagerWrap;
import com.tencent.estv.host.Shadow;
import com.tencent.estv.livesdk.Environment;
import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;
import com.tencent.tmgp.osgame.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import stubs.estv.EstvBackendServer;

@RunWith(RobolectricTestRunner.class)
public class ESTPluginExecutorTest {
    /**
     * The server always runs with this value; passing a different secret to init makes the backend
     * refuse the token.
     */
    static final String SECRET = "s3cret";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Collects both engine messages and plug-in callbacks, in arrival order.
     */
    private final LinkedBlockingQueue<String> toEngine = new LinkedBlockingQueue<>();
    /**
     * One shared instance for every test, which is why setUp has to reset the process-wide state
     * first.
     */
    private final ESTPluginExecutor sdk = ESTPluginExecutor.Holder.INSTANCE;
    private HttpServer server;
    private Path data;
    private MainActivity game;

    /** A fresh process: no init done, no host, no plug-in loaded. */
    static void resetProcess() {
        InitState.curState = InitState.UNINITIALIZED;
        // An empty host makes a later test depend on local_switch, or on its own assignment, to
        // reach the server.
        BaseRequest.HTTP_HOST = "";
        InitData initData = InitData.getInstance();
        initData.authInfo = null;
        initData.tabConfigBean = null;
        initData.popupWinCfg = null;
        initData.slugPopupBean = null;
        initData.pluginZipFile = null;
        initData.pluginVersion = 0;
        initData.shouldUseH5 = false;
        // Clears the loaded plug-in archive so a test starts with no plug-in loaded.
        PluginManagerWrap.getInstance(null).loadedZip = null;
        Shadow.records.clear();
        Track.getInstance().events.clear();
        // The shadow-prepare task keeps a static flag; resetting it lets that step run again in
        // the next test.
        ReflectionHelpers.setStaticField(com.tencent.estv.livesdk.pluginproc.flowtask.ShadowPrepareTask.class, "initialized", false);
    }

    /** A copy of the backend's data folder that a test may change. */
    static Path copyData(TemporaryFolder folder) throws Exception {
        Path copy = folder.newFolder("estv-data").toPath();
        Path source = Paths.get(EstvBackendServer.DEFAULT_DATA);
        // Files.walk visits a directory before its contents, so each target folder exists before
        // files are copied into it.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Keeps each file's path relative to the source root, so the copy has the same
                // layout the server expects.
                Path target = copy.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        return copy;
    }

    static String params(int port, int engineType, String secret, String adultType) {
        return "{\"engine_type\":" + engineType + ",\"init\":{\"sdkAppId\":\"1001\",\"secretKey\":\"" + secret + "\",\"appId\":\"app-1\","
                + "\"openId\":\"open-1\",\"gameUid\":\"role-1\",\"areaId\":\"1\",\"partition\":\"7\",\"accountType\":\"1\",\"model\":\"Pixel 8\","
                + "\"adultType\":\"" + adultType + "\",\"isDebug\":\"0\"},"
                + "\"local_switch\":{\"Debug\":true,\"envId\":3,\"serverHost\":\"http://127.0.0.1:" + port + "\"}}";
    }

    @Before
    public void setUp() throws Exception {
        // Reset must come before the callback is installed and init runs, so no state from a
        // previous test leaks into this one.
        resetProcess();
        // Each test gets its own copy, so edits to tab_list.json, auth.json and the rest never
        // reach other tests.
        data = copyData(folder);
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        sdk.setHostCallback(new IHostCallback() {
            @Override
            public void callGameEngine(String message, Map<String, Object> extra) {
                toEngine.add(message);
            }

            @Override
            public void callbackPlugin(String method, int callbackId, String message) {
                // Formats plug-in callbacks as "method#id message";
                // startParamsUserChangeCallbacksAndQuit expects "share#12 {\"ok\":1}".
                toEngine.add(method + "#" + callbackId + " " + message);
            }
        });
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Starts the server on the first call only, so repeated init calls in one test hit the same
     * port; setting server to null forces a new start.
     */
    private String init(String secret, String adultType, int engineType) throws Exception {
        if (server == null) {
            server = EstvBackendServer.start(0, SECRET, data);
        }
        sdk.init(game, params(server.getAddress().getPort(), engineType, secret, adultType));
        String reply = toEngine.poll(30, TimeUnit.SECONDS);
        // The engine reply looks like {"type":"3","data":"1"}; only data is returned, "1" for
        // success and "0" for failure, or null if nothing arrived within 30 seconds.
        return reply == null ? null : JsonParser.parseString(reply).getAsJsonObject().get("data").getAsString();
    }

    private String reply() throws Exception {
        return toEngine.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void initRunsTheFlowInOrderAndAnswersAgainWithoutRunning() throws Exception {
        // Engine type 1 with adultType "1" runs the whole flow and ends in the native state.
        assertEquals("1", init(SECRET, "1", 1));
        assertEquals(InitState.INITIALIZED_NATIVE, InitState.curState);
        // Expected step order; each tracked event must begin with "box_tv_" plus the step name and
        // code 0, and there must be exactly this many events.
        String[] steps = {"platform_verify", "prepare", "auth", "gettablist", "getskinkey", "parse_skin_config", "init_bugly",
                "getplugin", "shadow_prepare", "loadplugin", "get_popup_window", "initial"};
        List<String> events = Track.getInstance().events;
        assertEquals(steps.length, events.size());
        for (int i = 0; i < steps.length; i++) {
            assertTrue(events.get(i), events.get(i).startsWith("box_tv_" + steps[i] + " {code=0"));
        }
        InitData initData = InitData.getInstance();
        assertEquals(10190850012L, initData.pluginVersion);
        assertEquals(20251201L, initData.skinVersion);
        assertTrue(initData.appConfig.contains("game_bugly_id"));
        assertTrue(initData.shouldSpBroadcasting);
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort(), BaseRequest.HTTP_HOST);

        // A second init after success is answered with the product list and auth token; the
        // unchanged event count below shows that no step ran again.
        sdk.init(game, params(server.getAddress().getPort(), 3, SECRET, "1"));
        String again = reply();
        assertTrue(again, again.contains("\"productList\":[\"live\",\"match\"]") && again.contains("\"authToken\":\"" + initData.authInfo.auth_token));
        assertEquals(steps.length, Track.getInstance().events.size());
    }

    @Test
    public void initWithoutLocalSwitchIsAReleaseLaunch() throws Exception {
        server = EstvBackendServer.start(0, SECRET, data);
        // the address an earlier auth handed out
        BaseRequest.HTTP_HOST = "http://127.0.0.1:" + server.getAddress().getPort();
        String params = params(server.getAddress().getPort(), 1, SECRET, "1");
        // Cuts the string at ",\"local_switch\"" and adds the closing brace. For example
        // `..."isDebug":"0"},"local_switch":{...}}` becomes `..."isDebug":"0"}}`.
        sdk.init(game, params.substring(0, params.indexOf(",\"local_switch\"")) + "}");
        assertEquals("{\"type\":\"3\",\"data\":\"1\"}", reply());
        assertEquals(Environment.RELEASE.id, InitData.getInstance().envId);
    }

    @Test
    public void tabForH5EndsInH5ModeWithTheH5Url() throws Exception {
        Path tabs = data.resolve("tab_list.json");
        // Turns the live tab from a native product into an H5 one; ${base} in the URL is expected
        // to be replaced by the server address, as the assertion below shows.
        Files.write(tabs, new String(Files.readAllBytes(tabs), "UTF-8")
                .replace("\"product_id\":\"live\",\"product_name\":\"Live\",\"product_type\":1,\"product_switch\":1,\"h5_switch\":0,\"h5_url\":\"\"",
                        "\"product_id\":\"live\",\"product_name\":\"Live\",\"product_type\":1,\"product_switch\":0,\"h5_switch\":1,\"h5_url\":\"${base}/h5/live?x=1\"")
                .getBytes("UTF-8"));
        assertEquals("1", init(SECRET, "1", 1));
        assertEquals(InitState.INITIALIZED_H5, InitState.curState);
        // The plug-in zip stays null because the flow ends once the tabs choose H5.
        assertNull("the flow stopped at the tabs", InitData.getInstance().pluginZipFile);
        // The nickname holds a space, & and = so the test checks percent-encoding: "Ann & Bo=1"
        // must become "Ann%20%26%20Bo%3D1", with the space as %20, not +.
        InitData.getInstance().initParamBean.nickName = "Ann & Bo=1";
        assertEquals("{\"type\":\"2\",\"data\":\"http://127.0.0.1:" + server.getAddress().getPort()
                + "/h5/live?x=1&appId=app-1&productId=live&sdkAppId=1001&platid=1&openid=open-1&areaid=1&partition=7&roleid=role-1"
                + "&nickname=Ann%20%26%20Bo%3D1&accountType=1&model=Pixel%208\"}",
                sdk.available(game, "live"));
        // "match" is still a native tab, but with only H5 initialized it is reported as
        // unavailable (type 3).
        assertEquals("native open but only H5 initialized", "{\"type\":\"3\"}", sdk.available(game, "match"));
        assertTrue(sdk.available2(game));
        // In H5 mode these calls must not reach the plug-in; Shadow.records stays empty, although
        // closeFloatPlayer still returns true.
        sdk.firePlugin(game, "match", 1);
        assertFalse(sdk.showFloatPlayer(game, "{}"));
        assertTrue(sdk.closeFloatPlayer(game, "{}"));
        assertEquals(List.of(), Shadow.records);
    }

    @Test
    public void failingStepsAnswerZeroAndLeaveItUninitialized() throws Exception {
        String abi = Build.CPU_ABI;
        // An x86_64 ABI is expected to fail the first step; the finally block restores the real
        // value so later inits in this test are not affected.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        try {
            assertEquals("0", init(SECRET, "1", 1));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
        }
        assertEquals(InitState.UNINITIALIZED, InitState.curState);
        assertEquals("token refused", "0", init("wrong-secret", "1", 1));

        Path auth = data.resolve("auth.json");
        String original = new String(Files.readAllBytes(auth), "UTF-8");
        // Closing box_switch makes init answer "0", yet the auth result is still stored, as the
        // next assertion checks.
        Files.write(auth, original.replace("\"box_switch\":\"1\"", "\"box_switch\":\"0\"").getBytes("UTF-8"));
        assertEquals("0", init(SECRET, "1", 1));
        assertEquals("auth is kept though the switch is closed", "0", InitData.getInstance().authInfo.cfg.get("box_switch"));
        // Restores auth.json so the next failure is caused by the missing plug-in alone.
        Files.write(auth, original.getBytes("UTF-8"));

        // The server is stopped and cleared, so the next init starts a fresh one over the folder
        // with the plugin directory removed.
        server.stop(0);
        Files.delete(data.resolve("plugin/config.json"));
        Files.delete(data.resolve("plugin"));
        server = null;
        assertEquals("no plug-in", "0", init(SECRET, "1", 1));
        assertEquals(InitState.UNINITIALIZED, InitState.curState);
        // The last tracked event is the final initial step with code -1, which marks the failed
        // flow.
        assertTrue(Track.getInstance().events.get(Track.getInstance().events.size() - 1).startsWith("box_tv_initial {code=-1"));
    }

    @Test
    public void availabilityFollowsSwitchesAndTheAntiAddictionGate() throws Exception {
        // Before any init every product is reported as type 3, and available2 is false.
        assertEquals("{\"type\":\"3\"}", sdk.available(game, "live"));
        assertFalse(sdk.available2(game));
        // An empty adultType lets init succeed, but the anti-addiction gate still keeps live
        // unavailable.
        assertEquals("1", init(SECRET, "", 1));
        assertEquals("{\"type\":\"3\"}", sdk.available(game, "live"));
        assertFalse(sdk.available2(game));
        sdk.openAnchorRoom(game, "{\"productId\":\"live\"}");
        assertFalse(sdk.openCommunity(game, "https://x.example"));
        // Only one record exists, so neither openAnchorRoom nor openCommunity reached the plug-in
        // while the gate was closed.
        assertEquals(1, Shadow.records.size());

        // Setting adultType directly on the stored params opens the gate without a new init.
        InitData.getInstance().initParamBean.adultType = "1";
        assertEquals("{\"type\":\"1\"}", sdk.available(game, "live"));
        // Unknown products answer type 3, the same as closed ones.
        assertEquals("{\"type\":\"3\"}", sdk.available(game, "shop"));
        assertEquals("{\"type\":\"3\"}", sdk.available(game, "none"));
        assertTrue(sdk.available2(game));
        assertTrue(sdk.getSwitch("popup_win_switch"));
        assertFalse(sdk.getSwitch("anti_addiction_watch_time"));
        assertFalse(sdk.getSwitch("popup_win_cd"));
    }

    @Test
    public void entryCallsReachThePluginOnlyAfterInit() throws Exception {
        // Every entry call before init must return false or do nothing: no engine reply within 300
        // ms and no plug-in records.
        sdk.firePlugin(game, "live", 2);
        sdk.openAnchorRoom(game, "{}");
        assertFalse(sdk.openCommunity(game, "u"));
        assertFalse(sdk.openPopWindow(game));
        assertFalse(sdk.openPopupWindowSlap(game));
        assertFalse(sdk.showFloatPlayer(game, "d"));
        assertFalse(sdk.hideFloatPlayer(game, "d"));
        assertFalse(sdk.notifyFloatPlayer(game, "d"));
        assertFalse(sdk.closeFloatPlayer(game, "d"));
        sdk.getAnchorBusList(game, "");
        assertNull(toEngine.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(List.of(), Shadow.records);

        assertEquals("1", init(SECRET, "1", 1));
        // The archive name appears in every startActivity record, so it is read once for the
        // expected strings.
        String zip = InitData.getInstance().pluginZipFile.getName();
        sdk.firePlugin(game, "live", 2);
        assertEquals("live", PluginDataHolder.getInstance().productId);
        // openAnchorRoom is expected to forward anchorId, platId and anchorSource and to use
        // source 10, as record 2 shows.
        sdk.openAnchorRoom(game, "{\"productId\":\"match\",\"anchorId\":\"a1\",\"platId\":\"p\",\"anchorSource\":4}");
        assertTrue(sdk.openCommunity(game, "https://c.example/1"));
        // openCommunity leaves the product id empty, replacing the "live" set by firePlugin.
        assertEquals("", PluginDataHolder.getInstance().productId);
        assertTrue(sdk.openPopWindow(game));
        assertTrue(sdk.openPopupWindowSlap(game));
        for (String method : new String[] {"show", "hide", "notify", "close"}) {
            boolean called = method.equals("show") ? sdk.showFloatPlayer(game, "d") : method.equals("hide") ? sdk.hideFloatPlayer(game, "d")
                    : method.equals("notify") ? sdk.notifyFloatPlayer(game, "d") : sdk.closeFloatPlayer(game, "d");
            assertTrue(method, called);
        }
        List<String> records = Shadow.records;
        // Record 0 is the plug-in entry made during init; on the default device KEY_DELETE_OAT is
        // true.
        assertTrue(records.get(0), records.get(0).startsWith("enter 1000 {") && records.get(0).contains("KEY_DELETE_OAT=true"));
        // firePlugin("live", 2) opens the home page with KEY_SOURCE=2.
        assertEquals("startActivity com.tencent.estv.home.ESTVHomeActivity {KEY_SOURCE=2} from " + zip, records.get(1));
        assertEquals("startActivity com.tencent.estv.home.ESTVHomeActivity {KEY_ANCHOR_ID=a1, KEY_ANCHOR_PLATID=p, KEY_ANCHOR_SOURCE=4, KEY_SOURCE=10} from " + zip, records.get(2));
        assertEquals("startActivity com.tencent.estv.home.ESTVHomeTransparentActivity {KEY_OPEN_URL=https://c.example/1} from " + zip, records.get(3));
        assertEquals("startActivity com.tencent.estv.LivePopActivity {} from " + zip, records.get(4));
        assertEquals("startActivity com.tencent.estv.popup.SlugPopupActivity {} from " + zip, records.get(5));
        // Records 6 to 9 come from the four float-player calls in loop order, so index 9 is close,
        // which maps to closeOverlay with the raw argument.
        assertEquals("callMethod com.tencent.estv.floatwindow.service.OverlayUtil.closeOverlay d", records.get(9));
    }

    @Test
    public void popupConfigWithoutSlugListOpensNoSlugPopup() throws Exception {
        // A popup config with only a popup id and no slug list.
        Files.write(data.resolve("popup_cfg.json"), "{\"result\":0,\"msg\":\"\",\"data\":{\"popup_id\":\"welcome\"}}".getBytes("UTF-8"));
        assertEquals("1", init(SECRET, "1", 1));
        // With no slug list, only the slug popup is refused; the plain popup still opens.
        assertFalse(sdk.openPopupWindowSlap(game));
        assertTrue(sdk.openPopWindow(game));
        // Index 1 because record 0 is the plug-in entry made during init.
        assertEquals("startActivity com.tencent.estv.LivePopActivity {} from " + InitData.getInstance().pluginZipFile.getName(), Shadow.records.get(1));
    }

    @Test
    public void anchorListRepliesWithTheServerListOrEmpty() throws Exception {
        assertEquals("1", init(SECRET, "1", 1));
        sdk.getAnchorBusList(game, "");
        String list = reply();
        // The server list arrives as a JSON string inside the data field, hence the escaped
        // quotes.
        assertTrue(list, list.startsWith("{\"type\":\"5\",\"data\":\"{\\\"anchors\\\":[{\\\"anchor_id\\\":\\\"a100\\\""));
        Files.delete(data.resolve("anchor_bus_list.json"));
        sdk.getAnchorBusList(game, "");
        // When the backend has no anchor list, the reply still arrives, with empty data.
        assertEquals("{\"type\":\"5\",\"data\":\"\"}", reply());
    }

    @Test
    public void startParamsUserChangeCallbacksAndQuit() throws Exception {
        // Start params can be updated without init and go straight to the plug-in's data holder;
        // invalid JSON returns false.
        assertTrue(sdk.updateStartParams("{\"openId\":\"o2\"}"));
        assertEquals("o2", PluginDataHolder.getInstance().initParam.openId);
        assertFalse(sdk.updateStartParams("not json"));

        InitParamBean current = new InitParamBean();
        current.openId = "o1";
        current.gameUid = "u1";
        // A null current user always counts as a change.
        assertTrue(ESTPluginExecutor.isChangeUser("{}", null));
        // Only a changed nickname with the same openId and gameUid is not a user change.
        assertFalse(ESTPluginExecutor.isChangeUser("{\"init\":{\"openId\":\"o1\",\"gameUid\":\"u1\",\"nickName\":\"new\"}}", current));
        assertTrue(ESTPluginExecutor.isChangeUser("{\"init\":{\"openId\":\"o1\",\"gameUid\":\"u2\"}}", current));
        // A different partition counts as a change, even though the current params have none set.
        assertTrue(ESTPluginExecutor.isChangeUser("{\"init\":{\"openId\":\"o1\",\"gameUid\":\"u1\",\"partition\":\"9\"}}", current));
        // Unparseable params are not treated as a change.
        assertFalse(ESTPluginExecutor.isChangeUser("not json", current));

        sdk.invokeCallback("share", 12, "{\"ok\":1}");
        assertEquals("share#12 {\"ok\":1}", reply());
        sdk.quitLive("{}");
        // quitLive ends the current process, which Robolectric records instead of really killing
        // it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
