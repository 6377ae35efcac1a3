// Stand-in for the live-stream backend: a JDK-only HTTP server on loopback that checks each API
// request's X-ESTV-Token against the secret key it is started with and serves auth, the tab list,
// the popup config and the anchor list from a data folder, and the plug-in and skin zips that it
// packs from the folder's plugin/ and skin/ at start. ${base}, ${token}, ${plugin_md5} and
// ${skin_md5} in the JSON files are filled in.
//   java stubs/servers/stubs/estv/EstvBackendServer.java SECRET [port [data folder]]
package stubs.estv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class EstvBackendServer {
    public static final String DEFAULT_DATA = "stubs/servers/estv-data";

    private final String secretKey;
    private final Path data;
    private final Map<String, byte[]> files = new HashMap<>();
    private final String token = UUID.randomUUID().toString();
    private String base;

    private EstvBackendServer(String secretKey, Path data) {
        this.secretKey = secretKey;
        this.data = data;
    }

    /** Starts on loopback (port 0 takes a free one); its base address is "http://127.0.0.1:port". */
    public static HttpServer start(int port, String secretKey, Path data) throws IOException {
        EstvBackendServer backend = new EstvBackendServer(secretKey, data);
        backend.pack("estv-plugin.zip", data.resolve("plugin"));
        backend.pack("est.skin", data.resolve("skin"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.base = "http://127.0.0.1:" + server.getAddress().getPort();
        for (String api : new String[] {"auth", "tab_list", "popup_cfg", "anchor_bus_list"}) {
            server.createContext("/" + api, exchange -> backend.api(exchange, api + ".json"));
        }
        server.createContext("/files/", backend::file);
        server.start();
        return server;
    }

    private void pack(String name, Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> entries = Files.list(folder).sorted()) {
            for (Path entry : (Iterable<Path>) entries::iterator) {
                zip.putNextEntry(new ZipEntry(entry.getFileName().toString()));
                zip.write(Files.readAllBytes(entry));
                zip.closeEntry();
            }
        }
        files.put(name, bytes.toByteArray());
    }

    private void api(HttpExchange exchange, String answerFile) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        String expected = sha256(exchange.getRequestURI().getRawPath() + "?" + (query == null ? "" : query) + body + secretKey);
        if (!expected.equals(exchange.getRequestHeaders().getFirst("X-ESTV-Token"))) {
            send(exchange, 401, "{\"result\":401,\"msg\":\"token refused\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path answer = data.resolve(answerFile);
        if (!Files.isRegularFile(answer)) {
            send(exchange, 500, "{\"result\":500,\"msg\":\"no data\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = new String(Files.readAllBytes(answer), StandardCharsets.UTF_8)
                .replace("${base}", base)
                .replace("${token}", token)
                .replace("${plugin_md5}", md5("estv-plugin.zip"))
                .replace("${skin_md5}", md5("est.skin"));
        send(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        byte[] content = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (content == null) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, content);
        }
    }

    private String md5(String name) {
        byte[] content = files.get(name);
        return content == null ? "" : hex("MD5", content);
    }

    static String sha256(String text) {
        return hex("SHA-256", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(String algorithm, byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: EstvBackendServer SECRET [port [data folder]]");
            System.exit(2);
        }
        HttpServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 0, args[0], Paths.get(args.length > 2 ? args[2] : DEFAULT_DATA));
        System.out.println("live-stream backend at http://127.0.0.1:" + server.getAddress().getPort());
    }
}
