// Stand-in for the servers the app calls (news list, weather and IP/city look-ups, feedback poll, stats logs,
// file downloads): a small HTTP server on 127.0.0.1 that answers only from the data a test gives it.
package com.tormetra.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start it, give it data, point the app at it:
 * <pre>
 *   StubServer server = StubServer.start();
 *   server.put("/AppSettings.ashx", weatherJson);         // any query
 *   server.put("/api?type=1", body);                       // this query only
 *   server.putFile("/files/a.apk", file);                  // Content-Length, Range
 *   System.setProperty("wbrowser.server", server.url());   // "http://127.0.0.1:port"
 *   ...
 *   server.requests();                                      // what the app asked for
 *   server.stop();
 * </pre>
 * A request is answered from the entry for its path and query, else for its path alone, else 404.
 */
public class StubServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final HttpServer server;
    private final Map<String, Object> answers = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private volatile boolean held;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at a free port. */
    public static StubServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StubServer stub = new StubServer(http);
        http.createContext("/", stub::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return stub;
    }

    /** "http://127.0.0.1:port", the value for the "wbrowser.server" property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers path (optionally with "?query") with body, as UTF-8 text. */
    public StubServer put(String path, String body) {
        answers.put(path, body);
        return this;
    }

    /** Answers path with the file's bytes, honouring Range. */
    public StubServer putFile(String path, File file) {
        answers.put(path, file);
        return this;
    }

    /** Path and query of every request so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** While held, file answers slow to a byte every 50 ms after their first 8 KB, as over a poor network. */
    public StubServer hold(boolean held) {
        this.held = held;
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String uri = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String full = query == null ? uri : uri + "?" + query;
            synchronized (requests) {
                requests.add(full);
            }
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            Object answer = answers.get(full);
            if (answer == null) {
                answer = answers.get(uri);
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            if (answer instanceof String) {
                byte[] bytes = ((String) answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(200, head || bytes.length == 0 ? -1 : bytes.length);
                if (!head) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(bytes);
                    }
                }
            } else if (answer instanceof File && ((File) answer).isFile()) {
                sendFile(exchange, (File) answer, head);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private void sendFile(HttpExchange exchange, File file, boolean head) throws IOException {
        long total = file.length();
        long start = 0;
        long end = total - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    start = Math.max(0, total - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        end = Math.min(end, Long.parseLong(m.group(2)));
                    }
                }
                if (start >= total || start > end) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
            }
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        long length = end - start + 1;
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            raf.seek(start);
            byte[] buffer = new byte[8192];
            long left = length;
            while (left > 0) {
                int size = held && left < length ? 1 : buffer.length;
                int n = raf.read(buffer, 0, (int) Math.min(size, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
                if (held) {
                    out.flush();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
