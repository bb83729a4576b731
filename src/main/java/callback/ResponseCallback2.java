package callback;

/**
 * Reply callback of the project's requests (cloud and device).
 * Dispatchers call {@link #onError}; implementations define either onError or onFailure, and the
 * default onError hands over to onFailure, so both kinds run.
 */
public interface ResponseCallback2<T> {

    void onResponse(T response);

    default void onError(int errorCode, String errorMsg) {
        onFailure(errorCode, errorMsg);
    }

    default void onFailure(int errorCode, String errorMsg) {
    }

}
