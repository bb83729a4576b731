// Stands for the cloud's per-device WebSocket endpoint and the 4G car device behind it (the device
// channel of the back end; its address, token and AES key come from getWebsocketAddressForApp). On
// loopback, with Java-WebSocket: the first frame must be the plain auth request
// {"type":100000,"token":...} carrying the token the cloud handed out for the device the address
// names, answered {"type":10000,"obj":{"code":200}} (401 for any other token). Every later frame
// is JSON, AES/ECB with the handed-out key, in Base64 (URL-safe from the app, standard to it).
// Requests {"type":T,"deviceId","obj":{"operateId"},"ts"} are answered with the same type and code
// 200: 200005 (call the device) wakes the device up for the cloud's status. The device's position,
// as it reports it (reportPosition), is pushed as type 20003 to every authenticated socket of
// that device, and once to a socket when it has authenticated.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DeviceSocketServer extends WebSocketServer {

    private static final String PATH = "/device/";
    private static DeviceSocketServer instance;

    /** Device id -> {token, key} the cloud handed out. */
    private final Map<String, String[]> access = new ConcurrentHashMap<>();
    /** Open socket -> the device it is authenticated for. */
    private final Map<WebSocket, String> sessions = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final SecureRandom random = new SecureRandom();

    private DeviceSocketServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    static synchronized DeviceSocketServer get() {
        if (instance == null) {
            instance = new DeviceSocketServer();
            instance.start();
            try {
                instance.started.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return instance;
    }

    /** The device's socket address, token and key (a new token and key each time). */
    static JSONObject access(String deviceId) {
        DeviceSocketServer server = get();
        byte[] key = new byte[16];
        server.random.nextBytes(key);
        String[] entry = {UUID.randomUUID().toString(), Base64.getEncoder().encodeToString(key)};
        server.access.put(deviceId, entry);
        JSONObject info = new JSONObject();
        info.put("websocketAddress", "ws://127.0.0.1:" + server.getPort() + PATH + deviceId);
        info.put("websocketToken", entry[0]);
        info.put("websocketAesKey", entry[1]);
        return info;
    }

    /**
     * The device reports where it was at a time: kept as its position in the cloud, and pushed to
     * the authenticated sockets of the device.
     */
    public static void reportPosition(String deviceId, double lat, double lng, String address, long time) {
        JSONObject position = new JSONObject();
        position.put("coordinatesLat", lat);
        position.put("coordinatesLng", lng);
        position.put("timestamp", time);
        position.put("lastUpdateTime", time);
        position.put("address", address);
        synchronized (CloudServer.LOCK) {
            Routes.state(deviceId).put("position", position);
        }
        DeviceSocketServer server = get();
        for (Map.Entry<WebSocket, String> e : server.sessions.entrySet()) {
            if (e.getValue().equals(deviceId)) {
                server.push(e.getKey(), deviceId, 20003, position);
            }
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        sessions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String deviceId = conn.getResourceDescriptor().startsWith(PATH)
                ? conn.getResourceDescriptor().substring(PATH.length()) : "";
        String[] entry = access.get(deviceId);
        if (!sessions.containsKey(conn)) {
            JSONObject auth = JSONObject.parseObject(message);
            boolean ok = entry != null && auth.getIntValue("type") == 100000 && entry[0].equals(auth.getString("token"));
            JSONObject reply = new JSONObject();
            reply.put("type", 10000);
            JSONObject obj = new JSONObject();
            obj.put("code", ok ? 200 : 401);
            reply.put("obj", obj);
            conn.send(reply.toJSONString());
            if (!ok) {
                conn.close();
                return;
            }
            sessions.put(conn, deviceId);
            JSONObject position;
            synchronized (CloudServer.LOCK) {
                position = Routes.state(deviceId).getJSONObject("position");
            }
            if (position != null) {
                push(conn, deviceId, 20003, position);
            }
            return;
        }
        JSONObject request = JSONObject.parseObject(crypt(Cipher.DECRYPT_MODE, entry[1], message));
        int type = request.getIntValue("type");
        if (type == 200005) {
            // the device wakes and stays up for the app's connection
            synchronized (CloudServer.LOCK) {
                Routes.state(deviceId).put("livingUntil", System.currentTimeMillis() + 120_000);
            }
        }
        JSONObject object = new JSONObject();
        JSONObject obj = request.getJSONObject("obj");
        object.put("operateId", obj == null ? null : obj.getString("operateId"));
        push(conn, deviceId, type, object);
    }

    private void push(WebSocket conn, String deviceId, int type, JSONObject object) {
        String[] entry = access.get(deviceId);
        JSONObject frame = new JSONObject();
        frame.put("type", type);
        JSONObject obj = new JSONObject();
        obj.put("code", 200);
        obj.put("object", object);
        frame.put("obj", obj);
        if (entry != null && conn.isOpen()) {
            conn.send(crypt(Cipher.ENCRYPT_MODE, entry[1], frame.toJSONString()));
        }
    }

    private static String crypt(int mode, String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("bad frame", e);
        }
    }
}
