/*
 * Tells the account service that an object upload has finished by sending its object key,
 * presigned URL, MD5 and upload type. It returns the reply's resultBodyObject as a string, or an
 * empty string when the key is absent.
 */
package app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class UploadCompleteRequest extends ResponseCallback<String> {

    private static final String TAG = "u";

    public UploadCompleteRequest(Context context, callback.ResponseCallback2<String> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public String parseResponse(JSONObject response) {
        return response.optString("resultBodyObject");
    }

    public void reportUploadComplete(String key, String url, String md5, int type) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("objectKey", key);
        requestBody.addParam("presignedUrl", url);
        requestBody.addParam("md5", md5);
        // Sent under uploadType, the same key AvatarUploadTokenRequest uses when it asks for the
        // upload token.
        requestBody.addParam("uploadType", type);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V3/s3ObjectUploaded", requestBody.toString(), this);
    }
}
