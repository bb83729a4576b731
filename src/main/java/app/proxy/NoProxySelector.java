package app.proxy;

import kotlin.collections.f0_2;

/**
 * Singleton that always connects directly; the private constructor keeps INSTANCE the only object.
 */
public final class NoProxySelector extends java.net.ProxySelector {
    @db.NonNull
    public static final NoProxySelector INSTANCE = new NoProxySelector();

    private NoProxySelector() {
    }

    /**
     * Nothing is recorded here because this selector never hands out a proxy.
     */
    @Override
    public void connectFailed(@db.Nullable java.net.URI uri, @db.Nullable java.net.SocketAddress socketAddress, @db.Nullable java.io.IOException ioException) {
    }

    @db.NonNull
    @Override
    public java.util.List<java.net.Proxy> select(@db.Nullable java.net.URI uri) {
        // A null URI is rejected; every other URI gets only Proxy.NO_PROXY.
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        return f0_2.k(java.net.Proxy.NO_PROXY);
    }
}
