package callback;

import org.json.JSONObject;

/**
 * Events of one upload started through {@link UploadController}.
 */
public interface UploadCallback {

    void onUploadSuccess(String key, JSONObject response);

    void onUploadFailed(String key);

    void onUploadCancelled(String key);

    void onUploadProgress(String key, double percent);

}
