package callback;

/**
 * Outcome of a share (ISnsManager). Senders call onSuccess; callbacks define onSuccess or
 * onComplete, and the default onSuccess hands over to onComplete.
 */
public interface ShareCallback {

    void onStart();

    default void onSuccess() {
        onComplete();
    }

    default void onComplete() {
    }

    void onError();

    void onCancel();

}
