/*
 * Tests single flow steps and the request layer on their own, without running init. A dispatcher
 * puts next, error and interrupt calls into a queue, so each step's outcome can be read in order.
 * setUp resets the process, fills InitData with minimal start params and an empty auth config, and
 * sets up FilePath. The tests cover the signed common query and error codes of requests, the
 * fallback of plug-in and skin fetches to stored or debug-local packages, and the rule that
 * decides whether the preload step keeps OAT files.
 */
package com.tencent.estv.livesdk.pluginproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.tencent.estv.host.Shadow;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.TaskRequest;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.flowtask.FetchPluginTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.FetchSkinTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.ShadowPreloadTask;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.TGASHA256EncryptUtil;
import com.tencent.estv.shadow.common.whitelist.AuthBean;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;
import com.tencent.estv.shadow.common.whitelist.LocalSwitchBean;
import com.tencent.estv.shadow.common.whitelist.TabConfigBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FlowRulesTest {
    /**
     * Each dispatcher callback adds one entry, so a test can poll them in order.
     */
    private final LinkedBlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
    private final InitData data = InitData.getInstance();
    private Application app;

    /**
     * Records outcomes only; it does not move on to a next task.
     */
    private final FlowTaskDispatcher<InitData> dispatcher = new FlowTaskDispatcher<InitData>() {
        @Override
        public void next() {
            outcomes.add("next");
        }

        @Override
        public void error(String msg) {
            outcomes.add("error: " + msg);
        }

        @Override
        public void interrupt(InitData initData) {
            outcomes.add("interrupt");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Reuses the full reset so InitData, tracked events and plug-in records start empty.
        ESTPluginExecutorTest.resetProcess();
        app = RuntimeEnvironment.getApplication();
        data.initParamBean = new InitParamBean();
        data.initParamBean.sdkAppId = "1001";
        data.initParamBean.secretKey = "k";
        data.initParamBean.gameUid = "u";
        data.initParamBean.openId = "o";
        data.initParamBean.model = "Pixel 8";
        data.localSwitch = new LocalSwitchBean();
        data.authInfo = new AuthBean();
        data.authInfo.auth_token = "t1";
        data.authInfo.cfg = new HashMap<>();
        // Must run before the tasks, because FILE_PLUGIN and FILE_SKIN come from it.
        FilePath.init(app, "rules");
    }

    private String outcome() throws InterruptedException {
        // Returns null after 20 seconds, which fails the comparing assertion instead of hanging.
        return outcomes.poll(20, TimeUnit.SECONDS);
    }

    /**
     * Builds a one-entry zip in memory, enough for tasks that only read config.json or
     * app_config.json.
     */
    private static byte[] zip(String entry, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    @Test
    public void requestsCarryTheSignedCommonQueryAndReportEachFailure() throws Exception {
        // Binds to loopback on a free port with the default backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<>();
        // Status code and body live in an array so the handler lambda sees changes made later in
        // the test.
        String[] answer = {"200", "{\"result\":0,\"data\":{\"product_tab_list\":[]}}"};
        server.createContext("/tab_list", exchange -> {
            // Records the raw query and both auth headers, so the signature can be checked against
            // the exact bytes sent.
            seen.add("?" + exchange.getRequestURI().getRawQuery() + " " + exchange.getRequestHeaders().getFirst("X-ESTV-Token")
                    + " " + exchange.getRequestHeaders().getFirst("X-ESTV-AuthToken"));
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        BaseRequest.HTTP_HOST = "http://127.0.0.1:" + server.getAddress().getPort();
        BaseResult<TabConfigBean> result = new BaseResult<TabConfigBean>() {
            @Override
            public void onResult(TabConfigBean tabs) {
                outcomes.add("result " + tabs);
            }

            @Override
            public void onError(int code, String message) {
                outcomes.add("error " + code + " " + message);
            }
        };
        java.lang.reflect.Type type = new TypeToken<BaseResp<TabConfigBean>>() {
        }.getType();
        // Read before the request, since the query's seq is expected to equal this value.
        int seq = BaseRequest.REQUEST_SEQ;
        try {
            new TaskRequest<TabConfigBean>().doRequest(type, result);
            assertEquals("result TabConfigBean[]", outcome());
            // area, partition and account_type come out as "null" because setUp leaves them unset;
            // the space in the model is sent as %20.
            String query = "?sdk_appid=1001&client_type=1&app_type=0&client_ver=10190850008&seq=" + seq
                    + "&userid=u&openid=o&model=Pixel%208&os_ver=" + Build.VERSION.SDK_INT + "&area=null&partition=null&platid=1&account_type=null";
            // The token header must equal the SHA-256 token over path, query and empty body with
            // secretKey "k"; the auth header carries auth_token "t1".
            assertEquals(query + " " + TGASHA256EncryptUtil.getToken("/tab_list", query, "", "k") + " t1", seen.poll(5, TimeUnit.SECONDS));

            answer[1] = "{\"result\":5,\"msg\":\"busy\"}";
            new TaskRequest<TabConfigBean>().doRequest(type, result);
            // A nonzero result code is passed through as the error code, here 5 with an empty
            // message.
            assertEquals("error 5 ", outcome());
            answer[1] = "<html>";
            new TaskRequest<TabConfigBean>().doRequest(type, result);
            // A body that is not JSON is reported with code -1.
            assertTrue(outcome().startsWith("error -1 "));
            answer[0] = "500";
            answer[1] = "down";
            new TaskRequest<TabConfigBean>().doRequest(type, result);
            // An HTTP error status becomes the error code, with the response body as the message.
            assertEquals("error 500 down", outcome());
        } finally {
            server.stop(0);
        }
        new TaskRequest<TabConfigBean>().doRequest(type, result);
        // After the server stops, the connection fails and is reported as -1 with the exception
        // text.
        assertTrue(outcome().startsWith("error -1 java.net.ConnectException"));
    }

    private String unreachable() throws Exception {
        // The socket is closed when the method returns, so the port has no listener and requests
        // to it fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void fetchTasksFallBackToTheStoredPackagesAndTakeLocalCopiesInDebug() throws Exception {
        String base = unreachable();
        // Update configs point at an unreachable URL, so the downloads fail; with no stored
        // package each task reports an error.
        data.authInfo.cfg.put("android_plugin_update_cfg", "{\"url\":\"" + base + "/p.zip\",\"version\":9,\"md5\":\"00\"}");
        data.authInfo.cfg.put("android_skin_update_cfg", "{\"url\":\"" + base + "/s.zip\",\"version\":9,\"md5\":\"00\"}");
        FlowTask<InitData> plugin = new FetchPluginTask(app);
        FlowTask<InitData> skin = new FetchSkinTask(app);
        plugin.process(data, dispatcher);
        assertEquals("error: fetch plugin error", outcome());
        skin.process(data, dispatcher);
        assertEquals("error: fetch skin error", outcome());

        // With stored packages in place, the failed download falls back to them, and the version
        // is read from the zip's config file.
        write(FilePath.FILE_PLUGIN, zip("config.json", "{\"version\":77}"));
        write(FilePath.FILE_SKIN, zip("app_config.json", "{\"version\":88}"));
        plugin.process(data, dispatcher);
        assertEquals("next", outcome());
        assertEquals(77, data.pluginVersion);
        assertEquals(FilePath.FILE_PLUGIN, data.pluginZipFile);
        skin.process(data, dispatcher);
        assertEquals("next", outcome());
        assertEquals(88, data.skinVersion);

        // Debug plus the local-update flags make both tasks read their packages from the content
        // URIs registered below instead of the network.
        data.localSwitch.Debug = true;
        data.localSwitch.isPluginLocalUpdate = true;
        data.localSwitch.isSkinLocalUpdate = true;
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://com.tencent.estvdemo.fileprovider/plugin/estv-plugin.zip"),
                new ByteArrayInputStream(zip("config.json", "{\"version\":5}")));
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://com.tencent.estvdemo.fileprovider/plugin/est.skin"),
                new ByteArrayInputStream(zip("app_config.json", "{\"version\":6}")));
        plugin.process(data, dispatcher);
        skin.process(data, dispatcher);
        // Both tasks finish with next; the plug-in is copied into the cache as
        // estv-plugin-local.zip and its version 5 is used.
        assertEquals("next", outcome());
        assertEquals("next", outcome());
        assertEquals(5, data.pluginVersion);
        assertEquals(new File(app.getCacheDir(), "estv-plugin-local.zip"), data.pluginZipFile);
        assertEquals(6, data.skinVersion);
    }

    @Test
    public void oatIsKeptOnlyForHuaweiOrHonorOnSdk31WithTheSwitch() throws Exception {
        // Preload needs an existing plug-in zip; the version inside is not checked here.
        write(FilePath.FILE_PLUGIN, zip("config.json", "{\"version\":1}"));
        data.pluginZipFile = FilePath.FILE_PLUGIN;
        data.authInfo.cfg.put("huawei_fix_switch", "1");
        String manufacturer = Build.MANUFACTURER;
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HONOR");
        try {
            // HONOR on the default SDK level with the switch on: KEY_DELETE_OAT is expected to be
            // true.
            new ShadowPreloadTask(app).process(data, dispatcher);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 31);
            // HONOR on SDK 31 with the switch on is the one case that keeps OAT, so KEY_DELETE_OAT
            // is false.
            new ShadowPreloadTask(app).process(data, dispatcher);
            data.authInfo.cfg.put("huawei_fix_switch", "0");
            // With the switch off, OAT is deleted again even on SDK 31.
            new ShadowPreloadTask(app).process(data, dispatcher);
        } finally {
            // Restored in finally so other tests see the real device values.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
        // Only the first outcome is polled; the three plug-in records below hold the flag of each
        // run.
        assertEquals("next", outcome());
        assertTrue(Shadow.records.get(0).contains("KEY_DELETE_OAT=true"));
        assertTrue(Shadow.records.get(1).contains("KEY_DELETE_OAT=false"));
        assertTrue(Shadow.records.get(2).contains("KEY_DELETE_OAT=true"));

        // A zip that does not exist makes preload report an error.
        data.pluginZipFile = new File(app.getCacheDir(), "missing.zip");
        outcomes.clear();
        new ShadowPreloadTask(app).process(data, dispatcher);
        assertEquals("error: shadow preload error", outcome());
    }
}
