/*
 * Provides one shared ProxySelector that sends connections direct: select answers any non-null URI
 * with a one-element list holding Proxy.NO_PROXY, and connectFailed ignores failure reports.
 */
package app.proxy;

import kotlin.collections.CollectionsKt;

public final class NoProxySelector extends java.net.ProxySelector {
    @androidx.annotation.NonNull
    public static final NoProxySelector INSTANCE = new NoProxySelector();

    /**
     * The private constructor leaves INSTANCE as the only object.
     */
    private NoProxySelector() {
    }

    @Override
    public void connectFailed(@androidx.annotation.Nullable java.net.URI uri, @androidx.annotation.Nullable java.net.SocketAddress socketAddress, @androidx.annotation.Nullable java.io.IOException ioException) {
    }

    @androidx.annotation.NonNull
    @Override
    public java.util.List<java.net.Proxy> select(@androidx.annotation.Nullable java.net.URI uri) {
        // A null URI throws IllegalArgumentException instead of returning a list.
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        return CollectionsKt.listOf(java.net.Proxy.NO_PROXY);
    }
}
