package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server paths of the game-controller SDK: the controller key map check and download
 * (data file stubs/data/controller/controllerkeymap.xml; the check answers the file's timeStamp).
 */
public final class ControllerHandler {
    static final String KEYMAP = "controller/controllerkeymap.xml";

    private ControllerHandler() {
    }

    static void register() {
        StubServer.route("/Brisato/app/CheckControllerKeyMapUpdateTimeAction", ex -> {
            StubServer.params(ex);
            Matcher m = Pattern.compile("timeStamp=\"(\\d+)\"")
                    .matcher(new String(StubServer.data(KEYMAP), StandardCharsets.UTF_8));
            StubServer.sendText(ex, "application/json; charset=UTF-8",
                    "{\"controllerKeyMapTime\":" + (m.find() ? m.group(1) : "0") + "}");
        });
        StubServer.route("/Brisato/app/loadControllerKeyMap",
                ex -> StubServer.send(ex, 200, "text/xml; charset=UTF-8", StubServer.data(KEYMAP)));
    }
}
