package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The content API as the VR player (vr.show.vr.ui.World) calls it: the VR layout (tabs and their
 * catalogs), catalog pages cut by pageNum and pageSize, play links (single or in pieces), and
 * thumbnail images. Data: stubs/data/vr.
 */
public final class VrPlayerHandler {

    private VrPlayerHandler() {
    }

    static void register() {
        StubServer.route("/VRShow/vr/AppLayoutAction", ex ->
                StubServer.send(ex, 200, "application/json", StubServer.data("vr/AppLayoutAction.json")));
        StubServer.route("/VRShow/vr/CatalogListAction", ex -> {
            Map<String, String> p = StubServer.params(ex);
            JsonObject catalog = catalogs().getAsJsonObject(p.get("catalog"));
            if (catalog == null) {
                StubServer.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            JsonArray all = catalog.getAsJsonArray("list");
            int pageNum = Integer.parseInt(p.get("pageNum"));
            int pageSize = Integer.parseInt(p.get("pageSize"));
            JsonArray list = new JsonArray();
            for (int i = (pageNum - 1) * pageSize; i < Math.min(all.size(), pageNum * pageSize); i++) {
                list.add(all.get(i));
            }
            JsonObject subData = new JsonObject();
            subData.addProperty("pageNum", pageNum);
            subData.addProperty("pageCount", (all.size() + pageSize - 1) / pageSize);
            subData.add("list", list);
            JsonObject data = new JsonObject();
            data.addProperty("sid", Integer.parseInt(p.get("catalog")));
            data.addProperty("title", catalog.get("title").getAsString());
            data.add("subData", subData);
            JsonObject body = new JsonObject();
            body.add("catalogData", data);
            StubServer.sendText(ex, "application/json", body.toString());
        });
        StubServer.route("/VRShow/vr/VideoLinkAction", ex -> {
            String vid = StubServer.params(ex).get("vid");
            JsonObject source = new JsonObject();
            source.addProperty("resCode", 0);
            JsonObject pieces = JsonParser.parseString(new String(StubServer.data("vr/videolinks.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject(vid);
            if (pieces != null) {
                source = pieces;
                source.addProperty("resCode", 1);
            } else {
                for (Map.Entry<String, com.google.gson.JsonElement> c : catalogs().entrySet()) {
                    for (com.google.gson.JsonElement item : c.getValue().getAsJsonObject().getAsJsonArray("list")) {
                        if (item.getAsJsonObject().get("recordId").getAsString().equals(vid)) {
                            source.addProperty("resCode", 1);
                            source.addProperty("isPieces", false);
                            source.addProperty("parsedUrl", item.getAsJsonObject().get("resUrl").getAsString());
                            source.addProperty("pieceTime", "");
                        }
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.add("videoSource", source);
            StubServer.sendText(ex, "application/json", body.toString());
        });
        StubServer.route("/VRShow/vr/img", ex ->
                StubServer.send(ex, 200, "image/png", StubServer.data("vr/thumb.png")));
    }

    private static JsonObject catalogs() throws java.io.IOException {
        return JsonParser.parseString(new String(StubServer.data("vr/catalogs.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }
}
