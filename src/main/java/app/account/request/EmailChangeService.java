/*
 * Changes the account email after code verification and sends the mail subscription choice. Any
 * reply that reaches parseResponse counts as success.
 */
package app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.Collections;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class EmailChangeService extends ResponseCallback<Boolean> {
    public EmailChangeService(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    public void changeEmail(String email, String verifyCode, boolean isOpenEmailSubscribe) {
        TokenRequestBody request = new TokenRequestBody(context);
        request.addParam("email", email);
        request.addParam("verifyCode", verifyCode);
        request.addParam("deviceType",MiDrive.getInstanceFrom(context).getChannelCategory());
        //如果邮箱订阅不选中，传空
        request.addParam("mailSubscribeListOptIn", isOpenEmailSubscribe ? Collections.singletonList(1) : null);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi"
                + "/V3/emailChange", request.toString(), this);
    }

    @Override
    public Boolean parseResponse(JSONObject obj) {
        // The reply body is ignored; reaching this parser is taken as success.
        return true;
    }
}
