/*
 * Uploads a log file to the same resource endpoint as the general file upload, marking it type "5"
 * with tag "android-log". The service passes itself as the response handler, so parseResponse
 * turns the reply into a string for the constructor's callback. The user token is added to the
 * base headers before each upload.
 */
package app.upload;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class LogUploadService extends ResponseCallback<String> {
    public LogUploadService(Context context, ResponseCallback2<String> callback) {
        super(context, callback);
    }

    @Override
    public String parseResponse(JSONObject json) {
        // optString yields an empty string when the field is missing.
        return json.optString("resultBodyObject");
    }

    public void upload(File file) {
        Map<String, String> params = getHeaders();
        params.put("token", LoginManager2.getInstance().getUserToken().getToken());
        // Type "5" with this tag separates log uploads from general file uploads, which send type
        // "1".
        params.put("type", "5");
        params.put("tag", "android-log");
        getStorage().uploadFile(AppConfigManager.getInstance().getAppConfigs().interfaces.resource + "/resourceApi/uploadFile", params, file, this);
    }
}
