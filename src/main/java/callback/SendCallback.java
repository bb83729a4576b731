package callback;

/**
 * Progress and outcome of a bulk transfer over BLE (MassDataSender).
 */
public interface SendCallback {

    void onProgress(int sent, int total);

    void onComplete();

    void onFailure(int code, String msg);

}
