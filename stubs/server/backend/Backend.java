/*
 * Stand-in for the app's own servers, which can't be had here: api.example, broker.example,
 * broker.app.example (https), push.example, p.msg-api.example, p.broker-api.example, update.example,
 * stats.example, the web pages on static.example, points.example, app.planservice.example and
 * share.example, and the SMS gateway behind the login (its "phone" is the inbox read by sms(phone)).
 *
 * One small server for all of them: http on port 80 and https on port 443 (certificate for
 * broker.app.example in stubs/backend.p12, trusted by the test JVM through stubs/truststore.p12), on the
 * loopback address that stubs/hosts gives the host names. It keeps its data in memory, loaded from
 * stubs/seed.json and each area's stubs/seed/*.json,
 * reads request bodies the way the app writes them (JSON, 3DES + Base64 through com.solnofen.broker;
 * multipart uploads; form bodies; query strings) and answers plain JSON computed from the data.
 *
 * Adding an endpoint: one route(...) line in the table (here, or in an area's class: TodoApi, CustomerApi,
 * PlanBookApi, MineApi, TeamApi, MessageApi) plus a handler method "static Reply name(Req r)" that
 * answers ok(r, data) or throws new Fail(status, msg).
 */
package backend;

import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.http.HttpConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnofen.broker.Base64Util;
import com.solnofen.broker.DES3Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** One endpoint: answers a Reply, or throws Fail for an error status. */
    interface Endpoint {
        Reply handle(Req r) throws Exception;
    }

    private static final Map<String, Endpoint> ROUTES = new HashMap<>();

    // The routing table: host, path (slashes around it do not matter; for index.php the c and a
    // query parameters are part of the path), handler.
    static {
        route("api.example", "util/sms", Backend::sendSms);
        route("broker.example", "util/sms", Backend::sendSms);
        route("broker.app.example", "util/image", Backend::pictureImage);
        route("broker.app.example", "user/verifyCode", Backend::verifyPicture);
        route("api.example", "user/loginByMsg", Backend::loginByMsg);
        route("api.example", "user/checkLogin", Backend::checkLogin);
        route("api.example", "user/checkVersion", Backend::checkVersion);
        route("push.example", "index.php?c=Broker&a=addAlias", Backend::addAlias);
        TodoApi.routes();
        CustomerApi.routes();
        PlanBookApi.routes();
        MineApi.routes();
        TeamApi.routes();
        MessageApi.routes();
    }

    /** Hosts of the web pages the app opens: a GET of any path there answers a plain page. */
    private static final List<String> PAGE_HOSTS = Arrays.asList(
            "static.example", "points.example", "app.planservice.example", "share.example");

    private static final String SEED = "stubs/seed.json";
    /** Each area's seed: {"<Uid>": {fields added to that broker}, "shared": {fields added to the data; brokers appended}}. */
    private static final String SEED_DIR = "stubs/seed";
    private static final String KEY_STORE = "stubs/backend.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** More SMS requests in a row for one phone than this need the picture check (10105). */
    private static final int SMS_IN_A_ROW = 3;
    /** More SMS for one phone than this since the last reset answer 10205. */
    private static final int SMS_LIMIT = 10;

    static final Gson GSON = new Gson();
    private static final Random RANDOM = new SecureRandom();
    private static boolean started;

    // The in-memory data, guarded by Backend.class.
    static JsonObject data;
    private static final Map<String, String> sessions = new HashMap<>();      // Uid -> sKey
    private static final Map<String, String> inbox = new HashMap<>();         // phone -> latest SMS code
    private static final Map<String, String> smsCodes = new HashMap<>();      // phone -> code login accepts
    private static final Map<String, Integer> smsInARow = new HashMap<>();    // phone -> requests since login/picture check
    private static final Map<String, Integer> smsSent = new HashMap<>();      // phone -> SMS sent since reset
    private static final Map<String, Long> smsTimes = new HashMap<>();        // phone -> time of the last SMS
    private static final Map<String, String> pictureCodes = new HashMap<>();  // phone -> code of the last picture
    private static final Map<String, String> aliases = new LinkedHashMap<>(); // device ID -> push alias

    // ---------------------------------------------------------------- public API

    /** Starts the server once per JVM; later calls, and a port found taken, do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        reset();
        try {
            InetAddress here = InetAddress.getByName("api.example");
            listen(HttpServer.create(new InetSocketAddress(here, 80), 0));
            HttpsServer https = HttpsServer.create(new InetSocketAddress(here, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            listen(https);
        } catch (BindException e) {
            System.out.println("[backend] port taken, using the server already there: " + e.getMessage());
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Reloads the data from stubs/seed.json and forgets sessions, SMS, picture codes and aliases. */
    public static synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
            data = JsonParser.parseString(text).getAsJsonObject();
            File[] areas = new File(SEED_DIR).listFiles();
            Arrays.sort(areas);
            for (File area : areas) {
                String json = new String(Files.readAllBytes(area.toPath()), StandardCharsets.UTF_8);
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                    JsonObject target = e.getKey().equals("shared") ? data : brokerBy("Uid", e.getKey());
                    for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) {
                        if (target == data && f.getKey().equals("brokers")) {
                            brokers().addAll(f.getValue().getAsJsonArray());
                        } else {
                            target.add(f.getKey(), f.getValue());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
        sessions.clear();
        inbox.clear();
        smsCodes.clear();
        smsInARow.clear();
        smsSent.clear();
        smsTimes.clear();
        pictureCodes.clear();
        aliases.clear();
    }

    /** The latest SMS code sent to this phone, or null. */
    public static synchronized String sms(String phone) {
        return inbox.get(phone);
    }

    /** The code drawn on the latest picture check for this phone, or null. */
    public static synchronized String pictureCode(String phone) {
        return pictureCodes.get(phone);
    }

    /** The push alias each device registered last (device ID -> alias, e.g. "03_10001"). */
    public static synchronized Map<String, String> aliases() {
        return new LinkedHashMap<>(aliases);
    }

    // ---------------------------------------------------------------- endpoints

    /** util/sms: sends a 6-digit login code to the phone. */
    private static Reply sendSms(Req r) {
        String phone = r.str("phone");
        String action = r.str("action");
        if (phone.isEmpty()) {
            throw new Fail(10001, "手机号为空");
        }
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(10006, "发送失败");
        }
        if (!action.equals("loginMsg") && !action.equals("registerMsg")) {
            throw new Fail(10102, "操作码错误");
        }
        int inARow = smsInARow.getOrDefault(phone, 0) + 1;
        smsInARow.put(phone, inARow);
        if (inARow > SMS_IN_A_ROW) {
            throw new Fail(10105, "请先输入图片验证码");
        }
        if (action.equals("loginMsg") && brokerBy("Mobile", phone) == null) {
            throw new Fail(10013, "用户不存在");
        }
        Long last = smsTimes.get(phone);
        if (last != null && System.currentTimeMillis() - last < 60000) {
            throw new Fail(10005, "频繁发送");
        }
        int sent = smsSent.getOrDefault(phone, 0);
        if (sent >= SMS_LIMIT) {
            throw new Fail(10205, "该操作短信发送次数超限");
        }
        smsSent.put(phone, sent + 1);
        smsTimes.put(phone, System.currentTimeMillis());
        String code = digits(6);
        smsCodes.put(phone, code);
        inbox.put(phone, code);
        // No text message leaves here, unlike a real SMS gateway: the code reaches only the inbox
        // read by sms(phone) and this log line.
        System.out.println("SMS to " + phone + ": " + code);
        return ok(r, null);
    }

    /** util/image?username=phone: a PNG with a new 4-digit picture code for that phone. */
    private static Reply pictureImage(Req r) throws IOException {
        String code = digits(4);
        pictureCodes.put(r.str("username"), code);
        return new Reply(200, "image/png", drawCode(code), "200");
    }

    /** user/verifyCode: checks the picture code; right lets the next SMS request through. */
    private static Reply verifyPicture(Req r) {
        String phone = r.str("phone");
        String action = r.str("action");
        if (!action.equals("loginMsg") && !action.equals("registerMsg")) {
            throw new Fail(10102, "操作码错误");
        }
        String expected = pictureCodes.remove(phone);
        if (expected == null || !expected.equals(r.str("verifyCode"))) {
            // Used up: the app loads a new picture, which makes the next code.
            throw new Fail(10101, "验证码错误");
        }
        smsInARow.remove(phone);
        smsTimes.remove(phone);
        return ok(r, null);
    }

    /** user/loginByMsg: logs in with the SMS code; a new phone becomes a new broker. */
    private static Reply loginByMsg(Req r) {
        String phone = r.str("Mobile");
        if (phone.isEmpty()) {
            throw new Fail(10001, "手机号为空");
        }
        String expected = smsCodes.get(phone);
        if (expected == null || !expected.equals(r.str("verifyCode"))) {
            throw new Fail(10100, "短信验证码错误");
        }
        smsCodes.remove(phone);
        smsInARow.remove(phone);
        JsonObject broker = brokerBy("Mobile", phone);
        if (broker == null) {
            broker = newBroker(phone);
        }
        JsonObject info = broker.getAsJsonObject("info");
        if (!r.str("pKey").isEmpty()) {
            info.addProperty("pKey", r.str("pKey"));
        }
        sessions.put(str(info, "Uid"), randomHex(32));
        return ok(r, userData(broker));
    }

    /** user/checkLogin: the logged-in broker's data, same shape as loginByMsg. */
    private static Reply checkLogin(Req r) {
        return ok(r, userData(session(r)));
    }

    /** user/checkVersion: the broker's data versions. */
    private static Reply checkVersion(Req r) {
        return ok(r, session(r).getAsJsonObject("versions").deepCopy());
    }

    /** push.example addAlias: records the device's push alias. Answers code "0". */
    private static Reply addAlias(Req r) {
        String alias = r.str("alias");
        if (alias.isEmpty()) {
            throw new Fail(10001, "别名为空");
        }
        // A user's alias ("03_<Uid>") is bound to that user's session.
        if (alias.startsWith("03_") && !session(r).getAsJsonObject("info").get("Uid").getAsString().equals(alias.substring(3))) {
            throw new Fail(10002, "登录校验失败");
        }
        aliases.put(r.deviceId(), alias);
        return ok(r, null);
    }

    /** A plain page for the web hosts; its title is the path. */
    static Reply page(Req r) {
        String title = escapeHtml(r.path);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + escapeHtml(r.host) + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), "200");
    }

    // ---------------------------------------------------------------- data helpers

    /** The broker for the session in the common params (Uid, Aid, sKey, cKey), or Fail. */
    static JsonObject session(Req r) {
        if (r.str("cKey").isEmpty()) {
            throw new Fail(10001, "客户端校验失败");
        }
        String uid = r.str("Uid");
        if (uid.isEmpty()) {
            throw new Fail(10002, "登录校验失败");
        }
        JsonObject broker = brokerBy("Uid", uid);
        if (broker == null) {
            throw new Fail(10003, "无效经纪人");
        }
        String sKey = sessions.get(uid);
        if (sKey == null || !sKey.equals(r.str("sKey"))
                || !str(broker.getAsJsonObject("info"), "Aid").equals(r.str("Aid"))) {
            throw new Fail(10002, "登录校验失败");
        }
        return broker;
    }

    static JsonArray brokers() {
        return data.getAsJsonArray("brokers");
    }

    static JsonObject brokerBy(String field, String value) {
        for (JsonElement e : brokers()) {
            if (str(e.getAsJsonObject().getAsJsonObject("info"), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** LoginBean.UserInfo for the app: the broker's info plus the session's sKey. */
    private static JsonObject userData(JsonObject broker) {
        JsonObject info = broker.getAsJsonObject("info").deepCopy();
        info.addProperty("sKey", sessions.get(str(info, "Uid")));
        return info;
    }

    private static JsonObject newBroker(String phone) {
        JsonObject info = GSON.toJsonTree(new LoginBean.UserInfo()).getAsJsonObject();
        info.remove("sKey");
        info.addProperty("Uid", nextId("Uid"));
        info.addProperty("Aid", nextId("Aid"));
        info.addProperty("Mobile", phone);
        info.addProperty("revise", "2");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        info.addProperty("addTime", now);
        info.addProperty("updateTime", now);
        JsonObject versions = new JsonObject();
        versions.addProperty("H_version", "1");
        versions.addProperty("B_todo_version", "1");
        versions.addProperty("B_open_version", "1");
        JsonObject broker = new JsonObject();
        broker.add("info", info);
        broker.add("versions", versions);
        brokers().add(broker);
        return broker;
    }

    private static String nextId(String field) {
        int max = 0;
        for (JsonElement e : brokers()) {
            max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject().getAsJsonObject("info"), field)));
        }
        return String.valueOf(max + 1);
    }

    /** A field as a string: "" when missing or null, JSON text when not a plain value. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static String randomHex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return sb.toString();
    }

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Segments a..g (bits 0..6) lit for each digit 0..9. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** Draws the digits as seven-segment bars on a white PNG. */
    static byte[] drawCode(String code) throws IOException {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 44);
        g.setColor(new Color(0x3d78c7));
        int w = 18, h = 32, t = 4;
        for (int i = 0; i < code.length(); i++) {
            int bits = SEGMENTS[code.charAt(i) - '0'];
            int x = 10 + i * 26, y = 6;
            if ((bits & 1) != 0) g.fillRect(x, y, w, t);                      // a top
            if ((bits & 2) != 0) g.fillRect(x + w - t, y, t, h / 2);          // b upper right
            if ((bits & 4) != 0) g.fillRect(x + w - t, y + h / 2, t, h / 2);  // c lower right
            if ((bits & 8) != 0) g.fillRect(x, y + h - t, w, t);              // d bottom
            if ((bits & 16) != 0) g.fillRect(x, y + h / 2, t, h / 2);         // e lower left
            if ((bits & 32) != 0) g.fillRect(x, y, t, h / 2);                 // f upper left
            if ((bits & 64) != 0) g.fillRect(x, y + (h - t) / 2, w, t);       // g middle
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- server plumbing

    static void route(String host, String path, Endpoint endpoint) {
        ROUTES.put(host + "/" + trimSlashes(path), endpoint);
    }

    private static String trimSlashes(String path) {
        return path.trim().replaceAll("^/+|/+$", "");
    }

    private static void listen(HttpServer server) {
        server.createContext("/", Backend::exchange);
        server.start();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void exchange(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            Reply reply = dispatch(r);
            System.out.println("[backend] " + r.host + " " + r.target + " -> " + reply.status);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.http, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static synchronized Reply dispatch(Req r) {
        Endpoint endpoint = ROUTES.get(r.routeKey());
        if (endpoint == null) {
            if ("GET".equals(r.method) && PAGE_HOSTS.contains(r.host)) {
                return page(r);
            }
            return Reply.text(404, "not found: " + r.host + r.target);
        }
        try {
            return endpoint.handle(r);
        } catch (Fail f) {
            JsonObject o = new JsonObject();
            o.addProperty("code", String.valueOf(f.status));
            o.addProperty("status", String.valueOf(f.status));
            o.addProperty("msg", f.getMessage());
            return Reply.json(o);
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.text(500, "error: " + e);
        }
    }

    /** Success: code and status "1" ("0" on the push host), with data when given. */
    static Reply ok(Req r, JsonElement data) {
        String code = "push.example".equals(r.host) ? "0" : "1";
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("status", code);
        if (data != null) {
            o.add("data", data);
        }
        return Reply.json(o);
    }

    /** An error status the app's callers switch on. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static class Reply {
        final int http;
        final String type;
        final byte[] body;
        final String status; // for the log: the JSON status, else the HTTP code

        Reply(int http, String type, byte[] body, String status) {
            this.http = http;
            this.type = type;
            this.body = body;
            this.status = status;
        }

        static Reply json(JsonObject o) {
            return new Reply(200, "application/json; charset=utf-8",
                    GSON.toJson(o).getBytes(StandardCharsets.UTF_8), str(o, "status"));
        }

        static Reply text(int http, String text) {
            return new Reply(http, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8),
                    String.valueOf(http));
        }
    }

    /** One request: host, path, and its params from the query string and the body. */
    static class Req {
        final String host;
        final String method;
        final String path;
        final String target; // path and query, for the log
        final Map<String, String> query = new LinkedHashMap<>();
        final JsonObject params = new JsonObject();
        /** Uploaded images (multipart part HttpConfig.UPLOAD_KEY_IMG): file name -> bytes. */
        final Map<String, byte[]> images = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").trim().toLowerCase();
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            target = rawQuery == null ? path : path + "?" + rawQuery;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    query.put(k, v);
                    params.addProperty(k, v);
                }
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (type != null && type.startsWith("multipart/") && boundary.find()) {
                readMultipart(body, boundary.group(1));
            } else {
                readParams(new String(body, StandardCharsets.UTF_8));
            }
        }

        /** Host and path as in the routing table; index.php adds its c and a query parameters. */
        String routeKey() {
            String key = host + "/" + trimSlashes(path);
            if (key.endsWith("index.php") && query.containsKey("c") && query.containsKey("a")) {
                key += "?c=" + query.get("c") + "&a=" + query.get("a");
            }
            return key;
        }

        /** A param as a string, "" when missing. */
        String str(String key) {
            return Backend.str(params, key);
        }

        /** deviceInfo.ID of the app's common params. */
        String deviceId() {
            JsonElement info = params.get("deviceInfo");
            return info != null && info.isJsonObject() ? Backend.str(info.getAsJsonObject(), "ID") : "";
        }

        /** A body: encrypted or plain; a JSON object or a form "k=v&k=v" (not URL-encoded). */
        private void readParams(String text) {
            String plain = decrypt(text.trim());
            if (plain == null) {
                plain = text;
            }
            plain = plain.trim();
            if (plain.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(plain).getAsJsonObject().entrySet()) {
                    params.add(e.getKey(), e.getValue());
                }
            } else if (!plain.isEmpty()) {
                for (String pair : plain.split("&")) {
                    int eq = pair.indexOf('=');
                    params.addProperty(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
            }
        }

        private void readMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                String partName = name.find() ? name.group(1) : "";
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (HttpConfig.UPLOAD_KEY_IMG.equals(partName)) {
                    images.put(file.find() ? file.group(1) : "", bytes);
                } else if (HttpConfig.UPLOAD_KEY_DATA.equals(partName)) {
                    readParams(new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        /** Base64 of 3DES, as EncryptionHelper.encodeString writes it; null when the text is not. */
        private static String decrypt(String text) {
            if (text.isEmpty()) {
                return null;
            }
            byte[] plain = DES3Utils.decryptMode(Base64Util.decode(text));
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        }
    }
}
