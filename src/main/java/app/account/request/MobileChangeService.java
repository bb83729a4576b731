/*
 * Changes the account's mobile number after code verification, sending the new number, the code
 * and the channel category in a token request. Success is assumed for any reply that reaches
 * parseResponse.
 */
package app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class MobileChangeService extends ResponseCallback<Boolean> {

    public MobileChangeService(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    public void changeMobile(String mobile, String verifyCode) {
        TokenRequestBody request = new TokenRequestBody(context);
        request.addParam("mobile", mobile);
        request.addParam("verifyCode", verifyCode);
        // deviceType carries the channel category, as in the email change request.
        request.addParam("deviceType",MiDrive.getInstanceFrom(context).getChannelCategory());
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi"
                + "/V3/mobileChange", request.toString(), this);
    }

    @Override
    public Boolean parseResponse(JSONObject obj) {
        // The reply body is not read.
        return true;
    }
}
