/*
 * Serves fixed byte arrays over HTTP from a loopback port the system picks, for tests that need
 * real network fetches. Tests register bodies with put before a client asks, build addresses with
 * url and can check how often a path was requested. One handler on the root context answers every
 * path, on a pool thread per request.
 */
package br.jm.podcasts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper: an HTTP server on 127.0.0.1 (random port) serving the bytes put at each path.
 * "Range: bytes=N-" gets 206 with the bytes from N; unknown paths get 404.
 *
 * <pre>
 * LocalHttp server = new LocalHttp();
 * server.put("/feed.xml", bytes, "application/rss+xml");
 * String url = server.url("/feed.xml");
 * server.close();
 * </pre>
 */
public class LocalHttp implements Closeable {

    private final HttpServer server;
    /**
     * The maps are concurrent because handler threads read and count while the test thread puts.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    public LocalHttp() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void put(String path, byte[] body, String contentType) {
        bodies.put(path, body);
        types.put(path, contentType);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** How many requests asked for this path (served or not). */
    public int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Counted before the lookup, so requests that end in 404 or 416 count too.
        hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        byte[] body = bodies.get(path);
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean ranged = range != null && range.matches("bytes=\\d+-");
        // "bytes=100-" gives from 100, since the substring drops the six-character prefix and the
        // trailing dash. Other Range forms don't match and get the whole body with 200.
        int from = ranged ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        // A start exactly at the end is still served, as an empty 206.
        if (body == null || from > body.length) {
            exchange.sendResponseHeaders(body == null ? 404 : 416, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", types.get(path));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (ranged) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        int length = body.length - from;
        boolean head = exchange.getRequestMethod().equals("HEAD");
        // A length of -1 tells HttpServer to send no body, while 0 would mean chunked, so an empty
        // range uses -1 too. For a 10-byte body and from 4, six bytes go out.
        exchange.sendResponseHeaders(ranged ? 206 : 200, head || length == 0 ? -1 : length);
        if (!head) exchange.getResponseBody().write(body, from, length);
        exchange.close();
    }
}
