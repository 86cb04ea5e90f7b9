package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server paths of the game-controller SDK: the controller key map check and download
 * (data file stubs/data/controller/controllerkeymap.xml; the check answers the file's timeStamp),
 * and the ad ("show") server: FindData answers show.json, its image and beacon come from
 * /BrisatoData/res/, AdCallback is counted in CALLBACKS. The push server (/BrisatoPropell): the
 * check answers pushmessage.json's msgTime as bare digits, getpushmessage answers pushmessage.json,
 * getCountId a fixed device id, images show.png, operation records "ok", the more-games page
 * moregames.html. The touch map check answers touchmap.xml when it is the requested game's, else 404.
 */
public final class ControllerHandler {
    static final String KEYMAP = "controller/controllerkeymap.xml";
    static final String TOUCHMAP = "controller/touchmap.xml";

    /** A test's own switch: FindData answers after this many ms, as a slow link would. */
    public static volatile int findDataDelayMs;

    /** AdCallback requests received. */
    public static final java.util.concurrent.atomic.AtomicInteger CALLBACKS = new java.util.concurrent.atomic.AtomicInteger();

    private ControllerHandler() {
    }

    static void register() {
        StubServer.route("/BrisatoPropell/checkpushmessage", ex -> {
            StubServer.params(ex);
            Matcher m = Pattern.compile("\"msgTime\":(\\d+)")
                    .matcher(new String(StubServer.data("controller/pushmessage.json"), StandardCharsets.UTF_8));
            StubServer.sendText(ex, "text/plain; charset=UTF-8", m.find() ? m.group(1) : "0");
        });
        StubServer.route("/BrisatoPropell/getpushmessage", ex -> {
            StubServer.params(ex);
            StubServer.send(ex, 200, "application/json; charset=UTF-8", StubServer.data("controller/pushmessage.json"));
        });
        StubServer.route("/BrisatoPropell/getCountId", ex -> {
            StubServer.params(ex);
            StubServer.sendText(ex, "application/json; charset=UTF-8", "{\"id\":\"123\"}");
        });
        StubServer.route("/BrisatoPropell/addOperationRecord", ex -> {
            StubServer.params(ex);
            StubServer.sendText(ex, "text/plain; charset=UTF-8", "ok");
        });
        for (String img : new String[] {"getpushimg", "getpushbigimg"}) {
            StubServer.route("/BrisatoPropell/" + img,
                    ex -> StubServer.send(ex, 200, "image/png", StubServer.data("controller/show.png")));
        }
        StubServer.route("/BrisatoPropell/moregames", ex -> StubServer.send(ex, 200, "text/html; charset=UTF-8",
                StubServer.data("controller/moregames.html")));
        StubServer.route("/Brisato/game/TouchSimulateCheckAction", ex -> {
            byte[] map = StubServer.data(TOUCHMAP);
            boolean game = new String(map, StandardCharsets.UTF_8)
                    .contains("game_packagename=\"" + StubServer.params(ex).get("packageName") + "\"");
            StubServer.send(ex, game ? 200 : 404, "text/xml; charset=UTF-8", game ? map : new byte[0]);
        });
        StubServer.route("/Brisato/app/CheckControllerKeyMapUpdateTimeAction", ex -> {
            StubServer.params(ex);
            Matcher m = Pattern.compile("timeStamp=\"(\\d+)\"")
                    .matcher(new String(StubServer.data(KEYMAP), StandardCharsets.UTF_8));
            StubServer.sendText(ex, "application/json; charset=UTF-8",
                    "{\"controllerKeyMapTime\":" + (m.find() ? m.group(1) : "0") + "}");
        });
        StubServer.route("/Brisato/app/loadControllerKeyMap",
                ex -> StubServer.send(ex, 200, "text/xml; charset=UTF-8", StubServer.data(KEYMAP)));
        StubServer.route("/BrisatoData/FindData", ex -> {
            StubServer.params(ex);
            try {
                Thread.sleep(findDataDelayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            StubServer.send(ex, 200, "application/json; charset=UTF-8", StubServer.data("controller/show.json"));
        });
        StubServer.route("/BrisatoData/AdCallback", ex -> {
            StubServer.params(ex);
            CALLBACKS.incrementAndGet();
            StubServer.sendText(ex, "text/plain; charset=UTF-8", "ok");
        });
        StubServer.route("/BrisatoData/res", ex -> {
            String name = ex.getRequestURI().getPath().substring("/BrisatoData/res/".length());
            StubServer.send(ex, 200, name.endsWith(".png") ? "image/png" : "image/gif",
                    StubServer.data("controller/" + name.replaceAll("[^a-z.]", "")));
        });
    }
}
