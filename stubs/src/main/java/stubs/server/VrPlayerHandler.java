package stubs.server;

import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The VR player's layout (model=vr of vr/AppLayoutAction: the five home tabs and their catalogs,
 * from stubs/data/vr/AppLayoutAction.json). Catalog pages, play links and images come from the
 * app's handler (AppHandler), which also answers every other model of this path.
 */
public final class VrPlayerHandler {

    private VrPlayerHandler() {
    }

    static void register() {
        final HttpHandler api = routed("/VRShow/vr");
        StubServer.route("/VRShow/vr/AppLayoutAction", ex -> {
            byte[] body = StubServer.body(ex);
            ex.setStreams(new ByteArrayInputStream(body), null);
            if ("vr".equals(StubServer.params(ex).get("model"))) {
                StubServer.send(ex, 200, "application/json", StubServer.data("vr/AppLayoutAction.json"));
            } else if (api != null) {
                ex.setStreams(new ByteArrayInputStream(body), null);
                api.handle(ex);
            } else {
                StubServer.send(ex, 404, "text/plain", new byte[0]);
            }
        });
    }

    /** The handler already routed for path (the app's API), which this one hands other models to. */
    @SuppressWarnings("unchecked")
    private static HttpHandler routed(String path) {
        try {
            Field f = StubServer.class.getDeclaredField("ROUTES");
            f.setAccessible(true);
            return ((Map<String, HttpHandler>) f.get(null)).get(path);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
