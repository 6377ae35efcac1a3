// Stand-in for the HTTP DNS service: a JDK-only HTTP server on loopback that resolves the asked
// name with this machine's resolver and answers in the form DnsQueryTask reads.
//   java stubs/servers/stubs/httpdns/HttpDnsServer.java [port]
package stubs.httpdns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

public final class HttpDnsServer {
    /** Seconds an answer may be cached. */
    public static final int TTL = 60;

    private HttpDnsServer() {
    }

    /** Starts the server on loopback; port 0 takes a free one. Its address is "127.0.0.1:port". */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/d", HttpDnsServer::resolve);
        server.start();
        return server;
    }

    private static void resolve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = query != null && query.startsWith("dn=") ? URLDecoder.decode(query.substring(3), StandardCharsets.UTF_8) : "";
        if (name.isEmpty()) {
            send(exchange, 400, "dn is missing");
            return;
        }
        StringJoiner v4 = new StringJoiner(",");
        StringJoiner v6 = new StringJoiner(",");
        try {
            for (InetAddress address : InetAddress.getAllByName(name)) {
                (address instanceof Inet4Address ? v4 : v6).add(address.getHostAddress().replaceAll("%.*$", ""));
            }
        } catch (UnknownHostException e) {
            send(exchange, 200, "0;0;0");
            return;
        }
        send(exchange, 200, (v4.length() == 0 ? "0" : v4.toString()) + ";" + (v6.length() == 0 ? "0" : v6.toString()) + ";" + TTL);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("HTTP DNS server at 127.0.0.1:" + server.getAddress().getPort());
    }
}
