/*
 * Requests a presigned upload URL for the given upload type and maps the reply to an
 * UploadAvatarS3Token. requestUploadUrl posts the request, and parseResponse parses the reply.
 */
package app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.UploadAvatarS3Token;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class UploadAvatarTokenService extends ResponseCallback<UploadAvatarS3Token> {
    private static final String TAG = "d";

    public UploadAvatarTokenService(Context context, ResponseCallback2<UploadAvatarS3Token> responseCallback2) {
        super(context, responseCallback2);
    }

    @Override
    public UploadAvatarS3Token parseResponse(JSONObject obj) {
        // The token comes from the nested resultBodyObject text, mapped by fastjson.
        return JSON.parseObject(obj.optString("resultBodyObject"), UploadAvatarS3Token.class);
    }


    public void requestUploadUrl(int avatarType){
        TokenRequestBody request = new TokenRequestBody(context);
        // avatarType is sent under uploadType, the same field name ObjectUploadedService uses when
        // the upload is reported.
        request.addParam("uploadType", avatarType);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi"
                + "/V3/fdsGetUploadPresignedUrl", request.toString(), this);
    }

}
