/*
 * Tests the HTTP DNS client against a local HTTP server started fresh for each test. The client
 * resolves names, caches answers, writes report lines under the HttpDNSReport log tag and passes
 * connectivity changes to listeners. HttpDnsManager keeps static state, so setUp nulls its
 * receiver and app context to act like a new process. Answers are two-entry string arrays with "0"
 * where there is no address; the tests read the first entry as the IPv4 address.
 */
package com.tencent.gcloud.httpdns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.gcloud.httpdns.core.HttpDnsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.httpdns.HttpDnsServer;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsManagerTest {
    /**
     * The answer when no address is found: both entries "0".
     */
    private static final String[] NONE = {"0", "0"};
    private HttpServer server;
    private String serverAddr;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // each test is a new process for the manager
        for (String name : new String[] {"sReceiver", "sAppContext"}) {
            Field field = HttpDnsManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Port 0 lets the system choose a free port, which serverAddr then names as host:port.
        server = HttpDnsServer.start(0);
        serverAddr = "127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static List<String> reports() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpDNSReport")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void resolvesThroughTheServerAndReportsOnlyNewLookups() throws Exception {
        // Before init, the manager answers with no address.
        assertArrayEquals(NONE, HttpDnsManager.getAddrByName("p", "localhost", serverAddr, 1000, true, null));
        HttpDnsManager.init(app, "app1", true, 1000);
        HttpDnsManager.setOpenId("open1");
        String[] addrs = HttpDnsManager.getAddrByName("p", "localhost", serverAddr, 1000, true, null);
        boolean hasV4 = false;
        for (InetAddress address : InetAddress.getAllByName("localhost")) {
            hasV4 |= address instanceof Inet4Address;
        }
        // The expected first entry depends on whether this machine resolves localhost to any IPv4
        // address.
        assertEquals(hasV4 ? "127.0.0.1" : "0", addrs[0]);

        List<String> reports = reports();
        // A fresh lookup writes two reports: an HDNSGetHostByName line with app, user, plugin,
        // bundle and domain fields, and a monitor line with resultCode=1.
        assertEquals(2, reports.size());
        assertTrue(reports.get(0), reports.get(0).startsWith("report 2/3 HDNSGetHostByName {"));
        for (String expected : new String[] {"appID=app1", "userID=open1", "plugin_name=p", "isCache=0", "bundle_id=" + app.getPackageName(), "domain=localhost"}) {
            assertTrue(expected, reports.get(0).contains(expected));
        }
        assertTrue(reports.get(1), reports.get(1).startsWith("report 2/3 monitor {") && reports.get(1).contains("resultCode=1"));

        // The name padded with spaces gets the same answer from the cache and adds no report.
        assertArrayEquals(addrs, HttpDnsManager.getAddrByName("p", " localhost ", serverAddr, 1000, true, null));
        assertEquals("a cached answer is not reported", 2, reports().size());
        assertArrayEquals("a name the server cannot resolve", NONE, HttpDnsManager.getAddrByName("p", "name.invalid", serverAddr, 1000, true, null));
        server.stop(0);
        // With the server stopped, the cached answer still returns while the cache flag is true;
        // with false the server is asked, fails and gives NONE.
        assertArrayEquals(addrs, HttpDnsManager.getAddrByName("p", "localhost", serverAddr, 1000, true, null));
        assertArrayEquals("without the cache the server is asked", NONE, HttpDnsManager.getAddrByName("p", "localhost", serverAddr, 1000, false, null));
        assertArrayEquals(NONE, HttpDnsManager.getAddrByName("p", "", serverAddr, 1000, true, null));
    }

    @Test
    public void serverThatDoesNotAnswerGivesNoAddressAfterTheTimeout() throws Exception {
        // Init sets 300 ms while the call passes 0. The test expects the lookup to give up after
        // 250 to 5000 ms, around the init value.
        HttpDnsManager.init(app, "app1", false, 300);
        // The socket is bound with backlog 1 and never accepted. A connection can queue, but no
        // HTTP reply ever comes, so only the timeout ends the lookup.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            long start = System.nanoTime();
            assertArrayEquals(NONE, HttpDnsManager.getAddrByName("p", "example.invalid", "127.0.0.1:" + silent.getLocalPort(), 0, true, null));
            long tookMs = (System.nanoTime() - start) / 1_000_000;
            assertTrue(tookMs + " ms", tookMs >= 250 && tookMs < 5000);
        }
        // The last report is the monitor line of the failed lookup, with resultCode=0 and the
        // empty answer 0;0.
        String monitor = reports().get(reports().size() - 1);
        assertTrue(monitor, monitor.contains("resultCode=0") && monitor.contains("resultData=0;0"));
    }

    @Test
    public void connectivityBroadcastReachesTheListenersOfOneReceiver() {
        HttpDnsManager.init(app, "app1", false, 1000);
        // A second init must not add a second connectivity receiver; the count below checks this.
        HttpDnsManager.init(app, "app1", false, 1000);
        List<String> seen = new ArrayList<>();
        HttpDnsManager.addConnectivityChangeCallback(seen::add);
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Broadcasts are delivered on the main looper, so it is drained before the next type
            // is set; the callback sees WIFI, then CELLULAR.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(HttpDnsManager.WIFI, HttpDnsManager.CELLULAR), seen);
    }
}
