/*
 * Sends a device token string to the account service under deviceToken, along with whatever
 * TokenRequestBody adds from the context. The reply's resultBodyObject is mapped to a
 * DeviceTokenResponse via fastjson.
 */
package app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.DeviceTokenResponse;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class DeviceTokenUpdateRequest extends ResponseCallback<DeviceTokenResponse> {


    public DeviceTokenUpdateRequest(Context context, callback.ResponseCallback2<DeviceTokenResponse> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public DeviceTokenResponse parseResponse(JSONObject response) {
        // resultBodyObject is read as a string before fastjson parses it; when the key is absent,
        // optString passes an empty string on to fastjson.
        return JSON.parseObject(response.optString("resultBodyObject"), DeviceTokenResponse.class);
    }

    public void updateDeviceToken(String deviceToken) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceToken", deviceToken);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V2/updateDeviceToken", tokenRequestBody.toString(), this);
    }

}
