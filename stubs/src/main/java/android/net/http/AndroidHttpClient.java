package android.net.http;

/**
 * Stand-in for Android's AndroidHttpClient (the optional org.apache.http.legacy library, not in
 * android-all). The Volley device queues only create one to mark their HttpClientStack; the
 * transport of that stack is OkHttp.
 */
public final class AndroidHttpClient {
    private final String userAgent;
    private boolean closed;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public void close() {
        closed = true;
    }
}
