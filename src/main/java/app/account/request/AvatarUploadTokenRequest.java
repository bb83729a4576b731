/*
 * Requests an upload token from the account service and parses the reply's resultBodyObject into
 * an UploadAvatarS3Token with fastjson. The caller picks the kind of upload with the type
 * argument, which is sent as uploadType. UploadCompleteRequest reports the finished upload under
 * the same key.
 */
package app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.UploadAvatarS3Token;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class AvatarUploadTokenRequest extends ResponseCallback<UploadAvatarS3Token> {

    private static final String TAG = "t";

    public AvatarUploadTokenRequest(Context context, callback.ResponseCallback2<UploadAvatarS3Token> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public UploadAvatarS3Token parseResponse(JSONObject response) {
        // The field is read as a string first and then handed to fastjson, so a nested object in
        // the reply is mapped by fastjson rather than by org.json.
        return JSON.parseObject(response.optString("resultBodyObject"), UploadAvatarS3Token.class);
    }

    public void requestUploadToken(int type) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("uploadType", type);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V3/s3GetUploadPresignedUrl", requestBody.toString(), this);
    }
}
