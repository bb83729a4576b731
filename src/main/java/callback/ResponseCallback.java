package callback;

/**
 * Callback of the HTTP layer (Volley client, request classes): a {@link ResponseCallback2} with the
 * hooks the client drives (loading flag, tag for cancelling, whether the reply came from the
 * network).
 */
public interface ResponseCallback<T> extends ResponseCallback2<T> {

    default void setLoading(boolean loading) {
    }

    default void setSilent(boolean silent) {
    }

    default String getTag() {
        return null;
    }

    default void setFromNetwork(boolean fromNetwork) {
    }

    default void setPending(boolean pending) {
    }

    default void onStatus(boolean result) {
    }

    default String getUrl() {
        return null;
    }

}
