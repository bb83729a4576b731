package com.tutk.IOTC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the TUTK P2P tunnel agent (native, not served). A port mapping listens on the local
 * port and relays each connection to the camera named by the system property "dashcam.device.host"
 * ("host" or "host:port", default 127.0.0.1): remote port 80 goes to that host's HTTP port, any
 * other remote port to the same port on that host.
 */
public class P2PTunnelAPIs {

    public static final int TUNNEL_ER_NoERROR = 0;
    public static final int TUNNEL_ER_NOT_INITIALIZED = -30000;
    public static final int TUNNEL_ER_DISCONNECTED = -30006;
    public static final int TUNNEL_ER_ALREADY_INITIALIZED = -30007;
    public static final int TUNNEL_ER_AUTH_FAILED = -30008;
    public static final int TUNNEL_ER_INVALID_SID = -30009;
    public static final int TUNNEL_ER_BIND_LOCAL_SERVICE = -30010;

    public interface IP2PTunnelCallback {
        void onTunnelStatusChanged(int errorCode, int sessionId);

        int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo sessionInfo);
    }

    /**
     * The stub never calls onTunnelStatusChanged, so a lost link is never reported; the TUTK agent
     * reports tunnel status changes through this callback.
     */
    private final IP2PTunnelCallback callback;
    private volatile boolean initialized;
    private final Map<Integer, Integer> attached = new ConcurrentHashMap<>();
    private final Map<Integer, ServerSocket> mappings = new ConcurrentHashMap<>();
    private final AtomicInteger nextMapping = new AtomicInteger();

    public P2PTunnelAPIs(IP2PTunnelCallback callback) {
        this.callback = callback;
    }

    /**
     * The option is ignored and always accepted.
     */
    public int P2PTunnelSetConnectionOption(int option) {
        return TUNNEL_ER_NoERROR;
    }

    public synchronized int P2PTunnelAgentInitialize(int maxSessions) {
        if (initialized) {
            return TUNNEL_ER_ALREADY_INITIALIZED;
        }
        initialized = true;
        return TUNNEL_ER_NoERROR;
    }

    public synchronized int P2PTunnelAgentDeInitialize() {
        for (Integer index : mappings.keySet()) {
            P2PTunnelAgent_StopPortMapping(index);
        }
        attached.clear();
        initialized = false;
        return TUNNEL_ER_NoERROR;
    }

    public int P2PTunnelAgent_Attach_Connect(int iotcSid, int connectionType, byte[] auth, int authLength, int[] errorCode) {
        if (!initialized) {
            errorCode[0] = TUNNEL_ER_NOT_INITIALIZED;
            return TUNNEL_ER_NOT_INITIALIZED;
        }
        if (!IOTCAPIs.sessions.containsKey(iotcSid)) {
            errorCode[0] = TUNNEL_ER_DISCONNECTED;
            return TUNNEL_ER_DISCONNECTED;
        }
        // Only checks that some auth data is there; its content is never sent to or checked by a
        // device, as the TUTK agent does.
        if (auth == null || authLength <= 0) {
            errorCode[0] = TUNNEL_ER_AUTH_FAILED;
            return TUNNEL_ER_AUTH_FAILED;
        }
        attached.put(iotcSid, connectionType);
        errorCode[0] = 0;
        if (callback != null) {
            callback.onTunnelSessionInfoChanged(new sP2PTunnelSessionInfo(iotcSid, deviceHost(), 0));
        }
        return iotcSid;
    }

    public int P2PTunnelAgent_Disconnect(int sessionId) {
        return attached.remove(sessionId) != null ? TUNNEL_ER_NoERROR : TUNNEL_ER_INVALID_SID;
    }

    public int P2PTunnel_SetBufSize(int sessionId, int size) {
        return attached.containsKey(sessionId) ? TUNNEL_ER_NoERROR : TUNNEL_ER_INVALID_SID;
    }

    public int P2PTunnelAgent_PortMapping(int sessionId, int localPort, int remotePort) {
        if (!attached.containsKey(sessionId)) {
            return TUNNEL_ER_INVALID_SID;
        }
        final ServerSocket server;
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), localPort));
        } catch (IOException e) {
            return TUNNEL_ER_BIND_LOCAL_SERVICE;
        }
        final String host = deviceHost();
        final int port = remotePort == 80 ? devicePort() : remotePort;
        int index = nextMapping.getAndIncrement();
        mappings.put(index, server);
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    relay(client, host, port);
                } catch (IOException e) {
                    return;
                }
            }
        }, "P2PTunnel-" + localPort);
        acceptor.setDaemon(true);
        acceptor.start();
        return index;
    }

    public void P2PTunnelAgent_StopPortMapping(int index) {
        ServerSocket server = mappings.remove(index);
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void relay(Socket client, String host, int port) {
        Thread t = new Thread(() -> {
            try (Socket device = new Socket(host, port); Socket c = client) {
                Thread back = pump(device.getInputStream(), c.getOutputStream());
                pump(c.getInputStream(), device.getOutputStream()).join();
                device.shutdownOutput();
                back.join();
            } catch (IOException | InterruptedException ignored) {
            }
        }, "P2PTunnel-relay");
        t.setDaemon(true);
        t.start();
    }

    private static Thread pump(InputStream in, OutputStream out) {
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[16384];
            int n;
            try {
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } catch (IOException ignored) {
            }
        }, "P2PTunnel-pump");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static String configured() {
        String value = System.getProperty("dashcam.device.host");
        return value == null || value.trim().isEmpty() ? "127.0.0.1" : value.trim();
    }

    private static String deviceHost() {
        String value = configured();
        int colon = value.lastIndexOf(':');
        return colon > 0 ? value.substring(0, colon) : value;
    }

    private static int devicePort() {
        String value = configured();
        int colon = value.lastIndexOf(':');
        if (colon > 0) {
            try {
                return Integer.parseInt(value.substring(colon + 1));
            } catch (NumberFormatException ignored) {
            }
        }
        return 80;
    }
}
