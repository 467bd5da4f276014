package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnofen.broker.Base64Util;
import com.solnofen.broker.DES3Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.Backend.GSON;
import static backend.Backend.data;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.str;

/**
 * The backend stand-in's endpoints of the infra area: messages kept per push alias (queryMsg, actMsg),
 * the downloadable data folders (startup/check and their zips), the app update (update.example) and
 * the usage statistics (stats.example). Data: "messages", "assets", "release" and "stats" of the data.
 */
public final class MessageApi {

    /** The folders startup/check knows, as the app names them in "items". */
    private static final String[] ASSET_ITEMS = {"companies", "companyIcons", "policyDetail", "policyAnalysis", "productCompanyList"};
    /** The app's bundled data: the stand-in's copy of each folder's first version. */
    private static final String BUNDLED = "src/main/assets/";
    private static final String ZIP_PATH = "startup/data/";
    private static final String APK_PATH = "broker/download";
    private static final String CKEY = "CG5Lq65q";

    private MessageApi() {
    }

    static void routes() {
        route("p.msg-api.example", "index.php?c=Broker&a=queryMsg", MessageApi::queryMsg);
        route("p.broker-api.example", "index.php?c=Broker&a=actMsg", MessageApi::actMsg);
        route("api.example", "startup/check", MessageApi::startupCheck);
        for (String item : ASSET_ITEMS) {
            route("api.example", ZIP_PATH + item + ".zip", MessageApi::assetZip);
        }
        route("update.example", "broker/index.php", MessageApi::updateInfo);
        route("update.example", APK_PATH, MessageApi::apk);
        route("stats.example", "broker/index.php", MessageApi::stats);
    }

    // ---------------------------------------------------------------- test hooks

    /** Makes this the newest app version on update.example (type "0" forces the update). */
    public static void release(String version, String type, int count, String content) {
        synchronized (Backend.class) {
            JsonObject release = new JsonObject();
            release.addProperty("upVersion", version);
            release.addProperty("upType", type);
            release.addProperty("upCount", String.valueOf(count));
            release.addProperty("upContent", content);
            data.add("release", release);
        }
    }

    /** A new unread message for the alias, as the message server sends it; returns its msg_id. */
    public static String send(String alias, String title, String content) {
        synchronized (Backend.class) {
            JsonObject box = box(alias);
            JsonArray list = box.getAsJsonArray("list");
            String id = String.valueOf(list.size() + 1);
            JsonObject m = new JsonObject();
            m.addProperty("msg_id", id);
            m.addProperty("msg_type", "1");
            m.addProperty("title", title);
            m.addProperty("content", content);
            m.addProperty("url", "http://static.example/message/" + id + ".html");
            m.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
            m.addProperty("act_type", "0");
            m.addProperty("ver", bump(box));
            list.add(m);
            return id;
        }
    }

    /** Gives a data folder a newer version whose zip is not on the server yet: its download answers 404. */
    public static void announce(String item, String version) {
        synchronized (Backend.class) {
            JsonObject asset = data.getAsJsonObject("assets").getAsJsonObject(item);
            asset.addProperty("version", version);
            asset.addProperty("uploaded", false);
        }
    }

    /** How many use-time sessions this device has uploaded. */
    public static int sessions(String deviceId) {
        synchronized (Backend.class) {
            JsonObject stats = data.getAsJsonObject("stats");
            return stats == null || !stats.has(deviceId) ? 0
                    : stats.getAsJsonObject(deviceId).getAsJsonArray("useTime").size();
        }
    }

    // ---------------------------------------------------------------- messages

    /** The alias's messages: {"version", "list": [message + its state "act_type" and "ver" of its last change]}. */
    private static JsonObject box(String alias) {
        if (!data.has("messages")) {
            data.add("messages", new JsonObject());
        }
        JsonObject all = data.getAsJsonObject("messages");
        if (!all.has(alias)) {
            JsonObject box = new JsonObject();
            box.addProperty("version", "0");
            box.add("list", new JsonArray());
            all.add(alias, box);
        }
        return all.getAsJsonObject(alias);
    }

    private static String bump(JsonObject box) {
        String version = String.valueOf(number(str(box, "version")) + 1);
        box.addProperty("version", version);
        return version;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * queryMsg: the alias's messages changed since the app's version, each with its change as the app
     * merges it (act_type 0 new/unread, 1 read, 2 gone: hidden "2" or deleted "3"), and the new version.
     */
    static Backend.Reply queryMsg(Backend.Req r) {
        String alias = r.str("alias");
        if (alias.isEmpty()) {
            throw new Backend.Fail(10001, "别名为空");
        }
        JsonObject box = box(alias);
        long since = number(r.str("version"));
        JsonArray changes = new JsonArray();
        for (JsonElement e : box.getAsJsonArray("list")) {
            JsonObject m = e.getAsJsonObject();
            if (number(str(m, "ver")) > since) {
                JsonObject change = m.deepCopy();
                change.remove("ver");
                String state = str(m, "act_type");
                change.addProperty("act_type", state.equals("3") ? "2" : state);
                changes.add(change);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        o.addProperty("status", "1");
        o.addProperty("version", str(box, "version"));
        o.add("data", changes);
        return Backend.Reply.json(o);
    }

    /** actMsg: sets each listed message's state (1 read, 2 hidden, 3 deleted); answers the new version. */
    static Backend.Reply actMsg(Backend.Req r) {
        String alias = r.str("alias");
        if (alias.isEmpty()) {
            throw new Backend.Fail(10001, "别名为空");
        }
        JsonElement acts = r.params.get("data");
        if (acts == null || !acts.isJsonArray() || acts.getAsJsonArray().size() == 0) {
            throw new Backend.Fail(10004, "没有要操作的消息");
        }
        JsonObject box = box(alias);
        for (JsonElement e : acts.getAsJsonArray()) {
            JsonObject act = e.getAsJsonObject();
            String type = str(act, "act_type");
            if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
                throw new Backend.Fail(10005, "操作类型错误");
            }
            if (find(box, str(act, "msg_type"), str(act, "msg_id")) == null) {
                throw new Backend.Fail(10006, "消息不存在");
            }
        }
        String version = bump(box);
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        for (JsonElement e : acts.getAsJsonArray()) {
            JsonObject act = e.getAsJsonObject();
            JsonObject m = find(box, str(act, "msg_type"), str(act, "msg_id"));
            m.addProperty("act_type", str(act, "act_type"));
            m.addProperty("act_time", now);
            m.addProperty("ver", version);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        o.addProperty("status", "1");
        o.addProperty("version", version);
        return Backend.Reply.json(o);
    }

    private static JsonObject find(JsonObject box, String type, String id) {
        for (JsonElement e : box.getAsJsonArray("list")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "msg_type").equals(type) && str(m, "msg_id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- data folders

    /**
     * startup/check: for each folder whose version here is newer than the one in the app's "items",
     * that version and the url of its zip (top-level fields, as AssetsBean reads them).
     */
    static Backend.Reply startupCheck(Backend.Req r) {
        if (!CKEY.equals(r.str("cKey"))) {
            throw new Backend.Fail(10001, "客户端校验失败");
        }
        JsonElement items = r.params.get("items");
        JsonObject local = items != null && items.isJsonObject() ? items.getAsJsonObject() : new JsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        o.addProperty("status", "1");
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("assets").entrySet()) {
            String version = str(e.getValue().getAsJsonObject(), "version");
            if (number(version) > number(str(local, e.getKey()))) {
                JsonObject item = new JsonObject();
                item.addProperty("version", version);
                item.addProperty("url", "http://api.example/" + ZIP_PATH + e.getKey() + ".zip");
                o.add(e.getKey(), item);
            }
        }
        return Backend.Reply.json(o);
    }

    /** A folder's zip: the bundled files of its "dir", with the files of its current version laid over them. */
    static Backend.Reply assetZip(Backend.Req r) throws IOException {
        String item = r.path.replaceAll(".*/", "").replace(".zip", "");
        JsonObject asset = data.getAsJsonObject("assets").getAsJsonObject(item);
        if (asset.has("uploaded") && !asset.get("uploaded").getAsBoolean()) {
            return Backend.Reply.text(404, "not uploaded yet");
        }
        Map<String, byte[]> files = new TreeMap<>();
        File[] bundled = new File(BUNDLED + str(asset, "dir")).listFiles();
        for (File f : bundled == null ? new File[0] : bundled) {
            if (f.isFile()) {
                files.put(f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
        if (asset.has("files")) {
            for (Map.Entry<String, JsonElement> f : asset.getAsJsonObject("files").entrySet()) {
                JsonElement v = f.getValue();
                String text = v.isJsonPrimitive() ? v.getAsString() : GSON.toJson(v);
                files.put(f.getKey(), text.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new Backend.Reply(200, "application/zip", zip(files), "200");
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- app update

    /**
     * update.example: the newest version's UpdateInfoBean when it is newer than the app's upVersion,
     * else the app's own version (nothing to update).
     */
    static Backend.Reply updateInfo(Backend.Req r) {
        String current = r.str("upVersion");
        JsonObject release = data.getAsJsonObject("release");
        JsonObject o = new JsonObject();
        if (release != null && compare(str(release, "upVersion"), current) > 0) {
            o = release.deepCopy();
            o.addProperty("upTitle", "发现新版本 " + str(release, "upVersion"));
            o.addProperty("upUrl", "http://update.example/" + APK_PATH + "?version=" + str(release, "upVersion"));
        } else {
            o.addProperty("upVersion", current);
            o.addProperty("upType", "1");
            o.addProperty("upCount", "0");
        }
        return Backend.Reply.json(o);
    }

    /** Numeric compare of dotted versions. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = number(i < x.length ? x[i] : "0") - number(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    /** The newest version's package: a zip naming the app and its version, unsigned. */
    static Backend.Reply apk(Backend.Req r) throws IOException {
        JsonObject release = data.getAsJsonObject("release");
        if (release == null || !str(release, "upVersion").equals(r.str("version"))) {
            return Backend.Reply.text(404, "no such version");
        }
        Map<String, byte[]> files = new TreeMap<>();
        // The manifest is plain key=value text, not the compiled binary XML of a real Android
        // package, and the zip has no signature or code, so Android's package installer will not
        // install it.
        String manifest = "package=com.evrorio.bxddbroker\nversionName=" + str(release, "upVersion") + "\n";
        files.put("AndroidManifest.xml", manifest.getBytes(StandardCharsets.UTF_8));
        return new Backend.Reply(200, "application/vnd.android.package-archive", zip(files), "200");
    }

    // ---------------------------------------------------------------- statistics

    /**
     * stats.example: keeps the device's info and appends its use-time sessions; answers code "200",
     * encrypted as the app's StringRequest reads it.
     */
    static Backend.Reply stats(Backend.Req r) {
        JsonElement info = r.params.get("deviceInfo");
        String id = info != null && info.isJsonObject() ? str(info.getAsJsonObject(), "ID") : "";
        JsonObject answer = new JsonObject();
        if (id.isEmpty()) {
            answer.addProperty("code", "10001");
        } else {
            if (!data.has("stats")) {
                data.add("stats", new JsonObject());
            }
            JsonObject all = data.getAsJsonObject("stats");
            if (!all.has(id)) {
                JsonObject device = new JsonObject();
                device.add("useTime", new JsonArray());
                all.add(id, device);
            }
            JsonObject device = all.getAsJsonObject(id);
            device.add("deviceInfo", info);
            JsonElement useTime = r.params.get("useTime");
            if (useTime != null && useTime.isJsonArray()) {
                device.getAsJsonArray("useTime").addAll(useTime.getAsJsonArray());
            }
            answer.addProperty("code", "200");
        }
        byte[] plain = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        byte[] body = Base64Util.encode(DES3Utils.encryptMode(plain)).getBytes(StandardCharsets.UTF_8);
        return new Backend.Reply(200, "text/plain; charset=utf-8", body, str(answer, "code"));
    }
}
