package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the engine demo's image hosts and the VR ad show servers: the demo's two images
 * (/it/...), the ad server (/api/adreq), the ad-stat server (/data/adrequest, /data/adstatus), and
 * the ad image and beacons the ad reply names (/vrad/...). A request to the ad image carrying
 * view_time is the view report; it is answered with a JSON message.
 */
public final class EngineHandler {

    /** "path?params" of every ad-stat and view report received, for a test to read. */
    public static final List<String> REPORTS = new CopyOnWriteArrayList<String>();

    private EngineHandler() {
    }

    public static void register() {
        StubServer.route("/it", ex -> StubServer.send(ex, 200, "image/jpeg", StubServer.data("engine/cover.jpg")));
        StubServer.route("/api/adreq", ex -> {
            REPORTS.add("/api/adreq?" + StubServer.params(ex));
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            StubServer.sendText(ex, "application/json", "{\"status\":\"success\",\"adimage\":\"" + host + "/vrad/ad.jpg\","
                    + "\"clicktarget\":\"" + host + "/vrad/click\","
                    + "\"beacons\":[\"" + host + "/vrad/beacon/1.gif\",\"" + host + "/vrad/beacon/2.gif\"]}");
        });
        StubServer.route("/data/adrequest", EngineHandler::report);
        StubServer.route("/data/adstatus", EngineHandler::report);
        StubServer.route("/vrad/ad.jpg", ex -> {
            Map<String, String> p = StubServer.params(ex);
            if (p.containsKey("view_time")) {
                REPORTS.add("/vrad/ad.jpg?" + p);
                StubServer.sendText(ex, "application/json", "{\"message\":\"view recorded\"}");
            } else {
                StubServer.send(ex, 200, "image/jpeg", StubServer.data("engine/ad.jpg"));
            }
        });
        StubServer.route("/vrad/beacon", ex -> StubServer.send(ex, 200, "image/gif", StubServer.data("engine/beacon.gif")));
    }

    private static void report(com.sun.net.httpserver.HttpExchange ex) throws IOException {
        REPORTS.add(ex.getRequestURI().getPath() + "?" + StubServer.params(ex));
        StubServer.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }
}
