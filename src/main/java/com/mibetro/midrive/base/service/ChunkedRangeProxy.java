/*
 * Runs a loopback-only HTTP server that forwards GET and HEAD requests to an upstream URL carried
 * in the request path. A GET is answered as one client response but fetched as a series of
 * sequential upstream Range requests. acceptLoop hands each socket to handleClient on the pool,
 * which parses the request, resolves the target and calls proxyHead or proxyGet. proxyGet sizes
 * the file through probeFileMeta (a HEAD whose result is cached per URL), writes the headers, then
 * alternates fetchUpstream and copyBody for each chunk. ClientConnection shares a cancel flag
 * between the handler thread and a watcher thread, which disconnects the active upstream
 * connection when the client hangs up. start or startOnPort must run before getProxyUrl; stop
 * clears the caches.
 */
package com.mibetro.midrive.base.service;

import com.mibetro.midrive.base.utils.AppLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Local chunked HTTP Range proxy (loopback only).
 * <p>
 * Each client {@code GET} with {@code Range: bytes=start-end} is split into upstream
 * requests of at most {@link #CHUNK_SIZE} bytes (512 KiB). Uses one short-lived
 * upstream connection per chunk; streams bytes as they arrive.
 * <p>
 * Upstream URL is resolved from the path: {@code /http://host/path} or
 * {@code /<urlencoded-upstream>}.
 */
public class ChunkedRangeProxy {

    /**
     * Used both as the log tag and as the prefix of worker and watcher thread names.
     */
    private static final String TAG = "ChunkedRangeProxy";

    /** Upstream chunk size: 512 KiB. */
    public static final int CHUNK_SIZE = 512 * 1024;
    /**
     * Used for the HEAD probe and for every chunk fetch alike.
     */
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    /**
     * Bounds each blocking read on an upstream connection, so a stalled upstream raises an
     * IOException after 10 s instead of hanging the chunk loop.
     */
    private static final int READ_TIMEOUT_MS = 10_000;
    /**
     * Copy buffer size; because copyBody also caps each read at this size, its cast of the read
     * length to int cannot overflow.
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * The server socket binds to this address and findFreePort probes it, so only local clients
     * can reach the proxy.
     */
    private static final String LOOPBACK_HOST = "127.0.0.1";

    /**
     * Compared against lowercased names; these headers, plus range, are never copied from the
     * client request onto the upstream request.
     */
    private static final String[] HOP_BY_HOP_HEADERS = {
            "host",
            "connection",
            "proxy-connection",
            "keep-alive",
            "te",
            "trailers",
            "transfer-encoding",
            "upgrade",
    };

    /**
     * Build a proxy URL for the given upstream URI.
     *
     * @param uri       original upstream URI
     * @param baseProxy proxy base, e.g. {@code http://127.0.0.1:54321}
     * @return proxy URL, or {@code uri} unchanged if it is null/empty or cannot be encoded
     */
    public static String buildProxyUrl(String uri, String baseProxy) {
        // Null or empty input is returned as is rather than producing a bare base URL.
        if (uri == null || uri.isEmpty()) {
            return uri;
        }
        try {
            return baseProxy + '/' + URLEncoder.encode(uri, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            return uri;
        }
    }

    // ------------------------------------------------------------------
    // Instance
    // ------------------------------------------------------------------

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        // Daemon threads, so the accept loop and the client handlers do not keep the process alive
        // on their own.
        Thread thread = new Thread(runnable, TAG + "-worker");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Non-null exactly while the server is running; acceptLoop polls it to know when to exit.
     */
    private final AtomicReference<ServerSocket> serverSocket = new AtomicReference<>();
    /**
     * Keyed by resolved upstream URL and shared by all client threads; only positive lengths are
     * stored, so a failed or zero-length probe is repeated on the next request.
     */
    private final ConcurrentHashMap<String, Long> contentLengths = new ConcurrentHashMap<>();
    /**
     * Filled independently of contentLengths, but only read on a cache hit for the length.
     */
    private final ConcurrentHashMap<String, String> contentTypes = new ConcurrentHashMap<>();

    /**
     * Holds -1 while stopped; volatile so getBaseUrl on any thread sees the bound port.
     */
    private volatile int port = -1;
    /**
     * Guards the check-and-set of serverSocket in startOnPort and the teardown in stop.
     */
    private final Object lock = new Object();

    public String getProxyUrl(String uri) {
        // Fails fast because with port -1 the built URL would point nowhere.
        if (!isRunning()) {
            throw new IllegalStateException("ChunkedRangeProxyServer is not running, call start() first");
        }
        return buildProxyUrl(uri, getBaseUrl());
    }

    /** @return proxy base URL, e.g. {@code http://127.0.0.1:54321} */
    public String getBaseUrl() {
        // While stopped this yields a URL ending in ":-1".
        return "http://" + LOOPBACK_HOST + ':' + port;
    }

    public int getPort() {
        return port;
    }

    public boolean isRunning() {
        return serverSocket.get() != null;
    }

    public synchronized void start() throws IOException {
        int freePort;
        synchronized (lock) {
            // Picks the first loopback port in 1024..65534 that refuses a connection; the bind in
            // startOnPort can still fail if another process takes it in between.
            freePort = findFreePort();
        }
        startOnPort(freePort);
    }

    public synchronized void startOnPort(int port) throws IOException {
        synchronized (lock) {
            // A second start is a no-op and keeps the current port.
            if (this.serverSocket.get() != null) {
                return;
            }
            ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName(LOOPBACK_HOST));
            this.serverSocket.set(socket);
            // Read back from the socket, so startOnPort(0) reports the port the system actually
            // assigned.
            this.port = socket.getLocalPort();
            AppLogger.debugTag(TAG, "started on " + getBaseUrl());
            // The accept loop runs on the same pool as the client handlers.
            executor.execute(this::acceptLoop);
        }
    }

    public void stop() {
        synchronized (lock) {
            // Clearing the reference first makes acceptLoop treat the IOException from the closed
            // socket as a normal shutdown rather than an error.
            ServerSocket socket = this.serverSocket.getAndSet(null);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            this.port = -1;
            // Cached sizes and types are dropped so the next run probes upstream again.
            contentLengths.clear();
            contentTypes.clear();
            AppLogger.debugTag(TAG, "stopped");
        }
    }

    // ------------------------------------------------------------------
    // Accept / dispatch
    // ------------------------------------------------------------------

    private void acceptLoop() {
        while (true) {
            ServerSocket socket = serverSocket.get();
            // Rechecked on each iteration, so after stop the loop exits at the next pass.
            if (socket == null || socket.isClosed()) {
                return;
            }
            try {
                // Blocks until a client connects; closing the socket in stop makes this throw and
                // ends the loop.
                Socket client = socket.accept();
                // Disables Nagle so the small header block and each flushed body buffer go out
                // without delay.
                client.setTcpNoDelay(true);
                // Each client is served on its own pool thread so a slow transfer cannot block
                // accepting others.
                executor.execute(() -> serveClient(client));
            } catch (IOException e) {
                // Only logs when the server was not stopped on purpose.
                if (serverSocket.get() != null) {
                    AppLogger.debugTag(TAG, "accept error: " + e.getMessage());
                }
                return;
            }
        }
    }

    private void serveClient(Socket socket) {
        handleClient(socket);
    }

    private void handleClient(Socket socket) {
        ClientConnection client = null;
        try {
            // One ClientConnection per socket; its close in the finally block always closes the
            // socket, so every response is one request per connection.
            client = new ClientConnection(socket);
            // Returns null for an empty or malformed request line, which is answered with 400
            // before any watcher starts.
            HttpRequest request = HttpRequest.parse(client.input);
            if (request == null) {
                client.sendText(HttpURLConnection.HTTP_BAD_REQUEST, "Bad Request");
                return;
            }
            // Started only after the request is parsed, because the watcher reads and discards
            // from the same socket stream and would otherwise consume the request bytes.
            client.startDisconnectWatcher();
            // Null when the path holds no http(s) URL in either supported form.
            String upstreamUrl = resolveTarget(request);
            if (upstreamUrl == null) {
                client.sendText(HttpURLConnection.HTTP_BAD_REQUEST, "Missing or invalid target URL");
                return;
            }
            AppLogger.debugTag(TAG, request.method + " " + upstreamUrl);
            if ("HEAD".equalsIgnoreCase(request.method)) {
                proxyHead(client, upstreamUrl, request);
            } else if ("GET".equalsIgnoreCase(request.method)) {
                proxyGet(client, upstreamUrl, request);
            } else {
                client.sendText(HttpURLConnection.HTTP_BAD_METHOD, "Method Not Allowed");
            }
        } catch (IOException e) {
            // IO errors after a cancel are the expected result of the socket or upstream being
            // closed, so only errors before that are logged.
            if (client != null) {
                if (!client.isCancelled()) {
                    AppLogger.debugTag(TAG, "client io: " + e.getMessage());
                }
                client.cancel();
            }
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    private void proxyHead(ClientConnection client, String upstreamUrl, HttpRequest request) throws IOException {
        // The client's Range header is forwarded unchanged; the returned status is -1 only when
        // the client was cancelled, which the next check handles.
        UpstreamResponse upstream = fetchUpstream(upstreamUrl, request, "HEAD", request.headers.get("range"), null, client);
        if (client.isCancelled()) {
            return;
        }
        // Upstream header names arrive lowercased from readHeaders and are re-capitalized by
        // sendHeaders; no body is written for HEAD.
        client.sendHeaders(upstream.statusCode, upstream.headers, -1);
    }

    private void proxyGet(ClientConnection client, String upstreamUrl, HttpRequest request) throws IOException {
        // Null both when there is no Range header and when it cannot be parsed, e.g. items=0-1.
        ByteRange requested = ByteRange.parse(request.headers.get("range"));
        // Tracked separately from requested, so an unparseable Range header still leads to a 206
        // reply covering the whole file.
        boolean requestedRange = request.headers.containsKey("range");

        // Needed before any headers are sent, because Content-Length and Content-Range depend on
        // the total size.
        FileMeta meta = probeFileMeta(upstreamUrl, client);
        if (client.isCancelled()) {
            return;
        }

        ByteRange effective = requested;
        String contentType = meta.contentType;

        if (effective == null) {
            if (meta.length < 0) {
                client.sendText(HttpURLConnection.HTTP_BAD_GATEWAY, "Unable to determine content length");
                return;
            }
            // No Range: serve the whole file, e.g. length 1000000 gives 0-999999/1000000 with
            // status 200.
            effective = new ByteRange(0, meta.length - 1, meta.length);
        } else {
            if (meta.length >= 0 && effective.start < 0) {
                // suffix range: the last `end` bytes of the file
                effective = new ByteRange(Math.max(0, meta.length - effective.end), meta.length - 1, meta.length);
            } else if (meta.length >= 0) {
                // Open-ended or oversized ends are clamped, e.g. bytes=100-5000000 on a
                // 1000000-byte file gives 100-999999.
                long end = effective.end == Long.MAX_VALUE
                        ? meta.length - 1
                        : Math.min(effective.end, meta.length - 1);
                effective = new ByteRange(effective.start, end, meta.length);
            } else if (effective.total < 0) {
                // A client range can only be served when the file size is known
                client.sendText(HttpURLConnection.HTTP_BAD_GATEWAY, "Unable to determine content length");
                return;
            }
        }

        long rangeStart = effective.start;
        long rangeEnd = effective.end;
        long total = effective.total;

        // E.g. bytes=2000000- on a 1000000-byte file clamps end to 999999, which is below start,
        // so this answers 416; a zero-length file with no Range gives 0..-1 and ends here too.
        if (rangeEnd < rangeStart || (total >= 0 && rangeStart >= total)) {
            AppLogger.debugTag(TAG, "416 range invalid start=" + rangeStart + " end=" + rangeEnd + " total=" + total + " clientRange=" + request.headers.get("range"));
            client.sendText(416, "Range Not Satisfiable");
            return;
        }

        // Inclusive range, so 0-999999 gives a body length of 1000000.
        long clientLength = rangeEnd - rangeStart + 1;
        // A request without a Range header gets 200, since the effective start is then always 0.
        boolean partial = requestedRange || rangeStart > 0;
        int statusCode = partial ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK;

        Map<String, String> clientHeaders = new LinkedHashMap<>();
        clientHeaders.put("Accept-Ranges", "bytes");
        clientHeaders.put("Connection", "close");
        if (contentType != null) {
            clientHeaders.put("Content-Type", contentType);
        }
        // Content-Range is sent only with 206 and a known total.
        if (partial && effective.total >= 0) {
            clientHeaders.put("Content-Range",
                    String.format(Locale.US, "bytes %d-%d/%d", rangeStart, rangeEnd, effective.total));
        }
        clientHeaders.put("Content-Length", String.valueOf(clientLength));
        // Headers are committed before any upstream chunk is fetched, so later upstream failures
        // can only end the body early, not change the status.
        client.sendHeaders(statusCode, clientHeaders, clientLength);

        AppLogger.debugTag(TAG, "proxyGet start url=" + upstreamUrl + " range=" + rangeStart + "-" + rangeEnd + "/" + effective.total + " bodyLength=" + clientLength);

        // E.g. 0-999999 runs as two chunks, bytes=0-524287 and bytes=524288-999999 (475712 bytes),
        // each on a fresh upstream connection.
        int chunkIndex = 0;
        long position = rangeStart;
        while (position <= rangeEnd && !client.isCancelled()) {
            // The last chunk is cut at rangeEnd, so no upstream request goes past the client's
            // range.
            long chunkEnd = Math.min(position + CHUNK_SIZE - 1, rangeEnd);
            long expectedBytes = chunkEnd - position + 1;
            String chunkRange = "bytes=" + position + '-' + chunkEnd;

            long chunkStart = System.currentTimeMillis();
            chunkIndex++;

            // The client serves as both holder and cancellation source so the watcher can
            // disconnect a fetch that is blocked waiting for the response.
            UpstreamResponse upstream = fetchUpstream(upstreamUrl, request, "GET", chunkRange, client, client);
            // A status of -1 means the fetch was skipped or interrupted by cancellation.
            if (client.isCancelled() || upstream.statusCode < 0) {
                AppLogger.debugTag(TAG, "chunk[" + chunkIndex + "] aborted cancelled=" + client.isCancelled() + " status=" + upstream.statusCode);
                break;
            }
            if (upstream.statusCode == HttpURLConnection.HTTP_OK && position == 0) {
                // the range was ignored and the whole file came: the rest of the range is served from it
                chunkEnd = rangeEnd;
                // Copies bytes 0..rangeEnd from the full body; setting chunkEnd to rangeEnd makes
                // the loop end after this pass.
                expectedBytes = rangeEnd + 1;
            } else if (upstream.statusCode != HttpURLConnection.HTTP_PARTIAL) {
                AppLogger.debugTag(TAG, "chunk[" + chunkIndex + "] upstream failed status=" + upstream.statusCode + " " + chunkRange);
                break;
            }

            // Each chunk's upstream connection is closed inside copyBody whatever the outcome.
            long copied = copyBody(client, upstream, expectedBytes);
            long costMs = System.currentTimeMillis() - chunkStart;

            // The client is gone; stopping here avoids fetching further chunks for nobody.
            if (copied < 0) {
                AppLogger.debugTag(TAG, "chunk[" + chunkIndex + "] client disconnected " + chunkRange + " costMs=" + costMs);
                break;
            }
            // Upstream ended before the chunk was complete; the socket is then closed in
            // handleClient, so the client sees fewer bytes than the announced Content-Length.
            if (copied < expectedBytes) {
                AppLogger.debugTag(TAG, "chunk[" + chunkIndex + "] short read, stop");
                break;
            }
            // Advances past the bytes just written; position only moves after a complete chunk.
            position = chunkEnd + 1;
        }

        AppLogger.debugTag(TAG, "proxyGet end url=" + upstreamUrl + " chunks=" + chunkIndex + " cancelled=" + client.isCancelled());
    }

    // ------------------------------------------------------------------
    // Upstream
    // ------------------------------------------------------------------

    private FileMeta probeFileMeta(String upstreamUrl, ClientConnection client) throws IOException {
        Long cachedLength = contentLengths.get(upstreamUrl);
        String cachedType = contentTypes.get(upstreamUrl);
        // A cache hit needs a positive length; the cached type may still be null.
        if (cachedLength != null && cachedLength > 0) {
            return new FileMeta(cachedLength, cachedType);
        }
        // Returns an unknown length without touching the network; proxyGet checks cancellation
        // right after and stops.
        if (client != null && client.isCancelled()) {
            return new FileMeta(-1, null);
        }

        AppLogger.debugTag(TAG, "probeFileMeta -> " + upstreamUrl);
        // A HEAD probe with redirects followed; the probe is not attached to the client, so a
        // hangup does not interrupt it.
        HttpURLConnection connection = (HttpURLConnection) new URL(upstreamUrl).openConnection();
        connection.setRequestMethod("HEAD");
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);

        long start = System.currentTimeMillis();
        try {
            int status = connection.getResponseCode();
            Map<String, String> headers = readHeaders(connection);

            long length;
            long contentLength = parseContentLength(headers);
            // Any non-2xx status means the size is unknown, even if the headers carry one.
            if (status < 200 || status >= 300) {
                length = -1;
            } else if (contentLength >= 0) {
                length = contentLength;
            } else {
                // Falls back to the total after the slash in Content-Range, e.g. bytes 0-99/1000
                // gives 1000.
                length = parseTotalLength(headers);
            }
            String contentType = headers.get("content-type");

            AppLogger.debugTag(TAG, "probeFileMeta <- " + status + " total=" + length + " costMs=" + (System.currentTimeMillis() - start) + " " + upstreamUrl);

            // Only positive lengths are cached, matching the check at the top of this method.
            if (length > 0) {
                contentLengths.put(upstreamUrl, length);
            }
            if (contentType != null) {
                contentTypes.put(upstreamUrl, contentType);
            }
            return new FileMeta(length, contentType);
        } finally {
            // A HEAD has no body, so the connection is released as soon as the headers are read.
            connection.disconnect();
        }
    }

    private UpstreamResponse fetchUpstream(String upstreamUrl,
                                           HttpRequest request,
                                           String method,
                                           String rangeHeader,
                                           ClientConnection connectionHolder,
                                           ClientConnection cancellationSource) throws IOException {
        // Skips the network entirely once the client is cancelled and returns the status -1
        // marker.
        if (cancellationSource != null && cancellationSource.isCancelled()) {
            AppLogger.debugTag(TAG, "fetchUpstream skip cancelled " + method + " " + upstreamUrl);
            return UpstreamResponse.emptyResponse();
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(upstreamUrl).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);

        // Client headers are forwarded except hop-by-hop ones and range; keys are already
        // lowercase from HttpRequest.parse.
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            String name = header.getKey();
            if (isHopByHopHeader(name) || "range".equalsIgnoreCase(name)) {
                continue;
            }
            connection.setRequestProperty(name, header.getValue());
        }
        // The per-chunk Range replaces the client's; a null value sends no Range at all.
        if (rangeHeader != null) {
            connection.setRequestProperty("Range", rangeHeader);
        }

        // Attached before the blocking call so cancel can disconnect it; attachConnection also
        // disconnects at once if the client is already cancelled.
        if (cancellationSource != null) {
            cancellationSource.attachConnection(connection);
        }
        if (connectionHolder != null) {
            connectionHolder.attachConnection(connection);
        }

        long start = System.currentTimeMillis();
        try {
            // Blocks until the status line arrives; a disconnect from the watcher makes this
            // throw.
            int status = connection.getResponseCode();
            Map<String, String> headers = readHeaders(connection);
            // Error statuses have their body in the error stream, which may be null; copyBody then
            // returns 0.
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (body != null) {
                body = new BufferedInputStream(body);
            }
            return new UpstreamResponse(status, headers, body, connection);
        } catch (IOException e) {
            connection.disconnect();
            long costMs = System.currentTimeMillis() - start;
            if (cancellationSource != null && cancellationSource.isCancelled()) {
                AppLogger.debugTag(TAG, "fetchUpstream cancelled " + method + " costMs=" + costMs + " " + upstreamUrl);
                return UpstreamResponse.emptyResponse();
            }
            AppLogger.debugTag(TAG, "fetchUpstream error " + method + " costMs=" + costMs + " " + e.getMessage() + " " + upstreamUrl);
            throw e;
        } finally {
            // Cleared once the response headers are in; from then on copyBody's cancel check and
            // the failing client write end the transfer.
            if (connectionHolder != null) {
                connectionHolder.clearConnection(connection);
            }
            if (cancellationSource != null) {
                cancellationSource.clearConnection(connection);
            }
        }
    }

    private long copyBody(ClientConnection client, UpstreamResponse upstream, long limit) throws IOException {
        // No body counts as zero bytes copied, which proxyGet treats as a short read.
        if (upstream.body == null) {
            return 0;
        }
        InputStream input = upstream.body;
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        try {
            int read;
            // Never reads past limit, so a 200 reply carrying the whole file yields only the
            // requested prefix.
            while (total < limit && (read = input.read(buffer, 0, (int) Math.min(buffer.length, limit - total))) != -1) {
                // Checked once per buffer so a hangup detected by the watcher stops the copy
                // within one read.
                if (client.isCancelled()) {
                    return -1;
                }
                try {
                    client.output.write(buffer, 0, read);
                    // Flushed per buffer so bytes reach the client as they arrive instead of
                    // waiting for the chunk to finish.
                    client.output.flush();
                } catch (IOException e) {
                    // A failed write means the client went away; cancelling also stops the watcher
                    // and any attached upstream connection.
                    client.cancel();
                    return -1;
                }
                total += read;
            }
            return total;
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {
            }
            // Each upstream connection serves exactly one chunk and is released here.
            upstream.disconnect();
        }
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    public static boolean isPortInUse(int port) {
        try {
            return isPortOpen(LOOPBACK_HOST, port);
        } catch (Exception e) {
            // Any failure, including an unresolvable host, is reported as in use so findFreePort
            // skips that port.
            return true;
        }
    }

    public static boolean isPortOpen(String localhost, int port) throws UnknownHostException {
        InetAddress address = InetAddress.getByName(localhost);
        // A successful connect means something listens on the port; the socket is closed right
        // away.
        try (Socket ignored = new Socket(address, port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private int findFreePort() {
        // Scans upward from the first non-privileged port and returns the first one that refuses a
        // loopback connection.
        for (int port = 1024; port < 65535; port++) {
            if (!isPortInUse(port)) {
                return port;
            }
        }
        // -1 when every port in the range accepted a connection.
        return -1;
    }

    private String resolveTarget(HttpRequest request) {
        String target = request.target;
        if (target == null || target.isEmpty()) {
            return null;
        }
        try {
            String decoded = URLDecoder.decode(target, StandardCharsets.UTF_8.name());
            if (decoded.startsWith("http://") || decoded.startsWith("https://")) {
                try {
                    URI decodedUri = URI.create(decoded);
                    String path = decodedUri.getPath();
                    // The path must be more than "/" to hold an inner URL.
                    if (path != null && path.length() > 1) {
                        String pathTarget = path.substring(1);
                        if (pathTarget.startsWith("http://") || pathTarget.startsWith("https://")) {
                            String query = decodedUri.getQuery();
                            return query != null ? pathTarget + '?' + query : pathTarget;
                        }
                    }
                } catch (Exception ignored) {
                }
                return decoded;
            }
            if (decoded.startsWith("/http://") || decoded.startsWith("/https://")) {
                // Path-style target: drop the leading slash and re-attach the query
                String upstream = decoded.substring(1);
                String query = request.query;
                return query != null && !query.isEmpty() ? upstream + '?' + request.query : upstream;
            }
        } catch (Exception e) {
            AppLogger.debugTag(TAG, "resolve decode failed: " + e.getMessage());
        }
        // Any other shape, or a decoding failure, yields null and a 400 reply.
        return null;
    }

    /**
     * Per-socket state shared by the handler thread and its watcher thread; cancel is the single
     * teardown path and runs its work at most once.
     */
    private static final class ClientConnection {
        final Socket socket;
        final InputStream input;
        final OutputStream output;
        /**
         * Volatile because the handler thread sets it and the watcher thread reads it in cancel.
         */
        private volatile HttpURLConnection upstreamConnection;
        private final AtomicBoolean cancelled = new AtomicBoolean(false);

        ClientConnection(Socket socket) throws IOException {
            this.socket = socket;
            this.input = socket.getInputStream();
            this.output = socket.getOutputStream();
        }

        /**
         * Disconnecting at once if already cancelled closes the gap where cancel ran before the
         * connection was attached.
         */
        void attachConnection(HttpURLConnection connection) {
            this.upstreamConnection = connection;
            if (cancelled.get()) {
                connection.disconnect();
            }
        }

        /**
         * Cleared only if it is still the same connection, so a later fetch's attachment is not
         * wiped by an earlier fetch's cleanup.
         */
        void clearConnection(HttpURLConnection connection) {
            if (this.upstreamConnection == connection) {
                this.upstreamConnection = null;
            }
        }

        /**
         * A separate daemon thread, because the handler thread is busy writing and cannot notice
         * the client closing its side.
         */
        void startDisconnectWatcher() {
            Thread watcher = new Thread(this::watchForDisconnect, ChunkedRangeProxy.TAG + "-disconnect");
            watcher.setDaemon(true);
            watcher.start();
        }

        /**
         * Reads and discards anything the client sends; end of stream or any exception, including
         * the one from cancel closing the socket, leads to cancel.
         */
        private void watchForDisconnect() {
            byte[] probe = new byte[256];
            try {
                InputStream socketInput = socket.getInputStream();
                while (!cancelled.get()) {
                    int read = socketInput.read(probe);
                    if (read == -1) {
                        break;
                    }
                    if (read == 0) {
                        Thread.sleep(50);
                    }
                }
            } catch (Exception ignored) {
            }
            cancel();
        }

        void cancel() {
            // compareAndSet lets only the first caller disconnect and close; later calls from the
            // watcher, copy errors or close return at once.
            if (!cancelled.compareAndSet(false, true)) {
                return;
            }
            HttpURLConnection connection = upstreamConnection;
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
            // Closing the socket unblocks the watcher's read and makes pending writes on the
            // handler thread fail.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void close() {
            cancel();
        }

        boolean isCancelled() {
            return cancelled.get();
        }

        /**
         * Writes nothing once cancelled; otherwise sends a complete plain-text reply with an exact
         * byte length.
         */
        void sendText(int status, String body) throws IOException {
            if (cancelled.get()) {
                return;
            }
            byte[] payload = body.getBytes(StandardCharsets.UTF_8);
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("Content-Type", "text/plain; charset=utf-8");
            headers.put("Content-Length", String.valueOf(payload.length));
            headers.put("Connection", "close");
            sendHeaders(status, headers, payload.length);
            output.write(payload);
            output.flush();
        }

        /**
         * Writes the status line and headers, each ending in CRLF, then the blank line; the
         * encoding is ISO-8859-1 as HTTP headers use.
         */
        void sendHeaders(int status, Map<String, String> headers, long contentLength) throws IOException {
            if (cancelled.get()) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            builder.append("HTTP/1.1 ").append(status).append(' ').append(reasonPhrase(status)).append("\r\n");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.append(capitalizeHeaderName(header.getKey()))
                        .append(": ").append(header.getValue()).append("\r\n");
            }
            builder.append("\r\n");
            output.write(builder.toString().getBytes(StandardCharsets.ISO_8859_1));
            output.flush();
        }

        /**
         * Uppercases the first letter and each letter after a hyphen, leaving the rest untouched,
         * e.g. content-type becomes Content-Type.
         */
        private static String capitalizeHeaderName(String name) {
            if (name == null || name.isEmpty()) {
                return name;
            }
            StringBuilder result = new StringBuilder();
            boolean upper = true;
            for (int index = 0; index < name.length(); index++) {
                char ch = name.charAt(index);
                if (ch == '-') {
                    result.append(ch);
                    upper = true;
                } else if (upper) {
                    result.append(Character.toUpperCase(ch));
                    upper = false;
                } else {
                    result.append(ch);
                }
            }
            return result.toString();
        }

        /**
         * Any status not listed, such as 502 or a forwarded 404, gets the phrase "Error".
         */
        private static String reasonPhrase(int status) {
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    return "OK";
                case HttpURLConnection.HTTP_PARTIAL:
                    return "Partial Content";
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    return "Bad Request";
                case HttpURLConnection.HTTP_BAD_METHOD:
                    return "Method Not Allowed";
                case 416:
                    return "Range Not Satisfiable";
                default:
                    return "Error";
            }
        }
    }

    /**
     * A request line plus headers; header names are lowercased and a repeated header keeps its
     * last value.
     */
    private static final class HttpRequest {
        final String method;
        final String target;
        final String query;
        final Map<String, String> headers = new LinkedHashMap<>();

        HttpRequest(String method, String target, String query) {
            this.method = method;
            this.target = target;
            this.query = query;
        }

        /**
         * Returns null when the first line is empty or has no target; header reading stops at the
         * first empty line or end of stream.
         */
        static HttpRequest parse(InputStream input) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            if (requestLine == null || requestLine.isEmpty()) {
                return null;
            }
            // E.g. "GET /x?y=1 HTTP/1.1" gives method GET, raw target /x?y=1 and the protocol as a
            // third part that is ignored.
            String[] parts = requestLine.split(" ", 3);
            if (parts.length < 2) {
                return null;
            }
            String method = parts[0];
            String path = parts[1];
            String query = null;
            // The query is split off at the first '?' before any decoding, so an encoded %3F stays
            // inside the target.
            int queryIndex = path.indexOf('?');
            if (queryIndex >= 0) {
                query = path.substring(queryIndex + 1);
                path = path.substring(0, queryIndex);
            }
            HttpRequest request = new HttpRequest(method, path, query);
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                // Lines without a colon, or starting with one, are skipped; names are trimmed and
                // lowercased so lookups such as "range" work.
                if (colon > 0) {
                    String name = line.substring(0, colon).trim().toLowerCase(Locale.US);
                    String value = line.substring(colon + 1).trim();
                    request.headers.put(name, value);
                }
            }
            return request;
        }
    }

    /**
     * Status -1 with no headers, body or connection marks a fetch skipped or aborted by
     * cancellation.
     */
    private static final class UpstreamResponse {
        final int statusCode;
        final Map<String, String> headers;
        final InputStream body;
        final HttpURLConnection connection;

        UpstreamResponse(int statusCode, Map<String, String> headers, InputStream body, HttpURLConnection connection) {
            this.statusCode = statusCode;
            this.headers = headers;
            this.body = body;
            this.connection = connection;
        }

        static UpstreamResponse emptyResponse() {
            return new UpstreamResponse(-1, new LinkedHashMap<>(), null, null);
        }

        /**
         * Returns -1 when the header is missing or not a number.
         */
        long contentLength() {
            String value = headers.get("content-length");
            if (value == null) {
                return -1;
            }
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        /**
         * Takes the total after the last slash, e.g. bytes 0-99/1000 gives 1000; an unknown total
         * "*" or a missing header gives -1.
         */
        long totalLength() {
            String header = headers.get("content-range");
            if (header == null) {
                return -1;
            }
            int slash = header.lastIndexOf('/');
            if (slash < 0 || slash >= header.length() - 1) {
                return -1;
            }
            String total = header.substring(slash + 1).trim();
            if ("*".equals(total)) {
                return -1;
            }
            try {
                return Long.parseLong(total);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        void disconnect() {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * start of -1 marks a suffix range whose end field holds the byte count, end of Long.MAX_VALUE
     * marks an open end, and total stays -1 until proxyGet fills it from the file size.
     */
    private static final class ByteRange {
        final long start;
        final long end;
        final long total;

        ByteRange(long start, long end, long total) {
            this.start = start;
            this.end = end;
            this.total = total;
        }

        /**
         * E.g. bytes=100-199 gives (100, 199), bytes=100- gives (100, open) and bytes=-500 gives
         * (-1, 500); anything not starting with bytes= gives null.
         */
        static ByteRange parse(String header) {
            if (header == null || !header.toLowerCase(Locale.US).startsWith("bytes=")) {
                return null;
            }
            String spec = header.substring("bytes=".length()).trim();
            int dash = spec.indexOf('-');
            if (dash < 0) {
                return null;
            }
            try {
                String startStr = spec.substring(0, dash).trim();
                String endStr = spec.substring(dash + 1).trim();
                long start = startStr.isEmpty() ? -1 : Long.parseLong(startStr);
                long end = endStr.isEmpty() ? Long.MAX_VALUE : Long.parseLong(endStr);
                // An empty start is a suffix range; bytes=- with no numbers at all becomes (0,
                // open), i.e. the whole file.
                if (start < 0 && end >= 0) {
                    // no start given: suffix range bytes=-N, resolved against the file length later
                    return new ByteRange(endStr.isEmpty() ? 0 : -1, end, -1);
                }
                if (start >= 0 && endStr.isEmpty()) {
                    // open-ended range: bytes=N-
                    return new ByteRange(start, Long.MAX_VALUE, -1);
                }
                // An end below start is kept here and rejected later in proxyGet with 416.
                if (start >= 0) {
                    return new ByteRange(start, end, -1);
                }
            } catch (NumberFormatException e) {
                // Non-numeric bounds make the header count as absent.
                return null;
            }
            return null;
        }
    }

    /**
     * length is -1 when the size could not be determined.
     */
    private static final class FileMeta {
        final long length;
        final String contentType;

        FileMeta(long length, String contentType) {
            this.length = length;
            this.contentType = contentType;
        }
    }

    /**
     * A null name counts as hop-by-hop so it is never forwarded.
     */
    private static boolean isHopByHopHeader(String name) {
        if (name == null) {
            return true;
        }
        String lower = name.toLowerCase(Locale.US);
        for (String hopByHop : HOP_BY_HOP_HEADERS) {
            if (hopByHop.equals(lower)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when the header is missing or not a number, which probeFileMeta treats as
     * unknown.
     */
    private static long parseContentLength(Map<String, String> headers) {
        String value = headers.get("content-length");
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Same rule as totalLength but over a plain header map, used by probeFileMeta when
     * Content-Length is missing.
     */
    private static long parseTotalLength(Map<String, String> headers) {
        String contentRange = headers.get("content-range");
        if (contentRange == null) {
            return -1;
        }
        int slash = contentRange.lastIndexOf('/');
        if (slash < 0 || slash >= contentRange.length() - 1) {
            return -1;
        }
        String size = contentRange.substring(slash + 1).trim();
        if ("*".equals(size)) {
            return -1;
        }
        try {
            return Long.parseLong(size);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Walks the headers by index; index 0 is the status line, which has a null key and is skipped
     * rather than ending the loop.
     */
    private static Map<String, String> readHeaders(HttpURLConnection connection) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (int index = 0; ; index++) {
            String name = connection.getHeaderFieldKey(index);
            String value = connection.getHeaderField(index);
            // Only when both key and value are null has the list ended; names are lowercased, so a
            // repeated header keeps its last value.
            if (name == null && value == null) {
                break;
            }
            if (name != null) {
                headers.put(name.toLowerCase(Locale.US), value);
            }
        }
        return headers;
    }
}
