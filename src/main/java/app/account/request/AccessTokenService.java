/*
 * Requests a web access token for the signed-in account and parses the reply into a
 * WebAccessToken. fetchAccessToken posts with this object as the callback, so the reply comes back
 * through the inherited handling and parseResponse.
 */
package app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.WebAccessToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class AccessTokenService extends ResponseCallback<WebAccessToken> {

    public AccessTokenService(Context context,
                              ResponseCallback2<WebAccessToken> responseCallback2) {
        super(context, responseCallback2);
    }

    @Override
    public WebAccessToken parseResponse(JSONObject obj) {
        // The body is nested JSON under resultBodyObject, so it is re-read as text and mapped by
        // fastjson.
        return JSON.parseObject(obj.optString("resultBodyObject"), WebAccessToken.class);
    }

    public void fetchAccessToken() {
        // The request carries nothing beyond what TokenRequestBody builds from the context.
        TokenRequestBody request = new TokenRequestBody(context);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi"
                + "/V3/getAccessToken", request.toString(), this);
    }
}
