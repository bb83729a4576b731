package callback;

/**
 * Outcome of one command sent to a device.
 */
public interface CommandCallback {

    void success();

    void onFailure();

}
