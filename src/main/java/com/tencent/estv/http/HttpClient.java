/*
 * Runs each request as a task on a shared pool of daemon threads and reports the outcome to the
 * HttpCallback from that worker thread. doRequest sets up the connection and sends the body when
 * there is one. It then reads the whole answer as UTF-8 and only afterwards chooses onSuccess for
 * status 200 or onFail for anything else. A thrown exception is reported as code -1.
 */
package com.tencent.estv.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP calls off the caller's thread: a POST of the JSON body when there is one, else a GET. The
 * callback runs on the request thread.
 */
public final class HttpClient {
    public static final int TIMEOUT_MS = 10000;
    private static final HttpClient INSTANCE = new HttpClient();
    /**
     * A cached pool reuses idle threads and starts a new one when all are busy; daemon threads do
     * not keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "estv-http");
        thread.setDaemon(true);
        return thread;
    });

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void doRequest(String url, String body, Map<String, String> headers, HttpCallback callback) {
        executor.execute(() -> {
            String answer;
            int code;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // Headers with a null value are skipped; a null map throws inside the task and
                // ends as onFail(-1, ...).
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (body != null && !body.isEmpty()) {
                    connection.setDoOutput(true);
                    // This is set after the caller's headers, so it replaces any Content-Type they
                    // passed whenever a body is sent.
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                code = connection.getResponseCode();
                // Statuses of 400 and up carry their body on the error stream, which may be null
                // and is then read as "".
                try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    answer = in == null ? "" : read(in);
                } finally {
                    connection.disconnect();
                }
            } catch (IOException | RuntimeException e) {
                callback.onFail(-1, e.toString());
                return;
            }
            // Only exactly 200 counts as success; for example, a 204 answer ends as onFail(204,
            // "").
            if (code == HttpURLConnection.HTTP_OK) {
                callback.onSuccess(answer);
            } else {
                callback.onFail(code, answer);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
