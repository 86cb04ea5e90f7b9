package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the project's servers (stat, content API, push, ads, forum): one JDK HTTP server on
 * 127.0.0.1, on each port the code's URLs name. stubs/hosts points the code's host names here.
 * Each part adds its paths with {@link #route}; answers come from the data files in stubs/data.
 */
public final class StubServer {

    public static final int[] PORTS = {80, 8080, 8083};
    private static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<String, HttpHandler>();
    private static final String SHARED = "stubs.server.dispatch";
    /** A test's own switch: when above 0, every request is answered with this status and no body. */
    public static volatile int forcedStatus;
    /** A test's own switch: while set, each request waits until it counts down. */
    public static volatile java.util.concurrent.CountDownLatch hold;
    /** Requests answered so far, for a test to wait on. */
    public static final java.util.concurrent.atomic.AtomicInteger REQUESTS = new java.util.concurrent.atomic.AtomicInteger();

    static {
        StatHandler.register();
        // VR Show app
        AppHandler.register();

        // VR player

        // engine demo and VR view SDK
        EngineHandler.register();

        // controller SDK
        ControllerHandler.register();

    }

    private StubServer() {
    }

    public static synchronized void route(String path, HttpHandler handler) {
        ROUTES.put(path, handler);
    }

    /**
     * Binds the ports once per JVM. Robolectric may load this class once per sandbox: the sockets are
     * kept in a JVM-wide slot, and the copy that called start last answers. A port still held by
     * another process is waited for, up to five minutes.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void start() throws IOException {
        HttpHandler self = StubServer::dispatch;
        synchronized (System.class) {
            Map<String, HttpHandler> shared = (Map<String, HttpHandler>) System.getProperties().get(SHARED);
            if (shared == null) {
                Map<String, HttpHandler> slot = new java.util.concurrent.ConcurrentHashMap<String, HttpHandler>();
                for (int port : PORTS) {
                    HttpServer server = bind(port);
                    server.createContext("/", ex -> slot.get("dispatch").handle(ex));
                    server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stub-server");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
                shared = slot;
                System.getProperties().put(SHARED, shared);
            }
            shared.put("dispatch", self);
        }
    }

    private static HttpServer bind(int port) throws IOException {
        for (long end = System.currentTimeMillis() + 300000; ; ) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            java.util.concurrent.CountDownLatch h = hold;
            if (h != null) {
                h.await(20, java.util.concurrent.TimeUnit.SECONDS);
            }
            if (forcedStatus > 0) {
                send(ex, forcedStatus, "text/plain", new byte[0]);
                return;
            }
            String path = ex.getRequestURI().getPath();
            HttpHandler handler = null;
            synchronized (StubServer.class) {
                for (Map.Entry<String, HttpHandler> e : ROUTES.entrySet()) {
                    if (path.equals(e.getKey()) || path.startsWith(e.getKey() + "/")) {
                        handler = e.getValue();
                    }
                }
            }
            if (handler == null) {
                send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
            REQUESTS.incrementAndGet();
        }
    }

    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
    }

    public static void sendText(HttpExchange ex, String type, String text) throws IOException {
        send(ex, 200, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Query and form parameters of the request (form body for POST). */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), map);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && (type == null || !type.startsWith("multipart"))) {
            parse(new String(body(ex), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parse(String query, Map<String, String> map) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A data file under stubs/data. */
    public static byte[] data(String name) throws IOException {
        return Files.readAllBytes(Paths.get("stubs", "data", name));
    }
}
