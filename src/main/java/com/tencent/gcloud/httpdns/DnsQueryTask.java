/*
 * Runs one HTTP DNS lookup synchronously on the calling thread and keeps its outcome for the
 * getters and the report parameters. run checks a process-wide cache keyed by domain before asking
 * the server through query. Failures are caught and kept as text rather than thrown. A lookup that
 * fails before an answer is parsed answers "0;0".
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One blocking lookup of a domain at the HTTP DNS server:
 * GET {channel}://{serverAddr}{path}?dn={domain}, answered with "ipv4s;ipv6s;ttl" (each list
 * comma-separated, "0" for none, ttl in seconds). Answers are cached for their ttl, and a task
 * that may try the cache answers from it without asking the server.
 */
public final class DnsQueryTask {
    static final String NONE = "0";
    /**
     * Shared by all tasks; a later answer for the same domain replaces the earlier one.
     */
    private static final Map<String, CacheEntry> sCache = new ConcurrentHashMap<>();

    private final String channel;
    private final String domain;
    private final String serverAddr;
    private final int timeout;
    private final boolean tryCache;
    private final HttpUrlConfigs configs;

    private String ipv4 = NONE;
    private String ipv6 = NONE;
    private boolean fromCache;
    private String error;
    private long useTimeMills;

    private static final class CacheEntry {
        final String ipv4;
        final String ipv6;
        final long expiresAt;

        CacheEntry(String ipv4, String ipv6, long expiresAt) {
            this.ipv4 = ipv4;
            this.ipv6 = ipv6;
            this.expiresAt = expiresAt;
        }
    }

    public DnsQueryTask(Context context, String channel, String domain, String serverAddr, int timeout, boolean tryCache, HttpUrlConfigs configs) {
        this.channel = channel;
        this.domain = domain;
        this.serverAddr = serverAddr;
        this.timeout = timeout;
        this.tryCache = tryCache;
        // Null configs are replaced by one without a path, so the default path is used.
        this.configs = configs == null ? new HttpUrlConfigs(null) : configs;
    }

    public void run() {
        // Monotonic milliseconds, used both for the elapsed time and as the clock for cache
        // expiry, so expiry does not follow changes to the wall clock.
        long start = System.nanoTime() / 1_000_000;
        try {
            CacheEntry cached = tryCache ? sCache.get(domain) : null;
            // An entry counts only while its expiry is still ahead; an expired entry is not
            // removed, only bypassed.
            if (cached != null && cached.expiresAt > start) {
                ipv4 = cached.ipv4;
                ipv6 = cached.ipv6;
                fromCache = true;
                return;
            }
            query(start);
        } catch (Exception e) {
            error = e.toString();
            DnsLog.w(e, "lookup of %s at %s failed", domain, serverAddr);
        } finally {
            // Set in finally so the time also covers cache hits and failures.
            useTimeMills = System.nanoTime() / 1_000_000 - start;
        }
    }

    private void query(long start) throws Exception {
        URL url = new URL(channel + "://" + serverAddr + configs.getPath() + "?dn=" + URLEncoder.encode(domain, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            String body;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                body = reader.readLine();
            }
            String[] parts = body == null ? new String[0] : body.trim().split(";");
            if (parts.length != 3) {
                throw new IllegalStateException("bad answer: " + body);
            }
            ipv4 = parts[0].isEmpty() ? NONE : parts[0];
            ipv6 = parts[1].isEmpty() ? NONE : parts[1];
            // An answer with no address on either side is not cached, so the next lookup asks the
            // server again.
            if (!(NONE.equals(ipv4) && NONE.equals(ipv6))) {
                // Expiry is start plus the ttl in ms: with start 1000 ms and a ttl of 60, it is
                // 61000.
                sCache.put(domain, new CacheEntry(ipv4, ipv6, start + Long.parseLong(parts[2]) * 1000));
            }
        } finally {
            connection.disconnect();
        }
    }

    /** "ipv4;ipv6", with "0" for a side that has no address. */
    public String getAddrs() {
        return ipv4 + ";" + ipv6;
    }

    public String[] getResultAddrs() {
        return new String[] {ipv4, ipv6};
    }

    public long getUseTimeMills() {
        return useTimeMills;
    }

    /**
     * Meant to be read after run; before that the values are the defaults and useTime is 0.
     */
    public Map<String, String> getCustomReportParams() {
        Map<String, String> params = new HashMap<>();
        params.put("domain", domain);
        params.put("serverAddr", serverAddr);
        params.put("channel", channel);
        params.put("isCache", fromCache ? "1" : "0");
        params.put("ips", getAddrs());
        params.put("useTime", String.valueOf(useTimeMills));
        if (error != null) {
            params.put("error", error);
        }
        return params;
    }
}
