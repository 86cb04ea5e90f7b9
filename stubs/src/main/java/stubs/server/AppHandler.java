package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The VR Show app's servers (VRShow API, media, images, update package, forum) from the data
 * files in stubs/data/app: layouts.json (tabs per model; a catalog entry {"sid", "fill": n}
 * stands for that catalog with its first n videos), catalogs.json (catalogs and videos) and
 * app.json (the users at start, the latest version, the hot words). Users, their changes and
 * uploaded avatars are kept in memory.
 */
public final class AppHandler {

    private static final String BASE = "/VRShow/";
    private static final Gson GSON = new Gson();
    private static JsonObject layouts;
    private static JsonObject catalogs;
    private static Map<Integer, JsonObject> videos;
    private static JsonObject app;
    /** Users by phone number. */
    public static final Map<String, JsonObject> USERS = new LinkedHashMap<String, JsonObject>();
    /** Uploaded avatars by name. */
    public static final Map<String, byte[]> UPLOADS = new LinkedHashMap<String, byte[]>();
    /** Milliseconds between two 16 KB pieces of a media or package file (a slow link). */
    public static volatile int pieceDelayMs = 150;
    /** The API paths asked, in order, for a test to read. */
    public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

    private AppHandler() {
    }

    static void register() {
        StubServer.route(BASE + "vr", AppHandler::api);
        StubServer.route(BASE + "vrShowBo", AppHandler::user);
        StubServer.route(BASE + "img", ex -> StubServer.send(ex, 200, "image/png", png(ex.getRequestURI().getPath())));
        StubServer.route(BASE + "upload", ex -> {
            byte[] data = UPLOADS.get(last(ex.getRequestURI().getPath()));
            StubServer.send(ex, data == null ? 404 : 200, "image/png", data == null ? new byte[0] : data);
        });
        StubServer.route(BASE + "media", ex -> file(ex, "video/mp4", 204800));
        StubServer.route(BASE + "apk", ex -> file(ex, "application/vnd.android.package-archive", 65536));
        StubServer.route("/forum.php", ex -> StubServer.sendText(ex, "text/html; charset=utf-8",
                "<html><head><title>VR Show 社区</title></head><body><h1>VR Show 社区</h1>"
                        + "<p>板块 " + StubServer.params(ex).get("fid") + "</p></body></html>"));
        StubServer.route("/auth/check.php", ex -> {
            Map<String, String> p = StubServer.params(ex);
            JsonObject user = USERS.get(p.get("username"));
            boolean ok = user != null && md5(user.get("password").getAsString()).equals(p.get("token"));
            StubServer.sendText(ex, "text/html; charset=utf-8", "<html><body>"
                    + (ok ? "欢迎 " + user.get("nickname").getAsString() : "请登录") + "</body></html>");
        });
    }

    /** Loads (again) the data files, forgetting users' changes and uploads. */
    public static synchronized void reset() throws IOException {
        layouts = read("layouts.json");
        catalogs = new JsonObject();
        videos = new LinkedHashMap<Integer, JsonObject>();
        JsonObject data = read("catalogs.json");
        for (JsonElement v : data.getAsJsonArray("videos")) {
            videos.put(v.getAsJsonObject().get("recordId").getAsInt(), v.getAsJsonObject());
        }
        for (JsonElement c : data.getAsJsonArray("catalogs")) {
            catalogs.add(c.getAsJsonObject().get("sid").getAsString(), c);
        }
        app = read("app.json");
        USERS.clear();
        for (JsonElement u : app.getAsJsonArray("users")) {
            USERS.put(u.getAsJsonObject().get("phoneNumber").getAsString(), u.getAsJsonObject().deepCopy());
        }
        UPLOADS.clear();
        pieceDelayMs = 150;
    }

    private static synchronized void load() throws IOException {
        if (layouts == null) {
            reset();
        }
    }

    private static JsonObject read(String name) throws IOException {
        return JsonParser.parseString(new String(StubServer.data("app/" + name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void api(HttpExchange ex) throws IOException {
        load();
        String path = ex.getRequestURI().getPath().substring(BASE.length());
        CALLS.add(path);
        Map<String, String> p = StubServer.params(ex);
        JsonObject reply = new JsonObject();
        switch (path) {
            case "vr/AppLayoutAction": {
                JsonObject layout = layouts.getAsJsonObject(p.get("model"));
                JsonArray tabs = new JsonArray();
                if (layout != null) {
                    for (JsonElement t : layout.getAsJsonArray("tabList")) {
                        JsonObject tab = t.getAsJsonObject().deepCopy();
                        JsonArray list = new JsonArray();
                        for (JsonElement c : tab.getAsJsonArray("catalog")) {
                            JsonObject entry = c.getAsJsonObject();
                            list.add(entry.has("type") ? entry : catalog(entry.get("sid").getAsInt(), 1,
                                    entry.has("fill") ? entry.get("fill").getAsInt() : 0));
                        }
                        tab.add("catalog", list);
                        tabs.add(tab);
                    }
                }
                reply.add("tabList", tabs);
                break;
            }
            case "vr/CatalogListAction": {
                JsonObject c = catalog(num(p.get("catalog")), Math.max(1, num(p.get("pageNum"))), Math.max(1, num(p.get("pageSize"))));
                if (c == null) {
                    StubServer.send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                reply.add("catalogData", c);
                break;
            }
            case "vr/VideoDetailAction": {
                JsonObject v = videos.get(num(p.get("vid")));
                if (v != null) {
                    v = v.deepCopy();
                    v.remove("pieces");
                }
                reply.add("videoDetail", v);
                break;
            }
            case "vr/VideoLinkAction": {
                JsonObject v = videos.get(num(p.get("vid")));
                JsonObject source = new JsonObject();
                if (v == null || !v.has("pieces")) {
                    source.addProperty("resCode", 0);
                } else {
                    JsonObject pieces = v.getAsJsonObject("pieces");
                    source.addProperty("resCode", 1);
                    source.addProperty("isPieces", pieces.getAsJsonArray("urls").size() > 1);
                    source.addProperty("parsedUrl", join(pieces.getAsJsonArray("urls")));
                    source.addProperty("pieceTime", join(pieces.getAsJsonArray("ms")));
                }
                reply.add("videoSource", source);
                break;
            }
            case "vr/AppUpdateAction": {
                JsonObject update = app.getAsJsonObject("update");
                JsonObject info = new JsonObject();
                boolean newer = num(p.get("version")) < update.get("versionCode").getAsInt();
                info.addProperty("releasePath", newer ? update.get("releasePath").getAsString() : "");
                info.addProperty("updateFlag", newer && update.get("updateFlag").getAsBoolean());
                info.addProperty("releaseDesc", newer ? update.get("releaseDesc").getAsString() : "");
                reply.add("upgradeInfo", info);
                break;
            }
            case "vr/KeyWordCatalogAction": {
                JsonObject hot = app.getAsJsonObject("hotWords");
                JsonArray words = new JsonArray();
                for (JsonElement id : hot.getAsJsonArray("videos")) {
                    JsonObject v = videos.get(id.getAsInt());
                    JsonObject item = new JsonObject();
                    item.add("recordId", v.get("recordId"));
                    item.add("title", v.get("title"));
                    words.add(item);
                }
                JsonArray list = new JsonArray();
                list.add(catalogOf(3, words));
                list.add(catalogOf(2, hot.getAsJsonArray("apps")));
                JsonObject tab = new JsonObject();
                tab.add("catalog", list);
                JsonArray tabs = new JsonArray();
                tabs.add(tab);
                reply.add("tabList", tabs);
                break;
            }
            case "vr/VRSearchAction": {
                String keyword = p.get("keyword") == null ? "" : p.get("keyword");
                JsonArray found = new JsonArray();
                for (JsonObject v : videos.values()) {
                    if (v.get("title").getAsString().contains(keyword) || v.get("intro").getAsString().contains(keyword)) {
                        found.add(item(v));
                    }
                }
                JsonObject c = catalogOf(3, page(found, Math.max(1, num(p.get("pageNum"))), Math.max(1, num(p.get("pageSize")))));
                c.getAsJsonObject("subData").addProperty("pageNum", Math.max(1, num(p.get("pageNum"))));
                c.getAsJsonObject("subData").addProperty("pageCount", pages(found.size(), Math.max(1, num(p.get("pageSize")))));
                JsonArray list = new JsonArray();
                list.add(c);
                reply.add("tabCatalog", list);
                break;
            }
            default:
                StubServer.send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        StubServer.sendText(ex, "application/json; charset=utf-8", GSON.toJson(reply));
    }

    private static void user(HttpExchange ex) throws IOException {
        load();
        String path = ex.getRequestURI().getPath().substring(BASE.length());
        CALLS.add(path);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        if (type != null && type.startsWith("multipart/form-data")) {
            p.putAll(multipart(StubServer.body(ex), type.substring(type.indexOf("boundary=") + 9)));
        } else {
            p.putAll(StubServer.params(ex));
        }
        JsonObject reply = new JsonObject();
        synchronized (USERS) {
            if (path.equals("vrShowBo/register")) {
                String phone = (String) p.get("telephoneNum");
                String password = (String) p.get("password");
                if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
                    reply.addProperty("resCode", 1);
                } else if (USERS.containsKey(phone)) {
                    reply.addProperty("resCode", 2);
                } else {
                    JsonObject u = new JsonObject();
                    u.addProperty("vrShowId", 10001 + USERS.size());
                    u.addProperty("phoneNumber", phone);
                    u.addProperty("password", password);
                    u.addProperty("accumulatePoints", 0);
                    USERS.put(phone, u);
                    reply.addProperty("resCode", 0);
                }
            } else if (path.equals("vrShowBo/login")) {
                JsonObject u = USERS.get((String) p.get("telephoneNum"));
                if (u == null) {
                    reply.addProperty("resCode", 1);
                } else if (!u.get("password").getAsString().equals(p.get("password"))) {
                    reply.addProperty("resCode", 2);
                } else {
                    reply.addProperty("resCode", 0);
                    reply.addProperty("islogin", 1);
                    reply.add("dbUser", u);
                }
            } else {
                JsonObject u = null;
                for (JsonObject each : USERS.values()) {
                    if (each.get("vrShowId").getAsString().equals(p.get("vrShowId"))) {
                        u = each;
                    }
                }
                String field = path.equals("vrShowBo/updateNickname") ? "nickname"
                        : path.equals("vrShowBo/updateSex") ? "sex"
                        : path.equals("vrShowBo/updateBirthday") ? "birthday"
                        : path.equals("vrShowBo/updateEmail") ? "email" : null;
                if (u == null || (field == null && !path.equals("vrShowBo/uploadPic"))) {
                    reply.addProperty("resCode", 1);
                } else if (field != null) {
                    if (field.equals("sex")) {
                        u.addProperty(field, num((String) p.get(field)));
                    } else {
                        u.addProperty(field, (String) p.get(field));
                    }
                    reply.addProperty("resCode", 0);
                } else if (!(p.get("file") instanceof byte[])) {
                    reply.addProperty("resCode", 1);
                } else {
                    String name = u.get("vrShowId").getAsString() + "_" + (UPLOADS.size() + 1) + ".png";
                    UPLOADS.put(name, (byte[]) p.get("file"));
                    reply.addProperty("resCode", 0);
                    reply.addProperty("picAbosolutePath", "http://app.showhost.example:8080" + BASE + "upload/" + name);
                }
            }
        }
        StubServer.sendText(ex, "application/json; charset=utf-8", GSON.toJson(reply));
    }

    /** Catalog sid with page pageNum of its videos, pageSize a page (0: no subData). */
    private static JsonObject catalog(int sid, int pageNum, int pageSize) {
        JsonObject c = catalogs.getAsJsonObject(String.valueOf(sid));
        if (c == null) {
            return null;
        }
        JsonObject out = c.deepCopy();
        JsonArray ids = (JsonArray) out.remove("videos");
        if (pageSize > 0) {
            JsonArray all = new JsonArray();
            for (JsonElement id : ids) {
                all.add(item(videos.get(id.getAsInt())));
            }
            JsonObject sub = new JsonObject();
            sub.addProperty("pageNum", pageNum);
            sub.addProperty("pageCount", pages(all.size(), pageSize));
            sub.add("list", page(all, pageNum, pageSize));
            out.add("subData", sub);
        }
        return out;
    }

    private static JsonObject catalogOf(int type, JsonArray list) {
        JsonObject sub = new JsonObject();
        sub.addProperty("pageNum", 1);
        sub.addProperty("pageCount", 1);
        sub.add("list", list);
        JsonObject c = new JsonObject();
        c.addProperty("sid", 0);
        c.addProperty("type", type);
        c.addProperty("title", "");
        c.addProperty("imgUrl", "");
        c.add("subData", sub);
        return c;
    }

    /** A video as a catalog item. */
    private static JsonObject item(JsonObject v) {
        JsonObject item = v.deepCopy();
        item.remove("pieces");
        item.addProperty("type", 3);
        item.addProperty("imgUrl", v.get("thumbnailUrl").getAsString());
        item.addProperty("content", v.get("recordId").getAsString());
        return item;
    }

    private static JsonArray page(JsonArray all, int pageNum, int pageSize) {
        JsonArray out = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(all.size(), pageNum * pageSize); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static int pages(int count, int pageSize) {
        return (count + pageSize - 1) / pageSize;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String join(JsonArray array) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : array) {
            sb.append(sb.length() == 0 ? "" : ",").append(e.getAsString());
        }
        return sb.toString();
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A file of size bytes, the same bytes for the same path, honouring "Range: bytes=n-" and "bytes=n-m". */
    private static void file(HttpExchange ex, String type, int size) throws IOException {
        byte[] data = new byte[size];
        new java.util.Random(ex.getRequestURI().getPath().hashCode()).nextBytes(data);
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            int dash = range.indexOf('-');
            int from = num(range.substring(6, dash));
            int to = dash + 1 < range.length() ? Math.min(num(range.substring(dash + 1)), size - 1) : size - 1;
            if (from >= size || to < from) {
                StubServer.send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
            stream(ex, 206, type, java.util.Arrays.copyOfRange(data, from, to + 1));
        } else {
            stream(ex, 200, type, data);
        }
    }

    /** Sends data in 16 KB pieces, pieceDelayMs apart, as a slow link would. */
    private static void stream(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        java.io.OutputStream out = ex.getResponseBody();
        for (int i = 0; i < data.length; i += 16384) {
            out.write(data, i, Math.min(16384, data.length - i));
            out.flush();
            try {
                Thread.sleep(pieceDelayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** A small one-colour PNG, its colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(160, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0x7f7f7f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Form fields of a multipart body: text values as String, file parts as byte[]. */
    private static Map<String, Object> multipart(byte[] body, String boundary) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary.replace("\"", "")))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) {
                continue;
            }
            if (head.contains("filename=")) {
                out.put(m.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                out.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }
}
