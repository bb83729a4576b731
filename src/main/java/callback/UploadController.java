package callback;

/**
 * Binder side of the upload service: one upload at a time, reported to the callback.
 */
public interface UploadController {

    void upload(String filePath, String objectKey, String token);

    void setCallback(UploadCallback callback);

    void cancel();

}
