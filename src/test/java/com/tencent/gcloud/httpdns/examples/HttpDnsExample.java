/*
 * Resolves names through the local HttpDnsServer and prints each answer and every report line,
 * asserting nothing. localhost is asked twice, so the second lookup shows the cached answer, which
 * adds no report line.
 */
package com.tencent.gcloud.httpdns.examples;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tencent.gcloud.httpdns.core.HttpDnsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.util.Arrays;

import stubs.httpdns.HttpDnsServer;

/**
 * Plays the game: starts the HTTP DNS stand-in on loopback, then inits the client and resolves
 * two names through it, printing the addresses and the report lines.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsExample {
    @Test
    public void resolveTwoNames() throws Exception {
        HttpServer server = HttpDnsServer.start(0);
        String serverAddr = "127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        // Init comes before any lookup; before it, getAddrByName gives no address.
        HttpDnsManager.init(app, "example-app", true, 2000);
        HttpDnsManager.setOpenId("player-1");
        HttpDnsManager.addConnectivityChangeCallback(netType -> System.out.println("network now: " + netType));
        // Each call passes timeout 0; the middle name is this machine's own host name.
        for (String name : new String[] {"localhost", InetAddress.getLocalHost().getHostName(), "localhost"}) {
            System.out.println(name + " -> " + Arrays.toString(HttpDnsManager.getAddrByName("example", name, serverAddr, 0, true, null)));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpDNSReport")) {
            System.out.println(item.msg);
        }
        server.stop(0);
    }
}
