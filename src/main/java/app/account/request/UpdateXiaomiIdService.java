/*
 * Sends the given access token, with appType "2", in a token request to the updateXiaomiId
 * endpoint. Any reply reaching parseResponse is treated as success.
 */
package app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class UpdateXiaomiIdService extends ResponseCallback<Boolean> {
    public UpdateXiaomiIdService(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    @Override
    public Boolean parseResponse(JSONObject obj) {
        // The reply body is not inspected.
        return true;
    }

    public void updateXiaomiId(String xiaomiToken) {
        TokenRequestBody request = new TokenRequestBody(context);
        request.addParam("xiaomiAccessToken", xiaomiToken);
        // appType goes as the string "2" here, whereas AddFeedbackService sends the number 2.
        request.addParam("appType", "2");
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi"
                + "/updateXiaomiId", request.toString(), this);
    }
}
