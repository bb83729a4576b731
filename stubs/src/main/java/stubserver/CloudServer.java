package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.key.MibetroKeyUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's cloud back end (the maker's REST service, not reachable here). A small
 * HTTP server on 127.0.0.1 (port from the setting "cloud.port", default any free port) that
 * answers the paths the app calls, with the bodies its request classes and MiDriveApi build and
 * the replies they parse: {"error", "errorCode", "errorMessage", "resultBodyObject"}. Accounts,
 * tokens, devices, cars, feeds, notifications and files are kept in memory and every answer is
 * computed from the request and that state. Signatures are checked with MibetroKeyUtils, as the
 * app computes them. Error codes: 500001 login expired (unknown token), 500006 account being
 * removed, 500200 no such account, 5002011 wrong password, 5002008 account exists, 5002005 wrong
 * verify code, 501600 bad parameters or signature, 503401 device of another user.
 * start() returns the base URL to put in the app's config (interfaces.host).
 */
public final class CloudServer {
    public static final String PORT_PROPERTY = "cloud.port";
    public static final String CONFIG_FILE_PROPERTY = "cloud.config.file";
    public static final String QINIU_HOST_PROPERTY = "qiniu.upload.host";

    static final int LOGIN_EXPIRED = 500001;
    static final int ACCOUNT_REMOVED = 500006;
    static final int NO_ACCOUNT = 500200;
    static final int WRONG_PASSWORD = 5002011;
    static final int ACCOUNT_EXISTS = 5002008;
    static final int WRONG_CODE = 5002005;
    static final int BAD_PARAMETER = 501600;
    static final int NOT_OWNER = 503401;
    static final int SERVER_ERROR = 500000;
    static final long CLOSE_ACCOUNT_DELAY_MS = 7L * 24 * 3600 * 1000;

    private static HttpServer server;
    private static String baseUrl;
    static final Object LOCK = new Object();
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Map<String, Route> PREFIX_ROUTES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(10000);

    // In-memory state; guarded by LOCK.
    static final Map<Long, Account> ACCOUNTS = new LinkedHashMap<>();
    static final Map<String, Long> TOKENS = new HashMap<>();
    static final Map<String, String> VERIFY_CODES = new HashMap<>();
    static final Map<String, JSONObject> DEVICES = new LinkedHashMap<>();
    static final Map<Long, JSONObject> CARS = new LinkedHashMap<>();
    static final Map<String, JSONObject> FEEDS = new LinkedHashMap<>();
    static final Map<String, List<JSONObject>> REPLIES = new HashMap<>();
    static final List<JSONObject> NOTIFICATIONS = new ArrayList<>();
    static final Map<String, byte[]> FILES = new HashMap<>();
    static final Map<String, JSONObject> RELEASES = new HashMap<>();
    static final Map<String, JSONObject> MADE_DEVICES = new HashMap<>();

    private CloudServer() {
    }

    interface Route {
        Object handle(Req req) throws ApiError;
    }

    static final class ApiError extends Exception {
        final int code;
        final Object body;

        ApiError(int code, String message) {
            this(code, message, null);
        }

        ApiError(int code, String message, Object body) {
            super(message);
            this.code = code;
            this.body = body;
        }
    }

    static final class Account {
        long id;
        String email;
        String mobile;
        String passWord;
        String nickName;
        long createTime = System.currentTimeMillis();
        long deleteDate;
        int agreementVersion;
        String deviceToken;
        final JSONObject info = new JSONObject();
        final JSONObject pushSwitch = new JSONObject();

        String userName() {
            return email != null ? email : mobile;
        }
    }

    static final class Req {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        byte[] raw = new byte[0];
        JSONObject body = new JSONObject();
        Map<String, byte[]> parts = new HashMap<>();
        String rest;

        String str(String key) {
            Object v = body.get(key);
            return v == null ? query.get(key) : String.valueOf(v);
        }

        Long lng(String key) {
            String v = str(key);
            if (v == null || v.isEmpty() || "null".equals(v)) {
                return null;
            }
            try {
                return Long.valueOf(v);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        int integer(String key, int def) {
            Long v = lng(key);
            return v == null ? def : v.intValue();
        }
    }

    /**
     * Starts the server once and returns its base URL, e.g. "http://127.0.0.1:40123".
     */
    public static String start() {
        synchronized (LOCK) {
            if (server != null) {
                return baseUrl;
            }
            try {
                int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, "0"));
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                throw new IllegalStateException("cloud stand-in cannot listen", e);
            }
            server.createContext("/", CloudServer::serve);
            // the map plug-in's geocoding and place search come here too (MapSearch)
            System.setProperty(MapSearch.HOST_PROPERTY, "127.0.0.1:" + server.getAddress().getPort());
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "cloud-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            // the app's Qiniu uploads come here too (Qiniu's form upload, answered at "/")
            System.setProperty(QINIU_HOST_PROPERTY, "127.0.0.1:" + server.getAddress().getPort());
            if (ROUTES.isEmpty()) {
                registerRoutes();
            }
            return baseUrl;
        }
    }

    public static void stop() {
        synchronized (LOCK) {
            if (server != null) {
                server.stop(0);
                server = null;
                baseUrl = null;
            }
        }
    }

    public static String baseUrl() {
        return baseUrl;
    }

    /**
     * Forgets every account, device, car, feed, notification and file.
     */
    public static void reset() {
        synchronized (LOCK) {
            ACCOUNTS.clear();
            TOKENS.clear();
            VERIFY_CODES.clear();
            DEVICES.clear();
            CARS.clear();
            FEEDS.clear();
            REPLIES.clear();
            NOTIFICATIONS.clear();
            FILES.clear();
            RELEASES.clear();
            MADE_DEVICES.clear();
            Routes.resetState();
        }
    }

    /**
     * The last verify code sent to an email or mobile (the stand-in's "inbox").
     */
    public static String lastVerifyCode(String account) {
        synchronized (LOCK) {
            return VERIFY_CODES.get(account);
        }
    }

    /**
     * The recipient of an address unsubscribes from all mail (the link in a mail): codes to it are
     * refused until a recovery mail subscribes it again.
     */
    public static void unsubscribeMail(String address) {
        synchronized (LOCK) {
            Routes.UNSUBSCRIBED.put(address, System.currentTimeMillis());
        }
    }

    /**
     * The feedback the app has sent (content, contact, category, device, attachments), oldest first.
     */
    public static List<JSONObject> feedbacks() {
        synchronized (LOCK) {
            return new ArrayList<>(Routes.FEEDBACKS);
        }
    }

    /**
     * Ends every session, so the next call with an old token gets 500001.
     */
    public static void expireSessions() {
        synchronized (LOCK) {
            TOKENS.clear();
        }
    }

    /**
     * Publishes a firmware or app release: version checks for type/module newer than baseVersion
     * answer with it. The file is served from the stand-in.
     */
    public static void publishRelease(int deviceType, int deviceModule, String version, String desc, byte[] file) {
        synchronized (LOCK) {
            String key = "release-" + deviceType + "-" + deviceModule + "-" + version;
            FILES.put(key, file);
            JSONObject release = new JSONObject();
            release.put("newVersion", true);
            release.put("version", version);
            release.put("desc", desc);
            release.put("fileUrl", baseUrl + "/files/" + key);
            release.put("fileMd5", md5Hex(file));
            release.put("fileSize", (long) file.length);
            release.put("releaseTime", System.currentTimeMillis());
            RELEASES.put(deviceType + "-" + deviceModule, release);
        }
    }

    /**
     * Publishes an advertisement: the page its id opens (a push of type 3 names the id).
     */
    public static void publishAdvertisement(String advertisementId, String pageUrl) {
        synchronized (LOCK) {
            Routes.ADVERTISEMENTS.put(advertisementId, pageUrl);
        }
    }

    /**
     * Records a device as made (the maker's own record of it): a user whose app proves the device
     * through challengeAuth gets it on the account with this type, module and channel.
     */
    public static void registerDevice(String deviceId, int type, int module, long channel) {
        synchronized (LOCK) {
            JSONObject made = new JSONObject();
            made.put("deviceId", deviceId);
            made.put("type", type);
            made.put("module", module);
            made.put("channel", channel);
            MADE_DEVICES.put(deviceId, made);
        }
    }

    /**
     * Puts a device (JSON of its fields) on an account, as an earlier bind left it there.
     */
    public static void putDevice(long userId, String deviceJson) {
        synchronized (LOCK) {
            JSONObject device = JSON.parseObject(deviceJson);
            device.put("userId", userId);
            DEVICES.put(device.getString("deviceId"), device);
        }
    }

    /**
     * The device as the cloud holds it (JSON), or null when no account has it.
     */
    public static String deviceJson(String deviceId) {
        synchronized (LOCK) {
            JSONObject device = DEVICES.get(deviceId);
            return device == null ? null : device.toJSONString();
        }
    }

    /**
     * Records an alarm a device reported (JSON of its fields, e.g. alramType, createTime; the time is
     * also stored as createTimestamp and updateTimestamp); the alarm lists and details of dashcamApi
     * answer with it. Returns the stored alarm's id.
     */
    public static String addDeviceAlarm(String deviceId, String alarmJson) {
        synchronized (LOCK) {
            return Routes.addAlarm(deviceId, JSON.parseObject(alarmJson)).getString("id");
        }
    }

    /**
     * The status records a device's app uploaded (uploadDeviceStatusTrackBatch), as a JSON array,
     * or null when none came.
     */
    public static String deviceTracks(String deviceId) {
        synchronized (LOCK) {
            Object tracks = Routes.state(deviceId).get("tracks");
            return tracks == null ? null : JSON.toJSONString(tracks);
        }
    }

    /**
     * Puts a file on the cloud space of the account that holds the device, as the device uploads
     * it (fileType 1 a video of durationMs, 2 a photo). Returns the file's id.
     */
    public static String addCloudFile(String deviceId, int fileType, String name, byte[] data, long durationMs) {
        synchronized (LOCK) {
            JSONObject device = DEVICES.get(deviceId);
            if (device == null) {
                throw new IllegalArgumentException("no such device " + deviceId);
            }
            return Routes.addCloudFile(device, fileType, name, data, durationMs).getString("fileId");
        }
    }

    /**
     * A parking-monitor video (durationMs long, ending now) uploaded by a device of an account.
     * Returns the video's id.
     */
    public static String addMonitorVideo(String deviceId, byte[] data, long durationMs) {
        synchronized (LOCK) {
            JSONObject device = DEVICES.get(deviceId);
            if (device == null) {
                throw new IllegalArgumentException("no such device " + deviceId);
            }
            return Routes.addMonitorVideo(device, data, durationMs).getString("videoId");
        }
    }

    // ---- HTTP plumbing ----

    private static void serve(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
        if (path.startsWith("/resource/")) {
            // The config's resource host may carry a "/resource" path.
            path = path.substring("/resource".length());
        }
        req.path = path;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
                String v = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
                req.query.put(k, v);
            }
        }
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                req.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            req.raw = in.readAllBytes();
        }
        String contentType = req.headers.getOrDefault("content-type", "");
        try {
            if (contentType.startsWith("multipart/form-data")) {
                parseMultipart(req, contentType);
            } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : new String(req.raw, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        req.body.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            } else if (req.raw.length > 0 && !"PUT".equals(req.method)) {
                String text = new String(req.raw, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    req.body = JSON.parseObject(text);
                }
            }
        } catch (Exception e) {
            sendJson(exchange, failure(BAD_PARAMETER, "unparsable body", null));
            return;
        }

        if ("/".equals(path) && "POST".equals(req.method)) {
            // Qiniu's form upload: {"key", "hash"}, or a 401 for a token this stand-in did not issue
            JSONObject answer;
            synchronized (LOCK) {
                answer = Routes.qiniuFormUpload(req);
            }
            byte[] bytes = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer.containsKey("error") ? 401 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        if (path.startsWith("/files/")) {
            serveFile(exchange, req, path.substring("/files/".length()));
            return;
        }
        if (path.startsWith("/config/")) {
            serveConfig(exchange, req);
            return;
        }
        if (path.startsWith(MapSearch.PATH)) {
            MapSearch.serve(exchange, req);
            return;
        }
        Route route = ROUTES.get(path);
        if (route == null) {
            for (Map.Entry<String, Route> prefix : PREFIX_ROUTES.entrySet()) {
                if (path.startsWith(prefix.getKey())) {
                    req.rest = path.substring(prefix.getKey().length());
                    route = prefix.getValue();
                    break;
                }
            }
        }
        if (route == null) {
            byte[] notFound = ("{\"error\":true,\"errorCode\":404,\"errorMessage\":\"no such path " + path + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(404, notFound.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(notFound);
            }
            return;
        }
        JSONObject reply;
        try {
            Object result;
            synchronized (LOCK) {
                result = route.handle(req);
            }
            reply = new JSONObject();
            reply.put("error", false);
            reply.put("errorCode", 0);
            reply.put("errorMessage", "");
            reply.put("resultBodyObject", result);
        } catch (ApiError e) {
            reply = failure(e.code, e.getMessage(), e.body);
        } catch (RuntimeException e) {
            reply = failure(SERVER_ERROR, String.valueOf(e), null);
        }
        sendJson(exchange, reply);
    }

    private static JSONObject failure(int code, String message, Object body) {
        JSONObject reply = new JSONObject();
        reply.put("error", true);
        reply.put("errorCode", code);
        reply.put("errorMessage", message);
        if (body != null) {
            reply.put("resultBodyObject", body);
        }
        return reply;
    }

    private static void sendJson(HttpExchange exchange, JSONObject reply) throws IOException {
        // an object met twice in a reply is written out twice, not as a "$ref" the app cannot read
        byte[] bytes = JSON.toJSONString(reply, com.alibaba.fastjson.serializer.SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else {
            exchange.close();
        }
    }

    private static void parseMultipart(Req req, String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] raw = req.raw;
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                break;
            }
            start += 2;
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(raw, delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2;
            byte[] data = java.util.Arrays.copyOfRange(raw, dataStart, Math.max(dataStart, dataEnd));
            String name = between(headers, "name=\"", "\"");
            String fileName = between(headers, "filename=\"", "\"");
            if (fileName != null) {
                req.parts.put(name, data);
                req.body.put(name + "Name", fileName);
            } else if (name != null) {
                req.body.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String between(String text, String from, String to) {
        int a = text.indexOf(from);
        if (a < 0) {
            return null;
        }
        int b = text.indexOf(to, a + from.length());
        return b < 0 ? null : text.substring(a + from.length(), b);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void serveFile(HttpExchange exchange, Req req, String key) throws IOException {
        byte[] data;
        synchronized (LOCK) {
            if ("PUT".equals(req.method) || "POST".equals(req.method)) {
                FILES.put(key, req.parts.isEmpty() ? req.raw : req.parts.values().iterator().next());
                sendBytes(exchange, 200, "text/plain", new byte[0]);
                return;
            }
            data = FILES.get(key);
        }
        if (data == null) {
            sendBytes(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            sendBytes(exchange, 200, "application/octet-stream", data);
        }
    }

    /**
     * The app config file: a 32-character signature (MibetroKeyUtils.b over the text, for the
     * channel in the query) followed by the JSON of configJson().
     */
    private static void serveConfig(HttpExchange exchange, Req req) throws IOException {
        String json = configJson();
        Long channel = null;
        try {
            channel = Long.valueOf(req.query.get("channel"));
        } catch (RuntimeException ignore) {
        }
        String signed = new MibetroKeyUtils().b(channel, null, json) + json;
        sendBytes(exchange, 200, "text/plain; charset=utf-8", signed.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The app's config (the file named by the setting "cloud.config.file", by default the
     * shipped asset config/app_config.json) with its "server" hosts pointing at this stand-in.
     * A test can write it to the app's files/config/app_config.json to point the app here.
     */
    public static String configJson() {
        JSONObject config = null;
        File file = new File(System.getProperty(CONFIG_FILE_PROPERTY, "src/main/assets/config/app_config.json"));
        if (file.isFile()) {
            try {
                config = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                config = null;
            }
        }
        if (config == null) {
            config = new JSONObject();
        }
        JSONObject hosts = config.getJSONObject("server");
        if (hosts == null) {
            hosts = new JSONObject();
            config.put("server", hosts);
        }
        hosts.put("host", baseUrl);
        hosts.put("backup-host", baseUrl);
        hosts.put("resource", baseUrl);
        hosts.put("backup-resource", baseUrl);
        return JSON.toJSONString(config);
    }

    // ---- helpers of the routes ----

    static void route(String path, Route route) {
        ROUTES.put(path, route);
        if (path.length() > 1) {
            ROUTES.put(path.startsWith("/") ? path : "/" + path, route);
        }
    }

    static Account user(Req req) throws ApiError {
        checkTokenSig(req);
        return signedUser(req);
    }

    /**
     * The signed-in account of a body signed some other way (the caller checks that signature).
     */
    static Account signedUser(Req req) throws ApiError {
        Account account = sessionAccount(req);
        if (account == null) {
            throw new ApiError(LOGIN_EXPIRED, "login expired");
        }
        if (account.deleteDate > 0) {
            JSONObject body = new JSONObject();
            body.put("deleteDate", account.deleteDate);
            throw new ApiError(ACCOUNT_REMOVED, "account is being removed", body);
        }
        return account;
    }

    static Account optUser(Req req) throws ApiError {
        checkTokenSig(req);
        return sessionAccount(req);
    }

    static Account sessionAccount(Req req) {
        String token = req.str("token");
        Long id = token == null ? null : TOKENS.get(token);
        return id == null ? null : ACCOUNTS.get(id);
    }

    /**
     * Bodies signed the way TokenRequestBody and MiDriveApi sign them: sig over
     * token (empty when absent) + uuid + channel.
     */
    static void checkTokenSig(Req req) throws ApiError {
        if (req.body.containsKey("sig") && req.body.containsKey("uuid")) {
            String token = req.str("token");
            String content = (token == null ? "" : token) + req.str("uuid") + req.str("channel");
            checkSig(req, content);
        }
    }

    /**
     * Login, register, password and code bodies: sig over deviceType, the account ("null" in the
     * unused of email/mobile) and, when given, the password hash.
     */
    static void checkAccountSig(Req req, boolean withPassword) throws ApiError {
        String email = req.body.getString("email");
        String mobile = req.body.getString("mobile");
        String content = req.str("deviceType") + (email != null ? email + "null" : "null" + mobile)
                + (withPassword ? String.valueOf(req.str("passWord")) : "");
        checkSig(req, content);
    }

    static void checkSig(Req req, String content) throws ApiError {
        String sig = req.str("sig");
        String expected = new MibetroKeyUtils().sign(req.lng("channel"), req.lng("ts"), content);
        if (sig == null || !sig.equalsIgnoreCase(expected)) {
            throw new ApiError(BAD_PARAMETER, "signature mismatch");
        }
    }

    static Account byName(String email, String mobile) {
        for (Account account : ACCOUNTS.values()) {
            if ((email != null && email.equalsIgnoreCase(account.email)) || (mobile != null && mobile.equals(account.mobile))) {
                return account;
            }
        }
        return null;
    }

    static JSONObject session(Account account, Long channel) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, account.id);
        JSONObject userToken = new JSONObject();
        userToken.put("userID", account.id);
        userToken.put("token", token);
        userToken.put("userName", account.userName());
        userToken.put("confFileUrl", confFileUrl(channel));
        userToken.put("waitForDelete", account.deleteDate > 0 ? 1 : 0);
        userToken.put("deleteDate", account.deleteDate);
        return userToken;
    }

    static String confFileUrl(Long channel) {
        return baseUrl + "/config/app_config.json" + (channel != null ? "?channel=" + channel : "");
    }

    static void checkCode(String account, String code) throws ApiError {
        String expected = VERIFY_CODES.get(account);
        if (expected == null || !expected.equals(code)) {
            throw new ApiError(WRONG_CODE, "wrong verify code");
        }
        VERIFY_CODES.remove(account);
    }

    static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject userInfo(Account account) {
        JSONObject info = new JSONObject();
        info.putAll(account.info);
        info.put("userID", account.id);
        info.put("pk", 0L);
        return info;
    }

    static JSONObject accountUser(Account account) {
        JSONObject user = new JSONObject();
        user.put("pk", 0L);
        user.put("id", account.id);
        user.put("userName", account.userName());
        user.put("nickName", account.nickName);
        user.put("email", account.email);
        user.put("mobile", account.mobile);
        return user;
    }

    static JSONObject publicUser(Account account) {
        JSONObject user = new JSONObject();
        user.put("userId", account.id);
        user.put("nickName", account.nickName);
        user.put("faceImageUrl", account.info.getString("faceImageUrl"));
        return user;
    }

    static void notify(long userId, int type, JSONObject body) {
        JSONObject msg = new JSONObject();
        msg.put("id", IDS.incrementAndGet());
        msg.put("type", type);
        msg.put("status", 1);
        msg.put("body", JSON.toJSONString(body));
        msg.put("userId", userId);
        msg.put("createTimeStamp", System.currentTimeMillis());
        NOTIFICATIONS.add(msg);
    }

    static List<JSONObject> notificationsOf(long userId) {
        return NOTIFICATIONS.stream().filter(n -> n.getLongValue("userId") == userId && !n.getBooleanValue("deleted"))
                .sorted(Comparator.comparingLong((JSONObject n) -> n.getLongValue("createTimeStamp")).reversed())
                .collect(Collectors.toList());
    }

    static <T> List<T> page(List<T> all, int count) {
        return count > 0 && all.size() > count ? new ArrayList<>(all.subList(0, count)) : all;
    }

    static JSONObject device(Req req, Account account, String deviceId) throws ApiError {
        JSONObject device = DEVICES.get(deviceId);
        if (device == null) {
            throw new ApiError(BAD_PARAMETER, "no such device");
        }
        if (device.getLongValue("userId") != account.id) {
            throw new ApiError(NOT_OWNER, "device belongs to another user");
        }
        return device;
    }

    static JSONObject car(Account account, Long accountCarId) throws ApiError {
        JSONObject car = accountCarId == null ? null : CARS.get(accountCarId);
        if (car == null || car.getLongValue("userId") != account.id) {
            throw new ApiError(BAD_PARAMETER, "no such car");
        }
        return car;
    }

    static JSONObject feed(String feedId) throws ApiError {
        JSONObject feed = feedId == null ? null : FEEDS.get(feedId);
        if (feed == null || feed.getBooleanValue("deleted")) {
            throw new ApiError(BAD_PARAMETER, "no such feed");
        }
        return feed;
    }

    static JSONObject feedView(JSONObject feed, Account viewer) {
        JSONObject view = new JSONObject(new LinkedHashMap<>(feed));
        view.remove("likedBy");
        view.remove("deleted");
        JSONArray likedBy = feed.getJSONArray("likedBy");
        view.put("likeCount", (long) likedBy.size());
        view.put("liked", viewer != null && likedBy.contains(viewer.id));
        view.put("replyCount", (long) REPLIES.getOrDefault(feed.getString("id"), new ArrayList<>()).size());
        Account owner = ACCOUNTS.get(feed.getLong("userId"));
        if (owner != null) {
            view.put("feedUserInfo", publicUser(owner));
        }
        return view;
    }

    static List<JSONObject> liveFeeds() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject feed : FEEDS.values()) {
            if (!feed.getBooleanValue("deleted")) {
                list.add(feed);
            }
        }
        list.sort(Comparator.comparingLong((JSONObject f) -> f.getLongValue("createTime")).reversed());
        return list;
    }

    static List<JSONObject> after(List<JSONObject> sorted, String lastId) {
        if (lastId == null || lastId.isEmpty()) {
            return sorted;
        }
        for (int i = 0; i < sorted.size(); i++) {
            if (lastId.equals(sorted.get(i).getString("id"))) {
                return new ArrayList<>(sorted.subList(i + 1, sorted.size()));
            }
        }
        return sorted;
    }

    static void registerRoutes() {
        Routes.register();
    }

    static long nextId() {
        return IDS.incrementAndGet();
    }

    static void prefixRoute(String prefix, Route route) {
        PREFIX_ROUTES.put(prefix, route);
    }
}
