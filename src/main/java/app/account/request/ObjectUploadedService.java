/*
 * Tells the server that an object upload has finished, reporting its key, presigned URL, MD5 and
 * upload type. The resultBodyObject text is returned as the result, and the uploadToken argument
 * is sent under the name objectKey.
 */
package app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class ObjectUploadedService extends ResponseCallback<String> {
    private static final String TAG = "e";

    public ObjectUploadedService(Context context, ResponseCallback2<String> responseCallback2) {
        super(context, responseCallback2);
    }

    @Override
    public String parseResponse(JSONObject obj) {
        // A missing key yields optString's default rather than null, and a non-string value comes
        // back in its text form.
        return obj.optString("resultBodyObject");
    }

    public void reportObjectUploaded(String uploadToken, String urlAddress, String md5,int avatarType){
        TokenRequestBody request = new TokenRequestBody(context);
        request.addParam("objectKey", uploadToken);
        request.addParam("presignedUrl", urlAddress);
        request.addParam("md5", md5);
        // The int avatarType is sent under uploadType.
        request.addParam("uploadType", avatarType);

        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi"
                + "/V3/fdsObjectUploaded", request.toString(), this);
    }

}
