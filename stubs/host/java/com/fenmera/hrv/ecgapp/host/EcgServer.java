// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 with its
// state in memory, answering the app's requests in the form its callers unwrap.
package com.fenmera.hrv.ecgapp.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class EcgServer {
    private static final String[] USER_KEYS = {"CellPhone", "Name", "Password", "Age", "Sex", "Height", "Weight", "BeadhouseId"};
    private static final String[] EDIT_KEYS = {"Age", "Sex", "Height", "Weight", "Password", "BeadhouseId"};
    private static final String[] BIND_KEYS = {"deviceName", "deviceNumber", "deviceBindTime"};
    private static final String[] ARRAY_KEYS = {"ElectrocardiogramJsonArray", "HeartRateJsonArray", "FatigueJsonArray",
            "MentalPressureJsonArray", "PhysicalPressureJsonArray"};
    private static final String[] UPLOAD_KEYS = {"ElectrocardiogramJsonArray", "HeartRateJsonArray", "FatigueJsonArray",
            "MentalPressureJsonArray", "PhysicalPressureJsonArray", "StartTime", "EndTime", "LongTime", "HeartRateAverage",
            "HeartRateFast", "HeartRateLow", "MeanTemperature", "HighTemperature", "LowTemperature", "Illness"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static EcgServer shared;

    private HttpServer server;
    private int port;
    private final JsonArray beadhouses;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<JsonObject> bindings = new ArrayList<>();
    private final List<JsonObject> uploads = new ArrayList<>();

    private EcgServer(int port) throws IOException {
        try (InputStream in = EcgServer.class.getResourceAsStream("/beadhouses.json")) {
            beadhouses = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonArray();
        }
        listen(port);
    }

    /** Listens on the loopback port, 0 for a free one. */
    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
    }

    /**
     * The one server of this JVM, on the port of the "ecg.server" property when it is set (the build
     * reserves one for the tests), else on a free loopback port; sets the property to its address.
     */
    public static synchronized EcgServer shared() {
        if (shared == null) {
            String base = System.getProperty("ecg.server");
            try {
                shared = new EcgServer(base == null ? 0 : URI.create(base).getPort());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("ecg.server", shared.base());
        }
        return shared;
    }

    /** Runs the server alone on the given port (default 8088). */
    public static void main(String[] args) throws IOException {
        EcgServer s = new EcgServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Server listening on " + s.base());
    }

    public String base() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** After stop, listens again on the same address, keeping users, sessions and all else. */
    public void restart() throws IOException {
        listen(port);
    }

    public synchronized void reset() {
        codes.clear();
        users.clear();
        sessions.clear();
        feedback.clear();
        bindings.clear();
        uploads.clear();
    }

    /** The last SMS code issued for the phone, or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** The registered user's fields (keys as in USER_KEYS), or null. */
    public synchronized JsonObject user(String phone) {
        JsonObject u = users.get(phone);
        return u == null ? null : u.deepCopy();
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Each binding: deviceName, deviceNumber, deviceBindTime and CellPhone (null without a session). */
    public synchronized List<JsonObject> bindings() {
        return new ArrayList<>(bindings);
    }

    /** Each upload with its UpLoadBean keys; the *JsonArray values parsed into arrays. */
    public synchronized List<JsonObject> uploads() {
        return new ArrayList<>(uploads);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String page = page(path);
        String reply;
        if (page != null) {
            System.out.println(path + " -> page");
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            reply = page;
        } else {
            JsonObject out;
            try {
                JsonElement e = body.trim().isEmpty() ? null : JsonParser.parseString(body);
                out = answer(path, e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(), ex);
            } catch (RuntimeException e) {
                out = reply(1, "请求格式错误");
            }
            String inner = GSON.toJson(out);
            System.out.println(path + " -> " + inner);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            reply = GSON.toJson(inner);
        }
        byte[] bytes = reply.getBytes(UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject answer(String path, JsonObject in, HttpExchange ex) {
        switch (path) {
            case "/api/GetBeadhouseList": {
                JsonObject r = reply(0, "获取成功");
                r.add("Data", beadhouses.deepCopy());
                return r;
            }
            case "/api/SendRegistLoginMessage": {
                String phone = get(in, "CellPhone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return reply(1, "手机号格式错误");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                return reply(0, "验证码已发送");
            }
            case "/api/Regist": {
                String phone = get(in, "CellPhone");
                String code = get(in, "Code");
                if (phone == null || code == null || !code.equals(codes.get(phone))) {
                    return reply(1, "验证码错误");
                }
                if (users.containsKey(phone)) {
                    return reply(1, "该手机号已注册");
                }
                users.put(phone, pick(in, USER_KEYS));
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, phone);
                ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                return reply(0, "注册且登录成功");
            }
            case "/api/EditUser": {
                JsonObject user = users.get(sessionUser(ex));
                if (user == null) {
                    return reply(1, "未登录");
                }
                for (Map.Entry<String, JsonElement> e : pick(in, EDIT_KEYS).entrySet()) {
                    user.add(e.getKey(), e.getValue());
                }
                return reply(0, "修改成功");
            }
            case "/api/FeedbackCommit": {
                String text = get(in, "FeedbackContent");
                if (text == null || text.trim().isEmpty()) {
                    return reply(1, "反馈内容不能为空");
                }
                feedback.add(text);
                return reply(0, "提交成功");
            }
            case "/api/BindDevice": {
                JsonObject b = pick(in, BIND_KEYS);
                b.addProperty("CellPhone", sessionUser(ex));
                bindings.add(b);
                return reply(0, "绑定成功");
            }
            case "/api/UpData": {
                JsonObject up = pick(in, UPLOAD_KEYS);
                for (String k : ARRAY_KEYS) {
                    if (up.has(k) && up.get(k).isJsonPrimitive()) {
                        up.add(k, JsonParser.parseString(up.get(k).getAsString()));
                    }
                }
                JsonElement ecg = up.get("ElectrocardiogramJsonArray");
                if (ecg == null || !ecg.isJsonArray() || ecg.getAsJsonArray().size() == 0) {
                    return reply(1, "心电数据为空");
                }
                uploads.add(up);
                return reply(0, String.valueOf(ecg.getAsJsonArray().size()));
            }
            default:
                return reply(1, "未知接口");
        }
    }

    private static JsonObject reply(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("Code", code);
        r.addProperty("Msg", msg);
        return r;
    }

    /** The request's values for the given keys (matched case-insensitively), under those keys. */
    private static JsonObject pick(JsonObject in, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                if (e.getKey().equalsIgnoreCase(k)) {
                    out.add(k, e.getValue());
                }
            }
        }
        return out;
    }

    private static String get(JsonObject in, String key) {
        JsonElement e = pick(in, key).get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private String sessionUser(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("session") && sessions.containsKey(kv[1])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    private static String page(String path) {
        if (path.equals("/UserService.html")) {
            return html("用户服务协议", "欢迎使用本应用。使用本应用即表示您同意按本协议使用心电测量与数据上传服务。");
        }
        if (path.equals("/PrivatePolicy.html")) {
            return html("隐私政策", "我们仅为提供心电分析服务而收集您的注册信息和测量数据，不会向第三方披露。");
        }
        return null;
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }
}
