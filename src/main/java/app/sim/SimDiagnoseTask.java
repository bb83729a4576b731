/*
 * Sends a device id and IMSI pair to the server's SIM diagnosis endpoint and reduces the reply to
 * a Boolean. diagnose builds the token request body and posts it with this task as handler;
 * parseResponse reads the flag.
 */
package app.sim;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class SimDiagnoseTask extends ResponseCallback<Boolean> {

    public SimDiagnoseTask(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        // Yields false when the key is absent or not a boolean.
        return json.optBoolean("resultBodyObject");
    }

    public void diagnose(String deviceId, String imsi) {
        TokenRequestBody params = new TokenRequestBody(context);
        params.addParam("deviceId", deviceId);
        params.addParam("imsi", imsi);
        String url = AppConfigManager.getInstance().getHost() + "/mobiledataApi/V3/diagnoseSim";
        getStorage().post(url, params.toString(), this);
    }
}
